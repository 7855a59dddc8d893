/*
 * The single shape value, which DoodleView stores as its default.
 */
package com.velvivan.signature.fast.view.doodle;

import com.velvivan.signature.fast.view.doodle.core.IDoodleShape;

/**
 * 形状：手绘
 */
public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
