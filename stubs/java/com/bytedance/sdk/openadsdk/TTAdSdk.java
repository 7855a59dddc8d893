// Stand-in for the Pangle ad SDK (not served): initialises and starts without a network; serves no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    private static TTAdConfig sConfig;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * This stub only keeps the config for start to check, while the Pangle SDK initialises itself
     * with it.
     */
    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (sConfig == null) {
            callback.fail(4000, "TTAdSdk.init was not called");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig config) {
        if (sConfig != null && config.getData() != null) {
            sConfig.setData(config.getData());
        }
    }
}
