/*
 * Anything DoodleView keeps in its item list and draws in image pixels.
 */
package com.velvivan.signature.fast.view.doodle.core;

import android.graphics.Canvas;

/**
 * 涂鸦元素，在原图坐标系中绘制
 */
public interface IDoodleItem {

    IDoodlePen getPen();

    void draw(Canvas canvas);
}
