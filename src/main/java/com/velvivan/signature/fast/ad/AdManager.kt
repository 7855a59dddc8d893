package com.velvivan.signature.fast.ad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * Loads and shows ads through the SDK set up by TTAdManagerHolder, for the activity set last.
 */
class AdManager private constructor() {

    /**
     * Only the activity set last is kept, and each show call reads it then, so set it right before
     * showing, as AdActivity does.
     */
    private var mActivity: Activity? = null

    fun setActivity(activity: Activity): AdManager {
        mActivity = activity
        return this
    }

    /**
     * Full-screen video: onClose runs once the user has closed it, onFail when no ad could be
     * loaded. Both run on the main thread.
     */
    fun showVideoAd(onClose: () -> Unit, onFail: () -> Unit) {
        // With no activity set, onFail runs at once on the caller's thread.
        val activity = mActivity ?: return onFail()
        val slot = AdSlot.Builder().setCodeId(VIDEO_CODE_ID).build()
        TTAdManagerHolder.get().createAdNative(activity)
            .loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String) {
                    // Posted to the main thread, as the doc comment promises, whichever thread the
                    // SDK reports on.
                    activity.runOnUiThread { onFail() }
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                    ad.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        // Closing the ad is the only path to onClose, so the gate opens only after
                        // the user dismisses the video.
                        override fun onAdClose() {
                            activity.runOnUiThread { onClose() }
                        }
                    })
                    activity.runOnUiThread { ad.showFullScreenVideoAd(activity) }
                }
            })
    }

    /** Banner into the container; the container is hidden when no ad could be loaded. */
    fun showBannerAd(container: FrameLayout) {
        val activity = mActivity ?: return
        val slot = AdSlot.Builder().setCodeId(BANNER_CODE_ID).build()
        TTAdManagerHolder.get().createAdNative(activity)
            .loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    activity.runOnUiThread { container.visibility = View.GONE }
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // An empty list is handled like a load error, so the container is hidden.
                    if (ads.isEmpty()) return onError(0, "empty")
                    activity.runOnUiThread {
                        container.removeAllViews()
                        container.addView(ads[0].expressAdView)
                        container.visibility = View.VISIBLE
                        // Only the first ad of the list is used. It is rendered after its view is
                        // in the container.
                        ads[0].render()
                    }
                }
            })
    }

    /**
     * Coupon for watching a video ad: callback(0) after the ad was watched, callback(1) when no
     * ad was available (the caller issues the coupon anyway).
     */
    fun viewingAdReceiveCoupons(callback: (Int) -> Unit) {
        // Code 1 also covers there being no activity set.
        showVideoAd({ callback(0) }, { callback(1) })
    }

    companion object {
        private const val VIDEO_CODE_ID = "YOUR_VIDEO_CODE_ID"
        private const val BANNER_CODE_ID = "YOUR_BANNER_CODE_ID"
        /**
         * One instance, created with the companion and shared by every screen.
         */
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
