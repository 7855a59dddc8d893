/*
 * Signature canvas view that records each finger gesture as a stroke with its own Paint, built
 * from the current colour and width when the finger goes down. Colour and width changes therefore
 * affect only later strokes. onDraw and getBitmap both render through drawStrokes, so the screen
 * and the exported bitmap show the same strokes. StepCallback is told whether any stroke exists
 * when a stroke starts and on reset.
 */
package com.velvivan.signature.fast.view.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting pad: finger strokes in the current colour and width; the signature is taken out as
 * a transparent bitmap cropped to the strokes.
 */
public class PaintView extends View {

    /**
     * Receives the canUndo() value: true once at least one stroke exists, false after reset.
     */
    public interface StepCallback {
        void onOperateStatusChanged(boolean status);
    }

    /**
     * Pairs a path with the Paint captured at ACTION_DOWN, so each stroke keeps its own colour and
     * width.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke under the finger; null between gestures, so MOVE or UP events without a DOWN draw
     * nothing.
     */
    private Stroke current;
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    private int paintColor = Color.BLACK;
    private int paintWidth = 10;
    private StepCallback stepCallback;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepCallback(StepCallback callback) {
        this.stepCallback = callback;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /**
     * Nulling current also stops an in-progress gesture from extending a stroke that has been
     * cleared.
     */
    public void reset() {
        strokes.clear();
        current = null;
        invalidate();
        notifyStep();
    }

    public int getPaintColor() {
        return paintColor;
    }

    /**
     * No invalidate is needed, because strokes already drawn keep their own Paint.
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setPaintWidth(int width) {
        this.paintWidth = width;
    }

    /** The strokes on a transparent bitmap, cropped to their bounds plus half a pen width. */
    public Bitmap getBitmap() {
        // Starts empty at (0,0,0,0); RectF.union with an empty rectangle takes the other rectangle
        // as it is, so the first stroke sets the bounds.
        RectF bounds = new RectF();
        RectF strokeBounds = new RectF();
        for (Stroke stroke : strokes) {
            stroke.path.computeBounds(strokeBounds, true);
            // Pads by half the pen width plus 1 px. For example, a width-10 pen gives a 6 px
            // margin on each side, so round caps are not cut off.
            float half = stroke.paint.getStrokeWidth() / 2 + 1;
            strokeBounds.inset(-half, -half);
            bounds.union(strokeBounds);
        }
        // Clips to the view. With no strokes the empty bounds do not intersect, so the whole view
        // is used, and the size is kept at least 1×1 so createBitmap never gets a zero size.
        if (!bounds.intersect(0, 0, getWidth(), getHeight()) || bounds.width() < 1 || bounds.height() < 1) {
            bounds.set(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        }
        // Rounds up, so a width of 120.3 gives a 121 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing so the top-left of the bounds lands at the bitmap origin.
        canvas.translate(-bounds.left, -bounds.top);
        drawStrokes(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                paint.setStrokeWidth(paintWidth);
                current = new Stroke(paint);
                current.path.moveTo(x, y);
                // A tap leaves a dot.
                current.path.lineTo(x + 0.1f, y + 0.1f);
                strokes.add(current);
                lastX = x;
                lastY = y;
                invalidate();
                notifyStep();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Uses the previous point as the control point and the midpoint as the end
                    // point, which smooths the line. For example, last (0,0) and now (10,20) give
                    // a curve ending at (5,10).
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Closes the gap between the last midpoint and the point where the finger
                    // lifted.
                    current.path.lineTo(x, y);
                    current = null;
                    invalidate();
                }
                return true;
            default:
                // Other actions, such as extra pointers, go to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private void notifyStep() {
        if (stepCallback != null) {
            stepCallback.onOperateStatusChanged(canUndo());
        }
    }
}
