/*
 * Runs the login entry screen, offering sign-in through a Huawei account, WeChat OAuth, carrier
 * one-tap phone number, or separate code and password screens. The Huawei, WeChat and one-tap
 * routes first obtain an identity (an openId or a verified phone number) and then call register,
 * which posts it to api/doRegister. A reply code of 1 there falls through to login against
 * api/dologin with the same credentials. Both success paths save the user with the hashed
 * password, open the VIP center when the screen was started for a purchase by a non-VIP user, and
 * finish. Those three routes also require the policy checkbox, and the one-tap route depends on
 * mMobileStatus, which an asynchronous prefetch started in init sets.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.LoginConfig
import com.velvivan.signature.fast.loginAndVip.MD5Util
import com.velvivan.signature.fast.loginAndVip.MobileLogin
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.WechatLogin
import com.velvivan.signature.fast.loginAndVip.model.ApiModel
import com.velvivan.signature.fast.loginAndVip.model.MobileLoginCheckModel
import com.velvivan.signature.fast.loginAndVip.wechatpay.WechatLoginModel
import com.velvivan.signature.fast.loginAndVip.wechatpay.WechatUserInfo
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.rxjava.rxlife.ObservableLife
import com.rxjava.rxlife.RxLife
import com.sdk.Unicorn.base.module.manager.SDKManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.UUID

import kotlinx.android.synthetic.main.login_activity_login_index.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 * 登录首页
 */
class LoginIndexActivity : BaseActivity() {
    /**
     * Launcher for the Huawei interactive sign-in page. huaweiLogin uses it only after silent
     * sign-in fails with an ApiException.
     */
    private lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>
    /**
     * Shared launcher for the code and password login screens. A RESULT_OK from either screen also
     * closes this one.
     */
    private lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    /**
     * One-tap phone state that mobileLoginCheck branches on: 0 means the prefetch has not answered
     * yet or was reset, 1 means the prefetch succeeded, and 2 means it failed.
     */
    private var mMobileStatus = 0

    /**
     * True when the screen was opened for a purchase. It is forwarded to the code and password
     * screens, and after a successful login here it sends a user whose isVip is 0 to
     * VipCenterActivity.
     */
    private var mIsBuy = false

    override fun getContentViewId(): Int {
        return R.layout.login_activity_login_index
    }

    override fun init() {
        qibback.setOnClickListener { finish() }

        mIsBuy = intent.getBooleanExtra("isBuy", false)

        //仅华为渠道且华为设备显示华为账号登录
        login_huawei.visibility =
            if ("huawei" == getString(R.string.channel) && QMUIDeviceHelper.isHuawei()) View.VISIBLE else View.GONE

        // If the returned data intent is absent, nothing happens and no tip is shown. Otherwise
        // the intent is parsed into an auth task: success goes to huaweiLoginSuccess, and failure
        // shows the status code translated by LoginConfig.
        mHuaweiLogin =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.data == null) return@registerForActivityResult

