// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): keeps the table's zoom and scroll offset.
package com.bin.david.form.core;

public class MatrixHelper {
    float zoom = 1f;
    float translateX;
    float translateY;

    public void reset() {
        zoom = 1f;
        translateX = 0;
        translateY = 0;
    }
}
