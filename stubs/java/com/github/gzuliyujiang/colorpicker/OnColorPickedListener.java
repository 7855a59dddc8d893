// Stand-in for AndroidPicker ColorPicker (com.github.gzuliyujiang.colorpicker, not served): receives the chosen colour.
package com.github.gzuliyujiang.colorpicker;

public interface OnColorPickedListener {

    void onColorPicked(int pickedColor);
}
