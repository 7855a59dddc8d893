/*
 * Draws a touch-focus square over the camera preview and turns the touch point into one focus and
 * metering area for a Camera. mIsFoucuing is set when a touch starts focusing, and it is cleared
 * here only on failure; otherwise it is cleared through setFoucuing.
 */
package com.velvivan.signature.fast.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * 相机预览上层，绘制触摸对焦框
 */
public class OverCameraView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHalfSize;
    private Rect mTouchFocusRect;
    private boolean mIsFoucuing;

    public OverCameraView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor("#46AF22"));
        // This is half of a 72 dp square; e.g. at density 2 the half size is 72 px and the square
        // is 144 px.
        mHalfSize = (int) (36 * getResources().getDisplayMetrics().density);
    }

    public boolean isFoucuing() {
        return mIsFoucuing;
    }

    public void setFoucuing(boolean foucuing) {
        mIsFoucuing = foucuing;
    }

    /**
     * 在触摸点画对焦框，并让相机对该区域对焦
     */
    public void setTouchFoucusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The square is centred on the touch point in view pixels.
        mTouchFocusRect = new Rect((int) x - mHalfSize, (int) y - mHalfSize, (int) x + mHalfSize, (int) y + mHalfSize);
        invalidate();
        mIsFoucuing = true;
        try {
            // 预览旋转了90度：屏幕x对应传感器y，屏幕y对应传感器-x；对焦区域坐标范围为-1000..1000
            int width = Math.max(1, getWidth());
            int height = Math.max(1, getHeight());
            // Example: in a 1080x1920 view, a touch at x=270, y=480 gives sensorX =
            // 480/1920*2000-1000 = -500 and sensorY = 1000-270/1080*2000 = 500.
            int sensorX = (int) (y / height * 2000 - 1000);
            int sensorY = (int) (1000 - x / width * 2000);
            // A half size of 100 makes a 200x200 area on the 2000-wide grid. In the example above
            // that is -600..-400 by 400..600.
            int half = 100;
            // Clamping keeps edge touches inside -1000..1000, which shrinks the area near the
            // edges.
            Rect area = new Rect(clamp(sensorX - half), clamp(sensorY - half), clamp(sensorX + half), clamp(sensorY + half));
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Any focus already running is cancelled before the new parameters and autoFocus are
            // applied.
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the flag and the square are cleared, so another tap can start focusing.
            mIsFoucuing = false;
            disDrawTouchFocusRect();
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * 隐藏对焦框
     */
    public void disDrawTouchFocusRect() {
        mTouchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchFocusRect != null) {
            canvas.drawRect(mTouchFocusRect, mPaint);
        }
    }
}
