/*
 * Activity that the WeChat SDK starts to deliver a response. Each incoming intent goes to
 * WechatLogin's API with this activity as the event handler. If there is no WechatLogin instance,
 * or the API does not handle the intent, the activity finishes at once. onResp forwards the
 * response to WechatLogin and finishes, and onReq finishes without acting.
 */
package com.velvivan.signature.fast.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velvivan.signature.fast.loginAndVip.WechatLogin;

/**
 * WeChat SDK callback screen: passes the sign-in answer to WechatLogin and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WechatLogin login = WechatLogin.getInstance();
        if (login == null || !login.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatLogin login = WechatLogin.getInstance();
        if (login != null) {
            login.onResp(resp);
        }
        finish();
    }
}
