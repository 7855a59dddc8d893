/*
 * Keeps RadioButtons mutually exclusive anywhere in its subtree, not just among direct children.
 * Once inflation finishes, bind walks all nested containers and attaches one shared listener to
 * each button. When a button becomes checked, that listener unchecks every other button in the
 * tree and then reports the checked id. Only buttons present when inflation finishes are bound.
 */
package com.velvivan.signature.fast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons (also inside nested containers) are mutually exclusive.
 */
public class CustomRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean updating;

    /**
     * Unchecking the others calls setChecked(false), which fires this same listener. The updating
     * flag and the !isChecked test stop those calls from recursing or being reported.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (updating || !isChecked) {
            return;
        }
        updating = true;
        uncheckOthers(CustomRadioGroup.this, button);
        updating = false;
        if (onCheckedChangeListener != null) {
            // The report comes after the others are cleared and passes the button's view id.
            onCheckedChangeListener.onCheckedChanged(CustomRadioGroup.this, button.getId());
        }
    };

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits for onFinishInflate so the XML children exist; an instance built only in
        // code binds nothing here.
        bind(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, CompoundButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The newly checked button is skipped by identity, so it stays checked.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}
