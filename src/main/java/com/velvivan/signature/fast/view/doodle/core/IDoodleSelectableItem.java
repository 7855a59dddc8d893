/*
 * An item that DoodleView can hit-test and frame when selected. DoodleSelectableItemBase
 * implements all of it except getBounds and the drawing.
 */
package com.velvivan.signature.fast.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 可选中、移动、缩放的涂鸦元素
 */
public interface IDoodleSelectableItem extends IDoodleItem {

    void setSize(float size);

    float getSize();

    void setSelected(boolean selected);

    boolean isSelected();

    /** 元素区域（原图坐标） */
    void getBounds(RectF rect);

    boolean contains(float x, float y);

    void translate(float dx, float dy);

    /** 选中框和缩放/删除按钮 */
    void drawSelection(Canvas canvas);
}
