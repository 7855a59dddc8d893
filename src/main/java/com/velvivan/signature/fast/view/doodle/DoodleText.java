/*
 * A single-line text item. Its bounds and its drawing both set the text size from mSize first,
 * because setSize can change mSize at any time.
 */
package com.velvivan.signature.fast.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velvivan.signature.fast.view.doodle.core.IDoodle;
import com.velvivan.signature.fast.view.doodle.core.IDoodleColor;

/**
 * 文字：size 为字号，(x, y) 为文字框左上角
 */
public class DoodleText extends DoodleSelectableItemBase {

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, size, x, y);
        mText = text;
        mPaint.setColor(color.getColor());
    }

    public String getText() {
        return mText;
    }

    @Override
    public void getBounds(RectF rect) {
        mPaint.setTextSize(mSize);
        // The height is descent minus ascent; ascent is negative, so the box covers the whole
        // line.
        rect.set(mX, mY, mX + mPaint.measureText(mText), mY + mPaint.descent() - mPaint.ascent());
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setTextSize(mSize);
        // The baseline sits at mY minus ascent, which puts the top of the text at mY. With ascent
        // -30 and mY 100, the baseline is 130.
        canvas.drawText(mText, mX, mY - mPaint.ascent(), mPaint);
    }
}
