package com.velvivan.signature.fast.view.doodle.core;

/**
 * 画笔形状
 */
public interface IDoodleShape {
}
