/*
 * Shows one of three legal documents in a web view, chosen by the "type" extra that showRule puts
 * in the launching intent. init reads that type, sets the bar title, and then loads one of two
 * sources. It loads a bundled asset page, or for the policy type it asks the server for a page
 * path through getPolicyInfo. After each page finishes loading, setHtmlValue calls JavaScript
 * functions in the page to fill in the app name, the company, the VIP text and optional notices.
 * For the policy, these calls run only after getPolicyInfo has fallen back to the local page,
 * which it signals through mLoadLocalHtml.
 */
package com.velvivan.signature.fast.activity

import android.content.Context
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.TTAdManagerHolder
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.model.ChannelIdConfig
import com.velvivan.signature.fast.loginAndVip.model.PolicyInfoModel
import com.velvivan.signature.fast.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {

    /**
     * Document type from the intent; it is 0 when the extra is absent, so a bare launch shows the
     * privacy policy.
     */
    private var mType: Int = 0
    /**
     * Set only by getPolicyInfo when it falls back to the bundled policy page; it gates the
     * JavaScript injection for the policy type.
     */
    private var mLoadLocalHtml = false
    companion object {
        const val ShowPolicy: Int = 0
        const val ShowUserAgreement: Int = 1
        const val VIPRULE: Int = 2
        /**
         * Does nothing on a null context; otherwise starts this activity with the type stored
         * under the "type" key that init reads.
         */
        @JvmStatic
        fun showRule(context: Context?, type: Int) {
            if (context == null) {
                return
            }
            context.startActivity<PrivacyActivity>(
                "type" to type
            )
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy

    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        mType = intent.getIntExtra("type",0)
        val settings = findViewById<ProgressWebView>(R.id.webView).settings
        //设置WebView的默认编码格式
        settings.defaultTextEncodingName = "UTF-8"

        // 隐私政策只有在加载本地页面时才注入内容
        findViewById<ProgressWebView>(R.id.webView).setOnPageFinishedListener {
            // Pages for the other types are always bundled assets, so they are filled on every
            // page finish; a server-provided policy page is left as served.
            if (mType != ShowPolicy) {
                setHtmlValue()
            } else
            if (mLoadLocalHtml) {
                setHtmlValue()
            }
        }
        // Any type other than 0 or 2 falls through to the user agreement branch.
        when (mType) {
            ShowPolicy -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).apply {
                    setTitle("隐私政策")
                }
                getPolicyInfo()
            }
            VIPRULE -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).apply {
                    setTitle("购买协议")
                }

                findViewById<ProgressWebView>(R.id.webView).apply {
                    loadUrl("file:///android_asset/vip.html")
                }
            }
            else -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).apply {
                    setTitle("用户协议")
                }
                findViewById<ProgressWebView>(R.id.webView).apply {
                    loadUrl("file:///android_asset/user_agreement.html")
                }
            }
        }

    }

    private fun getPolicyInfo() {
        showLoading("加载中...")
        // The request is bound to this activity's lifecycle and delivers its result on the main
        // thread, so the callbacks can touch the web view directly.
        RxHttp.postForm("api/getPolicyInfo")
            .add("umengid", "com.velvivan.signature.fast")
            .add("channelId", ChannelIdConfig.getValue())
            .asParser(object : SimpleParser<PolicyInfoModel>() {})
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                System.out.println("onNext: $it")
                // Only code 200 uses the server page; its URL is the default domain with pageUrl
                // appended directly, with no separator added.
                if (it.code == 200) {
                    val url = RxHttp.getDefaultDomain() + it.obj.pageUrl
                    findViewById<ProgressWebView>(R.id.webView).apply {
                        loadUrl(url)
                    }
                } else {
                    // The flag must be set before loadUrl so the finish listener sees it when the
                    // local page completes.
                    mLoadLocalHtml = true
                    findViewById<ProgressWebView>(R.id.webView).apply {
                        loadUrl("file:///android_asset/privacy_policy.html")
                    }
                }
            }, {
                // A failed request takes the same local fallback as a reply whose code is not 200.
                hideLoading()
                mLoadLocalHtml = true
                it.printStackTrace()
                System.out.println("onError: $Unit")
                findViewById<ProgressWebView>(R.id.webView).apply {
                    loadUrl("file:///android_asset/privacy_policy.html")
                }
            })
    }

    private fun setHtmlValue() {
        // Each call relies on the page defining the named function; the empty callbacks discard
        // the return values.
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {

        }
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("textModify('${getString(R.string.app_name)}')") {

        }
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setVipContent('文件导入签署、手写笔记涂鸦、无限制使用签名、无广告打扰')") {

        }
        // The personalized ad notice is added only when the ad holder reports the notice state as
        // on.
        val oraFlag = TTAdManagerHolder.opNoticeState()
        if (oraFlag) {
            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {

            }
        }
        // The contact line is added only when the channel string resource equals this one value.
        if ("xiaomi" == getString(R.string.channel)) {
            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") {

            }
        }
    }
}
