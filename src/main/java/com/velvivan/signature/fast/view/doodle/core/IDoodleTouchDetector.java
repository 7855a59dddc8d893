/*
 * Receives every touch event DoodleView gets once it is installed.
 */
package com.velvivan.signature.fast.view.doodle.core;

import android.view.MotionEvent;

/**
 * 涂鸦触摸处理
 */
public interface IDoodleTouchDetector {

    boolean onTouchEvent(MotionEvent event);
}
