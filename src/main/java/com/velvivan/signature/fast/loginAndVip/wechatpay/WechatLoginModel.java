/*
 * Carries the openid and access_token of a WeChat token reply, read through plain getters.
 */
package com.velvivan.signature.fast.loginAndVip.wechatpay;

/**
 * WeChat oauth2/access_token reply.
 */
public class WechatLoginModel {

    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
