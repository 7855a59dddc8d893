/*
 * A dialog for typing one value, with a title and hint fixed at construction and optional starting
 * text. Confirm with empty input shows the hint as a toast instead of calling the listener.
 * Non-empty input is passed untrimmed to the listener. Confirm never dismisses the dialog, so the
 * caller must close it.
 */
package com.velvivan.signature.fast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.signature.fast.R;

public class InputDialog extends Dialog {
    private final String mTitle;
    private final String mHint;
    private String mContent;

    public InputDialog(Context context, String title, String hint) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mHint = hint;
    }

    public InputDialog(Context context, String title, String hint, String content) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mHint = hint;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        initView();
    }

    private void initView() {
        TextView mTextView_title = findViewById(R.id.tv_input_title);
        EditText mEditText_input = findViewById(R.id.et_input_content);

        mTextView_title.setText(mTitle);
        mEditText_input.setHint(mHint);
        // Null or empty content leaves the field blank, so the hint shows.
        if (!TextUtils.isEmpty(mContent)) mEditText_input.setText(mContent);

        // 取消
        findViewById(R.id.qtv_cancel).setOnClickListener(v -> InputDialog.this.dismiss());
        // 确定
        findViewById(R.id.qtv_sure).setOnClickListener(v -> {
            // The text is not trimmed, so input made only of spaces counts as non-empty and
            // reaches the listener.
            String value = mEditText_input.getText().toString();
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(getContext(), mHint, Toast.LENGTH_SHORT).show();
            } else if (listener != null) {
                listener.onSure(value);
            }
        });
    }

    private Listener listener;

    public InputDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onSure(String content);
    }
}
