package com.velvivan.signature.fast;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.velvivan.signature.fast.ad.TTAdManagerHolder;
import com.velvivan.signature.fast.entity.ApiConfig;
import com.velvivan.signature.fast.util.RxHttpManager;

import org.litepal.LitePal;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

/**
 * The application: starts the network client, the database, the statistics and ad SDKs, and
 * holds the app's folders and clipboard helpers.
 */
public class App extends Application {

    /**
     * Set in onCreate. AdConfig.isHuawei, UserManager and MobileLogin read it, so they only work
     * once the application has started.
     */
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the network, database and SDK setup below, so any of them that calls
        // App.getContext() already finds it.
        context = this;
        RxHttpManager.init(this);
        // The system property "api.base.url" points runs and tests at another backend; the
        // configured address stays the default.
        RxHttp.setDefaultDomain(System.getProperty("api.base.url", ApiConfig.baseUrl));
        LitePal.initialize(this);
        UMConfigure.preInit(this, "", getString(R.string.channel));
        // Started here with a null callback. LauncherActivity calls init again with its own
        // callback, which opens the main screen.
        TTAdManagerHolder.init(null);
    }

    /**
     * A folder under the app's external files folder (internal files folder when there is no
     * external storage), created on demand.
     */
    private String getDir(String name) {
        File root = getExternalFilesDir(null);
        File dir = new File(root != null ? root : getFilesDir(), name);
        if (!dir.exists()) {
            // mkdirs also creates missing parents, e.g. "cache" for "cache/img".
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getImgPath() {
        return getDir("img");
    }

    public String getImgSignaturePath() {
        return getDir("imgSignature");
    }

    public String getCacheImgPath() {
        return getDir("cache/img");
    }

    public String getCacheSealPath() {
        return getDir("cache/seal");
    }

    public String getCacheSignPath() {
        return getDir("cache/sign");
    }

    public String getCacheTempPath() {
        return getDir("cache/temp");
    }

    /** Its grandparent (the app's external data folder) is what the Word/PDF import scans. */
    public String getDocumentsPath() {
        return getDir("Documents");
    }

    /**
     * Same folder as getCacheSignPath: both return the "cache/sign" folder.
     */
    public String getSignPath() {
        return getCacheSignPath();
    }

    public void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public String getCopyText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Returns an empty string, never null, when the clipboard is empty or its first item has
        // no text.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
