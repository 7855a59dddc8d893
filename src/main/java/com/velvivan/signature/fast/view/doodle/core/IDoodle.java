/*
 * Lets items read the screen scale and request a redraw.
 */
package com.velvivan.signature.fast.view.doodle.core;

/**
 * 涂鸦板：元素坐标是原图像素坐标
 */
public interface IDoodle {

    /** 原图坐标到屏幕的缩放 */
    float getAllScale();

    void refresh();
}
