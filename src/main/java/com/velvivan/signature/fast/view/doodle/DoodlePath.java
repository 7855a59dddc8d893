/*
 * Records one freehand stroke as a smoothed Path and draws it with a round-capped stroke paint. An
 * ERASER stroke paints with CLEAR, which wipes pixels in the layer it is drawn into. Callers feed
 * points through the constructor, then lineTo for each move, then finish.
 */
package com.velvivan.signature.fast.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velvivan.signature.fast.view.doodle.core.IDoodleItem;
import com.velvivan.signature.fast.view.doodle.core.IDoodlePen;

/**
 * 手绘笔迹；橡皮擦笔迹清除它下面的笔迹层
 */
public class DoodlePath implements IDoodleItem {

    private final IDoodlePen mPen;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX, mLastY;

    public DoodlePath(IDoodlePen pen, int color, float size, float x, float y) {
        mPen = pen;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(size);
        mPaint.setColor(color);
        if (pen == DoodlePen.ERASER) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        mPath.moveTo(x, y);
        mLastX = x;
        mLastY = y;
    }

    public void lineTo(float x, float y) {
        // The previous raw point is the control point and the midpoint is the end point, so the
        // curve runs smoothly through each point. From (0,0) to (10,4) the segment ends at (5,2),
        // and the rest is left to the next call or finish.
        mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
        mLastX = x;
        mLastY = y;
    }

    /** 抬笔：连到最后一点（单击时画一个点） */
    public void finish() {
        // Closes the gap from the last midpoint to the last point. The 0.01 offset gives a tap a
        // segment of non-zero length, so the round cap paints a dot.
        mPath.lineTo(mLastX + 0.01f, mLastY);
    }

    @Override
    public IDoodlePen getPen() {
        return mPen;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
