/*
 * Supplies a packed color int; DoodleText sets it on its Paint.
 */
package com.velvivan.signature.fast.view.doodle.core;

/**
 * 画笔颜色
 */
public interface IDoodleColor {

    int getColor();
}
