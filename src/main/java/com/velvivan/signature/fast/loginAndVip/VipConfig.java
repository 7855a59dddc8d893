/*
 * Maps the backend's vipType strings "0" to "3" to membership labels for display.
 */
package com.velvivan.signature.fast.loginAndVip;

/**
 * Labels of the VIP types the backend sends ("0" = lifetime).
 */
public class VipConfig {

    /**
     * Both null and an unknown type such as "4" fall back to the plain "会员" label, so the caller
     * always gets text.
     */
    public static String getVipLableByValue(String vipType) {
        if (vipType == null) {
            return "会员";
        }
        switch (vipType) {
            case "0":
                return "永久会员";
            case "1":
                return "年度会员";
            case "2":
                return "季度会员";
            case "3":
                return "月度会员";
            default:
                return "会员";
        }
    }
}
