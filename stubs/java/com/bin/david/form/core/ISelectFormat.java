// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): draws the selected cell's frame.
package com.bin.david.form.core;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface ISelectFormat {
    void draw(Canvas canvas, Rect rect, Rect showRect, TableConfig config);
}
