/*
 * A single-field text dialog configured through chained setters. The setters only store values in
 * fields, and show() applies them to the views after super.show() has run onCreate and found those
 * views. Confirm passes the trimmed text to OnSureListener and closes the dialog only if it
 * returns true. Without a listener, confirm simply closes the dialog.
 */
package com.velvivan.signature.fast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivan.signature.fast.R;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

public class EditDialog extends Dialog {

    private OnSureListener mListener;

    private String mTitleValue;
    private String mContentHint;
    private String mContentValue;

    private TextView mTitle;
    private EditText mContent;

    private int mInputType;
    private int mMaxLines;

    private boolean mShowKeyboard = true;

    public EditDialog(Context context) {
        super(context, R.style.CustomDialog);

        // The defaults are a fixed hint and plain single-line text input; the setters may replace
        // any of them before show().
        mContentHint = "在此输入内容...";

        mInputType = InputType.TYPE_CLASS_TEXT;
        mMaxLines = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_edit_title);
        mContent = findViewById(R.id.et_input_content);

        // 取消
        findViewById(R.id.qtv_edit_cancel).setOnClickListener(view -> EditDialog.this.dismiss());
        // 确定
        findViewById(R.id.qtv_edit_sure).setOnClickListener(view -> {
            if (mListener == null) {
                EditDialog.this.dismiss();
            } else {
                // The EditText is passed along with the trimmed value so the listener can act on
                // the field. Returning false keeps the dialog open, for example to let the user
                // correct the input.
                if (mListener.onSureClick(mContent, mContent.getText().toString().trim())) {
                    EditDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Values changed by setters after the dialog is showing take effect only on the next
        // show(), because refreshView runs only here.
        refreshView();

        if (mShowKeyboard) {
            // The keyboard is raised on the input field unless setShowKeyboard(false) was called;
            // the default is true.
            QMUIKeyboardHelper.showKeyboard(mContent, true);
        }
    }

    private void refreshView() {
        // An empty title, hint or value keeps what the layout already shows. Input type and max
        // lines are always applied.
        if (!TextUtils.isEmpty(mTitleValue)) mTitle.setText(mTitleValue);
        if (!TextUtils.isEmpty(mContentHint)) mContent.setHint(mContentHint);
        if (!TextUtils.isEmpty(mContentValue)) mContent.setText(mContentValue);

        mContent.setInputType(mInputType);
        mContent.setMaxLines(mMaxLines);
    }

    public EditDialog setOnSureListener(OnSureListener listener) {
        mListener = listener;
        return this;
    }

    public EditDialog setTitleValue(String titleValue) {
        mTitleValue = titleValue;
        return this;
    }

    public EditDialog setContentHint(String contentHint) {
        mContentHint = contentHint;
        return this;
    }

    public EditDialog setContentValue(String contentValue) {
        mContentValue = contentValue;
        return this;
    }

    public EditDialog setInputType(int inputType) {
        mInputType = inputType;
        return this;
    }

    /**
     * 最大显示行数
     */
    public EditDialog setMaxLine(int line) {
        mMaxLines = line;
        return this;
    }

    /**
     * 是否自动拉起键盘
     */
    public EditDialog setShowKeyboard(boolean showKeyboard) {
        mShowKeyboard = showKeyboard;
        return this;
    }

    public interface OnSureListener {
        /**
         * 返回true 关闭对话框
         */
        boolean onSureClick(EditText editText, String value);
    }
}
