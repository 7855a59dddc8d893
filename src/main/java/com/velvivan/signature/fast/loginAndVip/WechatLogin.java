/*
 * Wraps the WeChat OpenSDK API for one sign-in at a time. init must run before getInstance, which
 * returns null until then, and init registers the app id. wechatLogin keeps the callback and sends
 * an auth request. It fails at once when WeChat isn't installed or the request can't be sent.
 * WeChat's answer comes back through onResp, which passes the result to that callback.
 */
package com.velvivan.signature.fast.loginAndVip;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: sends a SendAuth request; wxapi.WXEntryActivity hands the answer back here.
 */
public class WechatLogin {

    public interface WechatLoginResultCallBack {
        void onSuccess(String code);

        void onError();

        void onCancel();
    }

    private static WechatLogin instance;

    private final IWXAPI api;
    private WechatLoginResultCallBack callBack;

    private WechatLogin(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WechatLogin(context, appId);
    }

    public static WechatLogin getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void wechatLogin(WechatLoginResultCallBack callBack) {
        this.callBack = callBack;
        if (!api.isWXAppInstalled()) {
            callBack.onError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        if (!api.sendReq(req)) {
            callBack.onError();
        }
    }

    /** Called by WXEntryActivity with WeChat's answer. */
    public void onResp(BaseResp resp) {
        // Responses of other request types, or responses with no pending sign-in, are ignored.
        if (callBack == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        WechatLoginResultCallBack cb = callBack;
        // The callback is cleared before dispatch, so each request is answered once; a second
        // response finds null and returns.
        callBack = null;
        // ERR_OK passes the auth code on; user cancel and every other error code go to their own
        // callbacks.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onError();
        }
    }
}
