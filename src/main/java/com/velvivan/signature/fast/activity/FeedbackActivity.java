/*
 * Shows a feedback form with a back button and a submit button. Submitting closes the screen only
 * when the text field holds enough characters; otherwise an error tip is shown and the screen
 * stays open. Views come from the same lazy id-to-view cache the other activities use.
 */
package com.velvivan.signature.fast.activity;

import android.view.View;
import android.widget.EditText;

import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        findCachedView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findCachedView(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description must be at least 10 characters long.
                if (((EditText) findCachedView(R.id.et_content)).length() >= 10) {
                    // Example: with 12 characters the check passes, the success tip is shown and
                    // the activity finishes; with 9 characters the error branch runs instead.
                    showSuccessTip(findCachedView(R.id.btn_submit), "提交成功！");
                    finish();
                } else {
                    // The error tip is anchored to the back button, and the form stays open for
                    // another try.
                    showErrorTip(findCachedView(R.id.btn_back), "请输入不少于10个字的描述");
                }
            }
        });
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }
}
