/*
 * Static settings read elsewhere: a flag and a contact string for QQ, and a lookup of Huawei
 * sign-in status codes.
 */
package com.velvivan.signature.fast.loginAndVip;

/**
 * Customer-service contact switch and Huawei sign-in failure texts.
 */
public class LoginConfig {

    public static boolean ShowQQ = false;

    public static String ServiceQQ = "";

    /**
     * Three known codes get fixed texts; any other code, e.g. 1234, gives "错误码：" followed by 1234.
     */
    public static String getHuaweiLoginStatuMsg(int statusCode) {
        switch (statusCode) {
            case 2001:
                return "帐号未登录";
            case 2002:
                return "帐号未授权";
            case 2012:
                return "用户取消登录";
            default:
                return "错误码：" + statusCode;
        }
    }
}
