// Stand-in for AndroidPicker ColorPicker (com.github.gzuliyujiang.colorpicker, not served): a dialog with red, green
// and blue sliders, a preview swatch and an OK button that hands the colour to the listener.
package com.github.gzuliyujiang.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker {

    private final Activity activity;
    private int color = Color.BLACK;
    private OnColorPickedListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setInitColor(int color) {
        this.color = color;
    }

    public void setOnColorPickListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        TextView preview = new TextView(activity);
        preview.setGravity(android.view.Gravity.CENTER);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        Runnable update = () -> {
            int c = Color.rgb(rgb[0], rgb[1], rgb[2]);
            preview.setBackgroundColor(c);
            preview.setTextColor((rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114) / 1000 > 128 ? Color.BLACK : Color.WHITE);
            preview.setText(String.format("#%06X", c & 0xFFFFFF));
        };
        String[] labels = {"R", "G", "B"};
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            TextView label = new TextView(activity);
            label.setText(labels[i]);
            label.setPadding(0, pad / 2, 0, 0);
            root.addView(label);
            SeekBar bar = new SeekBar(activity);
            bar.setMax(255);
            bar.setProgress(rgb[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    rgb[channel] = progress;
                    update.run();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(bar);
        }
        update.run();

        new AlertDialog.Builder(activity)
                .setView(root)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    color = Color.rgb(rgb[0], rgb[1], rgb[2]);
                    if (listener != null) {
                        listener.onColorPicked(color);
                    }
                })
                .show();
    }
}
