/*
 * Gates entry on privacy consent. When showPrivacy returns false, the app moves on at once.
 * Otherwise it waits for the dialog: accepting moves on and declining closes the screen. Moving on
 * reports the granted policy to UMeng, opens LauncherActivity and finishes this screen.
 */
package com.velvivan.signature.fast.activity

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure

import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    turnLauncher()
                }

                override fun onNegtiveClick() {
                    finish()
                }
            })) {
            turnLauncher()
        }
    }

    private fun turnLauncher() {
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        startActivity<LauncherActivity>()
        finish()
    }

    override fun getContentViewId() = R.layout.activity_start
}
