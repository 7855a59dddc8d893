/*
 * Shows a confirmation dialog before a purchase, with text that adds an auto-renewal notice when
 * isAutoRenew is set. Cancel only closes the dialog. Agree closes it and then calls doBuy, so
 * buying starts only after an explicit agreement. showDialog builds and shows the dialog in one
 * call.
 */
package com.velvivan.signature.fast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvivan.signature.fast.R;

/**
 * Asks the buyer to accept the purchase agreement (and the auto renewal, if any) before paying.
 */
public class BuyTipDialog extends Dialog {

    public interface TipListener {
        void doBuy();
    }

    private final boolean isAutoRenew;
    private final TipListener listener;

    public static void showDialog(Context context, boolean isAutoRenew, TipListener listener) {
        new BuyTipDialog(context, isAutoRenew, listener).show();
    }

    public BuyTipDialog(Context context, boolean isAutoRenew, TipListener listener) {
        super(context, R.style.CustomDialog);
        this.isAutoRenew = isAutoRenew;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_tip);
        ((TextView) findViewById(R.id.tvBuyTipContent)).setText(isAutoRenew
                ? "开通前请阅读并同意《购买协议》，本商品到期后自动续费，可随时取消。"
                : "开通前请阅读并同意《购买协议》。");
        findViewById(R.id.tvBuyTipCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvBuyTipAgree).setOnClickListener(v -> {
            // The dialog is closed before the purchase starts. With a null listener, agreeing only
            // closes the dialog.
            dismiss();
            if (listener != null) {
                listener.doBuy();
            }
        });
    }
}
