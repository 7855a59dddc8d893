/*
 * Draws a filled black disc from a fixed circular path and then marks it with short white tangent
 * strokes spaced evenly around its edge for a worn look. The path and both paints are built once
 * in init, which every constructor calls, and onDraw only reads them.
 */
package com.velvivan.signature.fast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class WornTextPathView extends View {
    private Path textPath;
    private Paint textPaint,wornPaint;

    public WornTextPathView(Context context) {
        super(context);
        init();
    }

    public WornTextPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WornTextPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        textPath = new Path();
        // Fixed pixel centre and radius, independent of the view's size.
        textPath.addCircle(300, 300, 200, Path.Direction.CW); // 设置文字路径

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(50);
        textPaint.setStyle(Paint.Style.FILL);

        wornPaint = new Paint();
        wornPaint.setColor(Color.WHITE);
        wornPaint.setStyle(Paint.Style.STROKE);
        wornPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制文字路径
        canvas.drawPath(textPath, textPaint);

        // 绘制磨损效果
        PathMeasure pathMeasure = new PathMeasure(textPath, false);
        // For radius 200 the length is about 1256.6, so the loop below draws 126 strokes, at 0,
        // 10, and so on up to 1250.
        float length = pathMeasure.getLength();
        float step = 10; // 磨损步长
        for (float i = 0; i < length; i += step) {
            float[] pos = new float[2];
            float[] tan = new float[2];
            pathMeasure.getPosTan(i, pos, tan);
            // getPosTan gives a unit tangent, so each stroke is about 1px long in the direction of
            // the path.
            canvas.drawLine(pos[0], pos[1], pos[0] + tan[0], pos[1] + tan[1], wornPaint);
        }
    }
}