                val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(result.data)
                if (authAccountTask.isSuccessful) {
                    huaweiLoginSuccess(authAccountTask.result)
                } else {
                    val statuCode = (authAccountTask.exception as ApiException).statusCode
                    showNormalTip(
                        qibback,
                        "华为账号登录失败\n${LoginConfig.getHuaweiLoginStatuMsg(statuCode)}"
                    )
                }
            }

        //微信登陆初始化
        if (WECHAT_APP_ID.isEmpty()) {
            // When no WeChat app id is set, the WeChat button is hidden, so wechatLogin cannot be
            // reached from the UI. Otherwise the id is registered with the WeChat SDK up front.
            login_wechat.visibility = View.GONE
        } else {
            WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
                .registerApp(WECHAT_APP_ID)
        }

        //检测手机号
        MobileLogin.getInstance().prefetchLive.observe(this, { result ->
            if (result == null) return@observe
            // Any non-null prefetch result moves the state away from 0. The observer is bound to
            // this activity's lifecycle, so it also receives results from later re-prefetches.
            mMobileStatus = if (result.isPrefetchResult) 1 else 2
        })
        // Starts the prefetch that the observer above waits for. clearMobileLoginCache calls it
        // again, so a failed lookup can be retried.
        MobileLogin.getInstance().initQuickLogin()

        mOtherLogin =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) finish()
            }
    }

    /**
     * A single click handler that dispatches by comparing the clicked view with each button. The
     * code and password routes skip the policy check because those screens run their own flows.
     */
    fun loginIndexBtnClick(v: View) {
        if (v == login_huawei) {
            huaweiLogin()
        } else if (v == login_wechat) {
            wechatLogin()
        } else if (v == login_mobile) {
            mobileLoginCheck()
        } else if (v == login_other) {
            mOtherLogin.launch(Intent(mContext, LoginCodeActivity::class.java).apply {
                putExtra("isBuy", mIsBuy)
            })
        } else if (v == login_privacy_policy) {
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowPolicy)
        } else if (v == login_user_agreement) {
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowUserAgreement)
        } else if (v == login_policy) {
            // The selected state of the checkbox image is the agreement flag that the Huawei,
            // WeChat and one-tap routes read. Each tap flips it and swaps the icon to match.
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            if (login_policy_agree.isSelected) {
                login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        } else if (v == login_pass) {
            mOtherLogin.launch(Intent(mContext, LoginPasswordActivity::class.java).apply {
                putExtra("isBuy", mIsBuy)
            })
        }
    }

    /**
     * 华为登录
     */
    private fun huaweiLogin() {
        if (!login_policy_agree.isSelected) {
            showNormalTip(qibback, "请阅读并同意隐私政策和用户协议")
            return
        }
        // Uses the default auth parameters. Silent sign-in is tried first, so a user who has
        // already authorized the app never sees the sign-in page.
        val authParam =
            AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams()
        val mAuthService = AccountAuthManager.getService(this, authParam)

        val authAccountTask = mAuthService.silentSignIn()
        //如果已经授权完成，可以直接获取AuthAccount就可以了
        authAccountTask.addOnSuccessListener { authAccount -> huaweiLoginSuccess(authAccount) }
        //如果没有获取授权，会走到这个回调中，再通过getSignInIntent()方法获取授权页面
        authAccountTask.addOnFailureListener { e ->
            if (e is ApiException) {
                // Only an ApiException falls back to the interactive page, which is launched
                // fullscreen. Any other exception ends with a generic failure tip.
                val intent = mAuthService.signInIntent
                intent.putExtra("intent.extra.isfullscreen", true)
                mHuaweiLogin.launch(intent)
            } else {
                showNormalTip(qibback, "华为账号登录失败")
            }
        }
    }

    private fun huaweiLoginSuccess(authAccount: AuthAccount) {
        showLoading("正在登录")
        // The Huawei openId is used as both username and password, with loginType "4". The loading
        // dialog stays up until register or login hides it.
        register(authAccount.displayName, authAccount.openId, authAccount.openId, "4")
    }

    private fun wechatLogin() {
        if (!login_policy_agree.isSelected) {
            showNormalTip(qibback, "请阅读并同意隐私政策和用户协议")
            return
        }
        // The SDK is initialized again on each tap before a code is requested. onSuccess receives
        // the authorization code, which getLoginMsgFromWx exchanges for a token.
        WechatLogin.init(this, WECHAT_APP_ID)
        WechatLogin.getInstance().wechatLogin(object : WechatLogin.WechatLoginResultCallBack {
            override fun onSuccess(code: String) {
                getLoginMsgFromWx(code)
            }

            override fun onError() {
                showNormalTip(qibback, "登录失败")
            }

            override fun onCancel() {
                showNormalTip(qibback, "用户取消")
            }
        })
    }

    private fun getLoginMsgFromWx(code: String) {
        showLoading("正在登录")
        // First of two WeChat calls: it exchanges the code for access_token and openid. Success
        // passes both to getLoginNickname, while a request error hides loading and asks the user
        // to retry.
        val requestUrl = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            WECHAT_APP_ID, WECHAT_APP_SECRET, code
        )
        RxHttp.get(requestUrl).asClass(WechatLoginModel::class.java)
            .to<ObservableLife<WechatLoginModel>>(RxLife.toMain(this))
            .subscribe({ result ->
                getLoginNickname(result.openid, result.access_token)
            }, { throwable ->
                hideLoading()
                showNormalTip(qibback, "登录失败，请重试")
            })
    }

    private fun getLoginNickname(openId: String, accessToken: String) {
        val requestUrl = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken,
            openId
        )
        // Second WeChat call, which fetches the profile. A non-empty errcode counts as a failure
        // even when the request itself succeeded. Otherwise the nickname becomes nickName, and
        // openid is used as username and password with loginType "2".
        RxHttp.get(requestUrl).asClass(WechatUserInfo::class.java)
            .to<ObservableLife<WechatUserInfo>>(RxLife.toMain(this))
            .subscribe({ result ->
                if (result.errcode != null && result.errcode.isNotEmpty()) {
                    hideLoading()
                    showNormalTip(qibback, "登录失败，请重试")
                    return@subscribe
                }
                register(result.nickname, result.openid, result.openid, "2")
            }, { throwable ->
                hideLoading()
                showNormalTip(qibback, "登录失败，请重试")
            })
    }

    private fun mobileLoginCheck() {
        if (!login_policy_agree.isSelected) {
            showNormalTip(qibback, "请阅读并同意隐私政策和用户协议")
            return
        }
        when (mMobileStatus) {
            0 -> {
                // The prefetch has not answered yet (or was just reset), so the user is only asked
                // to wait and no login starts.
                showNormalTip(qibback, "正在获取本机号码, 请稍后")
            }
            1 -> {
                showLoading("正在登录")
                // Loading is shown here rather than inside mobileLogin, so every exit path of
                // mobileLogin hides it.
                mobileLogin()
            }
            2 -> {
                showNormalTip(
                    qibback,
                    MobileLogin.getInstance().mobileLoginModel.msg.let {
                        when {
                            it.isEmpty() -> {
                                "获取本机号码失败\n请检查移动数据是否开启"
                            }
                            else -> {
                                it
                            }
                        }
                    }
                )
                // Resets the state to 0 and starts a new prefetch, so a later tap can succeed once
                // the network is available.
                clearMobileLoginCache()
            }
        }
    }

    private fun mobileLogin() {
        // onePass opens the one-tap authorization page. The listener receives a token pair, an
        // error, or a cancellation.
        MobileLogin.getInstance().onePass(object : QuickLoginTokenListener {
            override fun onCancelGetToken() {
                hideLoading()
                showNormalTip(qibback, "取消本机号码一键登录")
            }

            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $YDToken, $msg")
                hideLoading()
                // Closes the one-tap page before showing the error. The cache is then reset so the
                // next attempt starts over with a fresh prefetch.
                MobileLogin.getInstance().quitActivity()
                showNormalTip(qibback, msg.let {
                    when {
                        it.isEmpty() -> {
                            "登陆失败"
                        }
                        else -> {
                            it
                        }
                    }
                })
                clearMobileLoginCache()
            }

            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                MobileLogin.getInstance().quitActivity()
                // Releases the SDK connection before the token pair is checked with the
                // phone-verification service.
                SDKManager.releaseConnect(App.getContext())
                getRealPhone(YDToken, accessCode)
            }
        })
    }

    /**
     * 清除mMobileStatus缓存
     */
    private fun clearMobileLoginCache() {
        // With the state back at 0, taps only show the wait tip until the new prefetch result
        // arrives.
        mMobileStatus = 0
        SDKManager.releaseConnect(App.getContext())
        MobileLogin.getInstance().clearScripCache()
        MobileLogin.getInstance().initQuickLogin()
    }

    private fun getRealPhone(token: String, accessToken: String) {
        // Builds the signed form that verifies the one-tap token and accessCode and returns the
        // real phone number.
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["accessToken"] = accessToken
        params["secretId"] = YIDUN_SECRET_ID      // 产品密钥ID，产品标识
        params["businessId"] = YIDUN_BUSINESS_ID    // 业务ID
        params["version"] = "v1"      // 版本号, 固定值v1
        params["timestamp"] = "" + System.currentTimeMillis() // 当前时间戳, 毫秒
        // A UUID string has 36 characters, 4 of them hyphens, so the nonce sent is 32 hex
        // characters.
        val nonce = UUID.randomUUID()      // 随机串, 去掉连字符
        params["nonce"] = nonce.toString().replace("-", "")
        // The signature is computed over the map as it is at this point, so the signature field
        // itself is not part of the signed set. Any new parameter must be added to params before
        // this call.
        RxHttp.postForm("https://ye.dun.163.com/v1/oneclick/check")
            .addAll(params)
            .add("signature", MD5Util.genSignature(YIDUN_SECRET_KEY, params))
            .asClass(MobileLoginCheckModel::class.java)
            .to<ObservableLife<MobileLoginCheckModel>>(RxLife.toMain(this))
            .subscribe({
                // Code 200 uses the phone number as nickName, username and password with loginType
                // "5". Any other code hides loading and resets the one-tap cache before showing a
                // tip.
                if (it.code == 200) {
                    it.data.phone.let { phone ->
                        register(phone, phone, phone, "5")
                    }
                } else {
                    hideLoading()
                    clearMobileLoginCache()
                    println("${it.code}, ${it.msg}")
                    showNormalTip(qibback, "登录失败，请重试")
                }
            }, { throwable ->
                hideLoading()
                showNormalTip(qibback, "网络异常，请重试！")
            })
    }

    private fun register(nickName: String, username: String, password: String, loginType: String) {
        // The password is hashed with MD5Util before sending, and the same hash is stored on the
        // saved user.
        val tempPass = MD5Util.getPasswordMd5(password)

        // Registration is tried first: code 200 means a new account, code 1 routes to login, and
        // any other code shows the server message or a network tip. Loading stays visible through
        // the follow-up login call.
        RxHttp.postForm("api/doRegister")
            .add("appid", ANDROID_APP_ID)
            .add("username", username)
            .add("pwd", tempPass)
            .add("loginType", loginType)
            .add("nickName", nickName)
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to<ObservableLife<ApiModel>>(RxLife.toMain(this))
            .subscribe({ result ->
                if (result.code == 200) {
                    hideLoading()
                    MobileLogin.getInstance().clearScripCache()

                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()

                    val user = result.obj
                    user.password = tempPass
                    UserManager.getInstance().saveUser(user)

                    // The VIP center opens only when the screen was started for a purchase and the
                    // user's isVip is 0. The screen finishes in every success case.
                    if (mIsBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else if (result.code == 1) {
                    // Passes the raw password, not tempPass, because login hashes it itself. Both
                    // requests therefore send the same pwd value.
                    login(username, password, loginType)
                } else {
                    hideLoading()
                    if (TextUtils.isEmpty(result.msg)) {
                        showNormalTip(qibback, "网络异常，请重试！")
                    } else {
                        showNormalTip(qibback, result.msg)
                    }
                }
            }, { throwable ->
                hideLoading()
                showNormalTip(qibback, "网络异常，请重试！")
            })
    }

    private fun login(name: String, password: String, loginType: String) {
        val tempPass = MD5Util.getPasswordMd5(password)

        // Uses the same form fields as register minus nickName. Loading is hidden before the
        // result is examined, so every outcome clears it.
        RxHttp.postForm("api/dologin")
            .add("appid", ANDROID_APP_ID)
            .add("username", name)
            .add("pwd", tempPass)
            .add("loginType", loginType)
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to<ObservableLife<ApiModel>>(RxLife.toMain(this))
            .subscribe({ result ->
                hideLoading()
                if (result.code == 200) {
                    MobileLogin.getInstance().clearScripCache()

                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()

                    val user = result.obj
                    user.password = tempPass
                    UserManager.getInstance().saveUser(user)

                    if (mIsBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else if (TextUtils.isEmpty(result.msg)) {
                    showNormalTip(qibback, "网络异常，请重试！")
                } else {
                    showNormalTip(qibback, result.msg)
                }
            }, { throwable ->
                hideLoading()
                showNormalTip(qibback, "登录失败")
            })
    }

    companion object {
        /**
         * Keys used by the WeChat OAuth calls, the phone-verification signature, and the appid
         * field of the backend forms.
         */
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET"
        private const val YIDUN_SECRET_ID = "YOUR_YIDUN_SECRET_ID"
        private const val YIDUN_BUSINESS_ID = "YOUR_YIDUN_BUSINESS_ID"
        private const val YIDUN_SECRET_KEY = "YOUR_YIDUN_SECRET_KEY"
        private const val ANDROID_APP_ID = "YOUR_APP_ID"

        @JvmStatic
        fun show(context: Context?, isBuy: Boolean) {
            // A null context silently does nothing. The isBuy flag is read back in init.
            context?.startActivity<LoginIndexActivity>("isBuy" to isBuy)
        }
    }
}
