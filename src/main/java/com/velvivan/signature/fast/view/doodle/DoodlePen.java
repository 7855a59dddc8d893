/*
 * Pen kinds; DoodlePath switches to a clearing paint only for ERASER.
 */
package com.velvivan.signature.fast.view.doodle;

import com.velvivan.signature.fast.view.doodle.core.IDoodlePen;

/**
 * 画笔：BRUSH 画线，ERASER 擦除笔迹（不擦原图），BITMAP 放置图片
 */
public enum DoodlePen implements IDoodlePen {
    BRUSH, BITMAP, ERASER
}
