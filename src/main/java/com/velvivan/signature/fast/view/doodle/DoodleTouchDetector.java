/*
 * Sends every touch to a GestureDetector wired to the gesture listener. After that it calls the
 * listener's onUpOrCancel for ACTION_UP and ACTION_CANCEL. GestureDetector has no callback for
 * every up or for cancel, so this extra call is how strokes and drags end.
 */
package com.velvivan.signature.fast.view.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvivan.signature.fast.view.doodle.core.IDoodleTouchDetector;

/**
 * 把触摸事件交给 GestureDetector 和 DoodleOnTouchGestureListener（抬起/取消时结束当前操作）
 */
public class DoodleTouchDetector implements IDoodleTouchDetector {

    private final GestureDetector mDetector;
    private final DoodleOnTouchGestureListener mListener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, listener);
        // 长按后 GestureDetector 不再回调 onScroll，签名时停顿会断笔
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Runs after the detector has seen the event, so the listener's gesture callbacks for
            // this up come first.
            mListener.onUpOrCancel(event);
        }
        return handled;
    }
}
