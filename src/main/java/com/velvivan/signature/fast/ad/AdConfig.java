package com.velvivan.signature.fast.ad;

import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;

/**
 * Ad settings: the ad SDK's app id and whether this build is the Huawei channel (no ad coupons
 * there).
 */
public class AdConfig {

    private static final String AD_APP_ID = "YOUR_AD_APP_ID";

    public static String getAdAppId() {
        return AD_APP_ID;
    }

    public static boolean isHuawei() {
        // Reads the channel resource, so it needs App.onCreate to have run. Every other channel
        // counts as non-Huawei.
        return "huawei".equals(App.getContext().getString(R.string.channel));
    }
}
