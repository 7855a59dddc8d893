/*
 * Asks for consent to the privacy policy and the user agreement until the user agrees. showPrivacy
 * reads a flag from private SharedPreferences and returns false when it is set. Otherwise it
 * builds a message with two clickable labels that open PrivacyActivity, shows a non-cancelable
 * AlertDialog and returns true. Only "agree" stores the flag, so after "disagree" the next call
 * shows the dialog again.
 */
package com.velvivan.signature.fast.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.activity.PrivacyActivity;

/**
 * First-run consent to the privacy policy and user agreement; the choice "agree" is remembered.
 */
public class PrivacyDialog {

    private static final String SP_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Returns false when the user agreed before (nothing is shown); otherwise shows the dialog and
     * returns true, and the listener gets the choice.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The flag defaults to false, so on first use the dialog is shown.
        if (sp.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + activity.getString(R.string.app_name)
                + "！我们依据相关法律法规收集、使用您的个人信息。请您在使用前仔细阅读");
        // Each link opens the matching document type, so the two labels must stay paired with
        // their constants.
        appendLink(text, activity, "《隐私政策》", PrivacyActivity.ShowPolicy);
        text.append("和");
        appendLink(text, activity, "《用户协议》", PrivacyActivity.ShowUserAgreement);
        text.append("，点击“同意”即表示您已阅读并同意全部条款。");
        TextView content = new TextView(activity);
        int padding = QMUIDisplayHelper.dp2px(activity, 20);
        // There is 20 dp of padding at the sides, half of that on top and none at the bottom; e.g.
        // at density 2 that is 40 px at the sides and 20 px on top.
        content.setPadding(padding, padding / 2, padding, 0);
        content.setText(text);
        // Without LinkMovementMethod, taps on the ClickableSpans would not fire.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // The flag is saved before the listener runs. The listener is called without a
                    // null check, so callers must pass one.
                    sp.edit().putBoolean(KEY_AGREED, true).apply();
                    listener.onPositiveClick();
                })
                .setNegativeButton("不同意", (dialog, which) -> listener.onNegtiveClick())
                .show();
        return true;
    }

    private static void appendLink(SpannableStringBuilder text, Activity activity, String label, int type) {
        // The start is taken before appending, so the span covers exactly the label.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.Companion.showRule(activity, type);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
