// Stand-in for the media picker library (com.doris.media.picker, not served): a state overlay with a progress bar,
// a message and an action button (loading, tip, tip with button, no permission, hidden).
package com.doris.media.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView tipView;
    private final Button button;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(0xFF666666);
        button = new Button(context);
        column.addView(progressBar);
        column.addView(tipView);
        column.addView(button);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clicks must not fall through to the content underneath while this view is shown.
        setClickable(true);
        showLoading();
    }

    private void show(boolean loading, String tip, String btn) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        tipView.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        tipView.setText(tip);
        button.setVisibility(btn == null ? View.GONE : View.VISIBLE);
        button.setText(btn);
    }

    public void showLoading() {
        show(true, null, null);
    }

    public void showTip(String tip) {
        show(false, tip, null);
    }

    public void showTipBtn(String tip, String btn) {
        show(false, tip, btn);
    }

    public void showNoPermission() {
        showTipBtn("未授予访问存储权限，无法访问本地文件！", "去授权");
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
