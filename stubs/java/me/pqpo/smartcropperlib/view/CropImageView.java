// Stand-in for SmartCropper (me.pqpo.smartcropperlib, not served): an ImageView showing a bitmap with a crop rectangle
// whose four corner handles can be dragged; crop() cuts the chosen area (the whole image by default).
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /** Crop area in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final float density;
    private int dragCorner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#42A3FD"));
        handlePaint.setColor(Color.parseColor("#42A3FD"));
        maskPaint.setColor(Color.argb(110, 0, 0, 0));
    }

    /**
     * The crop area starts as the whole bitmap, whereas SmartCropper scans the image for a
     * document's edges here and places the corners on them.
     */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Cuts an axis-aligned rectangle, whereas SmartCropper crops the four-point area and corrects
     * its perspective.
     */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        int left = clamp(Math.round(cropRect.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(cropRect.top), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round(cropRect.right), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round(cropRect.bottom), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Crop corners in view coordinates: left-top, right-top, right-bottom, left-bottom. */
    private float[] viewCorners() {
        float[] pts = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float[] p = viewCorners();
        RectF r = new RectF(p[0], p[1], p[4], p[5]);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(r, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(r, linePaint);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(p[i], p[i + 1], 8 * density, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = viewCorners();
                dragCorner = -1;
                float best = 32 * density;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(event.getX() - p[i * 2], event.getY() - p[i * 2 + 1]);
                    if (d < best) {
                        best = d;
                        dragCorner = i;
                    }
                }
                if (dragCorner >= 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner < 0) {
                    return false;
                }
                Matrix inverse = new Matrix();
                Matrix m = new Matrix(getImageMatrix());
                m.postTranslate(getPaddingLeft(), getPaddingTop());
                m.invert(inverse);
                float[] pt = {event.getX(), event.getY()};
                inverse.mapPoints(pt);
                float x = Math.max(0, Math.min(bitmap.getWidth(), pt[0]));
                float y = Math.max(0, Math.min(bitmap.getHeight(), pt[1]));
                float min = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f);
                // A corner drag moves two sides of one rectangle, so the area stays rectangular,
                // whereas SmartCropper moves each of the four points on its own.
                if (dragCorner == 0 || dragCorner == 3) {
                    cropRect.left = Math.min(x, cropRect.right - min);
                } else {
                    cropRect.right = Math.max(x, cropRect.left + min);
                }
                if (dragCorner == 0 || dragCorner == 1) {
                    cropRect.top = Math.min(y, cropRect.bottom - min);
                } else {
                    cropRect.bottom = Math.max(y, cropRect.top + min);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
            default:
                return dragCorner >= 0;
        }
    }
}
