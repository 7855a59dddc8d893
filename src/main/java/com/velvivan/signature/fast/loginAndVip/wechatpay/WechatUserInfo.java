package com.velvivan.signature.fast.loginAndVip.wechatpay;

/**
 * WeChat sns/userinfo reply; errcode is set only on failure.
 */
public class WechatUserInfo {

    /**
     * A null errcode means success. Check it before using nickname or openid.
     */
    private String errcode;
    private String nickname;
    private String openid;

    public String getErrcode() {
        return errcode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }
}
