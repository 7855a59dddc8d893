/*
 * Holds one fixed color int as a doodle color and returns it unchanged from getColor.
 */
package com.velvivan.signature.fast.view.doodle;

import com.velvivan.signature.fast.view.doodle.core.IDoodleColor;

/**
 * 纯色
 */
public class DoodleColor implements IDoodleColor {

    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }
}
