/*
 * A base for movable, resizable items whose subclasses supply getBounds in image pixels. Hit
 * tests, centred scaling and the selection frame all recompute bounds into one scratch RectF
 * before using them. The frame and the button icons are divided by the doodle's all-scale, so they
 * keep a constant size on screen however large the image is. translate and scaleTo change position
 * without calling refresh, so callers redraw.
 */
package com.velvivan.signature.fast.view.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velvivan.signature.fast.util.ImageUtils;
import com.velvivan.signature.fast.view.doodle.core.IDoodle;
import com.velvivan.signature.fast.view.doodle.core.IDoodlePen;
import com.velvivan.signature.fast.view.doodle.core.IDoodleSelectableItem;
import com.velvivan.signature.fast.view.doodle.util.Constants;

/**
 * 可选中元素：位置 (x, y) 为左上角，选中时画边框、右下角缩放按钮和左上角删除按钮
 */
public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {

    /**
     * Loaded lazily on the first drawSelection and shared by every instance.
     */
    private static Bitmap sScaleBtn, sDeleteBtn;

    protected final IDoodle mDoodle;
    protected float mSize, mX, mY;
    private boolean mSelected;
    private final RectF mRect = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleSelectableItemBase(IDoodle doodle, float size, float x, float y) {
        mDoodle = doodle;
        mSize = size;
        mX = x;
        mY = y;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.parseColor("#42A3FD"));
    }

    @Override
    public IDoodlePen getPen() {
        return DoodlePen.BITMAP;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        // Changes the size around the top-left corner and redraws. scaleTo keeps the centre
        // instead.
        mDoodle.refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public boolean contains(float x, float y) {
        // Bounds only; the button areas stick out past the frame and are tested by isInScaleBtn
        // and isInDeleteBtn.
        getBounds(mRect);
        return mRect.contains(x, y);
    }

    @Override
    public void translate(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    /** 按钮半径（原图坐标），屏幕上固定为 Constants.STICKER_BTN_HALF_SIZE */
    private float btnHalf() {
        // If the all-scale is 0.5, a half-size of 20 becomes 40 image pixels, which shows as 20
        // screen pixels.
        return Constants.STICKER_BTN_HALF_SIZE / mDoodle.getAllScale();
    }

    public boolean isInScaleBtn(float x, float y) {
        getBounds(mRect);
        // A square hit area centred on the bottom-right corner, with each side twice btnHalf long.
        return Math.abs(x - mRect.right) <= btnHalf() && Math.abs(y - mRect.bottom) <= btnHalf();
    }

    public boolean isInDeleteBtn(float x, float y) {
        getBounds(mRect);
        return Math.abs(x - mRect.left) <= btnHalf() && Math.abs(y - mRect.top) <= btnHalf();
    }

    /** 保持中心不动改变大小 */
    public void scaleTo(float size) {
        getBounds(mRect);
        float cx = mRect.centerX(), cy = mRect.centerY();
        mSize = size;
        getBounds(mRect);
        // Example: bounds 0..100 have centre 50; at double size they are 0..200 with centre 100,
        // so mX moves by -50 to give -50..150, centre 50 again.
        mX += cx - mRect.centerX();
        mY += cy - mRect.centerY();
    }

    @Override
    public void drawSelection(Canvas canvas) {
        if (sScaleBtn == null) {
            sScaleBtn = ImageUtils.getStickerScaleBitmap();
            sDeleteBtn = ImageUtils.getStickerDeleteBitmap();
        }
        float half = btnHalf();
        getBounds(mRect);
        // Divided by the all-scale so the frame stays 2 screen pixels wide.
        mFramePaint.setStrokeWidth(2 / mDoodle.getAllScale());
        canvas.drawRect(mRect, mFramePaint);
        float r = mRect.right, b = mRect.bottom, l = mRect.left, t = mRect.top;
        // Each button is drawn only if its bitmap loaded as non-null.
        if (sScaleBtn != null) canvas.drawBitmap(sScaleBtn, null, new RectF(r - half, b - half, r + half, b + half), null);
        if (sDeleteBtn != null) canvas.drawBitmap(sDeleteBtn, null, new RectF(l - half, t - half, l + half, t + half), null);
    }
}
