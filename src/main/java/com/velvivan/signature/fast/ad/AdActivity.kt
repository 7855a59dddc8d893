package com.velvivan.signature.fast.ad

import android.view.View
import android.widget.FrameLayout
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.ui.VipCenterActivity

/**
 * Screens with ads: a banner for non-VIP users, and the VIP/ad gate in front of saving. VIP users
 * pass the gate at once; others watch a video ad first, and are sent to the VIP page when no ad
 * can be shown.
 */
abstract class AdActivity : BaseActivity() {

    fun showSecondPageAd(container: FrameLayout) {
        if (UserManager.getInstance().isVip) {
            // VIP users get no banner, and the container is hidden rather than left as empty
            // space.
            container.visibility = View.GONE
            return
        }
        AdManager.getInstance().setActivity(this).showBannerAd(container)
    }

    fun showVipAd() {
        if (UserManager.getInstance().isVip) {
            // For VIP users this runs at once, on the caller's thread, so subclasses must not
            // assume an ad was shown.
            adCloseCallBack()
            return
        }
        // The second lambda is the failure path. No ad could be loaded, so adCloseCallBack does
        // not run and the user is sent to the VIP page.
        AdManager.getInstance().setActivity(this).showVideoAd({ adCloseCallBack() }) {
            showNormalTip(window.decorView, "暂无广告可观看，开通会员后可直接使用")
            VipCenterActivity.show(this)
        }
    }

    fun showVip() {
        showVipAd()
    }

    /** Runs once the gate is passed (VIP, or the ad was closed). */
    open fun adCloseCallBack() {
    }
}
