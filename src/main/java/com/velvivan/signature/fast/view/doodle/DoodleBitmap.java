/*
 * A sticker item drawn at (mX, mY). Its width is mSize and its height follows the bitmap's aspect
 * ratio, and draw stretches the whole bitmap into those bounds.
 */
package com.velvivan.signature.fast.view.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velvivan.signature.fast.view.doodle.core.IDoodle;

/**
 * 贴图：size 为宽度，高度按图片比例
 */
public class DoodleBitmap extends DoodleSelectableItemBase {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        super(doodle, size, x, y);
        mBitmap = bitmap;
    }

    @Override
    public void getBounds(RectF rect) {
        // Example: mSize 200 with a 400x300 bitmap gives a height of 200*300/400 = 150.
        rect.set(mX, mY, mX + mSize, mY + mSize * mBitmap.getHeight() / mBitmap.getWidth());
    }

    @Override
    public void draw(Canvas canvas) {
        getBounds(mDst);
        // A null source rect means the whole bitmap is scaled into mDst, and the filter flag
        // smooths that scaling.
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }
}
