/*
 * Sets up the ad SDK once per process and keeps the user's personalised-ads choice in step with
 * it. init calls SDK initialisation at most once, guarded by sInit, then start, guarded by sStart,
 * and passes the outcome to the caller's callback. The personalised-ads flag is stored in the
 * "ADNotice" preferences under "isOpen". buildConfig reads that flag at init time, and
 * updateNotice both saves a new value and pushes it to the running SDK. The flag reaches the SDK
 * as a one-element JSON array built by getData.
 */
package com.velvivan.signature.fast.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTAdManagerHolder {

    /**
     * Set once TTAdSdk.init has been called, so later init calls skip it; nothing resets it.
     */
    private static boolean sInit;

    /**
     * Set before start is requested and cleared again on failure, so a failed start is retried on
     * the next init call.
     */
    private static boolean sStart;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(TTAdSdk.Callback callback) {
        doInit(callback);
    }

    private static void doInit(TTAdSdk.Callback callback) {
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig());
            sInit = true;
        }

        // Runs on every init call, even when initialisation was skipped, so the caller's callback
        // is always answered.
        doStart(callback);
    }

    private static void doStart(TTAdSdk.Callback initCallback) {
        if (!sStart) {
            // Set before the request so a second init call made while start is pending does not
            // request start again; that call reports success at once from the else branch.
            sStart = true;
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (initCallback != null) {
                        initCallback.success();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    // Clearing the flag lets the next init call try start again.
                    sStart = false;
                    if (initCallback != null) {
                        initCallback.fail(code, msg);
                    }
                }
            });
        } else {
            if (initCallback != null) {
                initCallback.success();
            }
        }
    }

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .directDownloadNetworkType(new int[]{})
                .data(getData(getNoticeState()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }
                })
                .build();
    }

    /**
     * Saves the choice first, so getNoticeState and any later buildConfig see it, then applies it
     * to the running SDK.
     */
    public static void updateNotice(boolean isOpen) {
        SharedPreferences preferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isOpen", isOpen).apply();
        // This builder sets only the data field.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(getData(isOpen)).build());
    }

    public static boolean getNoticeState() {
        SharedPreferences preferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // A missing key reads as true, so personalised ads stay on until the user turns them off.
        return preferences.getBoolean("isOpen", true);
    }

    /**
     * For true this returns [{"name":"personal_ads_type","value":"1"}], and for false the same
     * with "0". If building the JSON throws, it returns "".
     */
    private static String getData(boolean isOpen) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", isOpen ? "1" : "0");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * True only when the channel string resource equals one of the three listed values; any other
     * value, including empty, gives false. The result is never null.
     */
    public static Boolean opNoticeState() {
        String channel = App.getContext().getString(R.string.channel);
        return "vivo".equals(channel)
                || "xiaomi".equals(channel)
                || "baidu".equals(channel);
    }

}
