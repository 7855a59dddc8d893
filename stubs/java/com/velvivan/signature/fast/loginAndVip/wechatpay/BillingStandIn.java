// Stand-in for the payment SDKs (Alipay / WeChat Pay; not rebuilt): no payment can be made here, every payment answers unpaid.
package com.velvivan.signature.fast.loginAndVip.wechatpay;

import android.app.Activity;

public class BillingStandIn {

    public interface PayCallback {
        void onResult(boolean paid, String msg);
    }

    public static void pay(Activity activity, String price, boolean isWeChat, String productKey, PayCallback callback) {
        callback.onResult(false, isWeChat ? "微信支付不可用" : "支付宝支付不可用");
    }
}
