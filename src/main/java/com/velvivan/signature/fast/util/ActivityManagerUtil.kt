package com.velvivan.signature.fast.util

import android.app.ActivityManager
import android.content.Context
import com.velvivan.signature.fast.App

object ActivityManagerUtil {
    /**
     * The app's heap limit in bytes: images at least this big are compressed before decoding.
     * Converts memoryClass from megabytes to bytes. Example: 192 MB gives 192 * 1024 * 1024 =
     * 201326592.
     */
    val memorySize: Int
        get() {
            // Read on each access through the application context, so no activity or fragment
            // context is needed.
            val am = App.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return am.memoryClass * 1024 * 1024
        }
}
