package com.velvivan.signature.fast.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.velvivan.signature.fast.ad.TTAdManagerHolder

/**
 * Splash after the privacy consent: waits for the ad SDK to start, then opens the main screen.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TTAdManagerHolder.init(object : TTAdSdk.Callback {
            override fun success() {
                // runOnUiThread keeps navigation on the main thread, whatever thread the SDK calls
                // back on.
                runOnUiThread { goMain() }
            }

            // The app works without ads, so a failed start goes on as well.
            override fun fail(code: Int, msg: String?) {
                runOnUiThread { goMain() }
            }
        })
    }

    private fun goMain() {
        // Once finish() has run, isFinishing is true, so a second callback cannot start
        // MainActivity again.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
