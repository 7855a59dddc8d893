/*
 * Runs an SMS-code login screen. The user accepts the policy, enters an 11-digit mobile number,
 * asks for a six-digit code and then submits it. The code returned by the send request is kept in
 * mCode and saved with the number and send time under the "LoginCodeW" preferences, so init can
 * pick up a running 60-second resend countdown when the screen is opened again. A matching code
 * and number lead to register, which passes to login when the server answers code 1. Either
 * success saves the user, clears the stored time and code, and finishes with RESULT_OK.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.MD5Util
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.ApiModel
import com.velvivan.signature.fast.loginAndVip.model.CodeLoginModel
import com.velvivan.signature.fast.util.SharedPreferencesUtils
import com.rxjava.rxlife.RxLife

import kotlin.random.Random

import kotlinx.android.synthetic.main.login_activity_login_code.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginCodeActivity : BaseActivity() {

    private lateinit var mSpUtils: SharedPreferencesUtils

    /**
     * Number the last code was sent to. Only a successful send request updates it, and loginCode
     * requires the submitted number to equal it.
     */
    private var mMobile = ""
    /**
     * Wall-clock millis when the last code was sent; 0 means no countdown is running.
     */
    private var mTime = 0L
    private var mCode = ""
    /**
     * Read from the "isBuy" extra. After a successful login, a user whose isVip is 0 is also sent
     * to VipCenterActivity.
     */
    private var mIsBuy = false
    private lateinit var mPasswordLogin: ActivityResultLauncher<Intent>

    override fun init() {

        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener {
            finish()
        }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        mIsBuy = intent.getBooleanExtra("isBuy", false)
        // registerForActivityResult must be called before the activity is started. A RESULT_OK
        // from the launched screen is passed on, and this screen closes.
        mPasswordLogin =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK)
                    finish()
                }
            }

        // Restores the last send so the resend button stays locked when the screen is reopened.
        mSpUtils = SharedPreferencesUtils(this, "LoginCodeW")
        mMobile = mSpUtils.getValue("mobile", "")
        mTime = mSpUtils.getValue("time", 0L)
        mCode = mSpUtils.getValue("code", "")
        login_mobile.setText(mMobile)

        // Example: a code sent 25 000 ms ago gives 25 s elapsed, so the button shows 35s and stays
        // disabled. With mTime at 0 or 60 s or more gone, the button keeps its layout state.
        val time = System.currentTimeMillis() - mTime
        if (mTime != 0L && time / 1000 < 60) {
            login_code_get.text = (60 - time / 1000).toString() + "s后重新获取"
            login_code_get.isEnabled = false
            mCountDownHandler.start()
        }
    }

    /**
     * Dispatches by comparing the clicked view with the synthetic view references; any other view
     * is ignored.
     */
    fun loginCodeBtnClick(v: View) {
        when (v) {
            login_code_get -> {
                // Sending and submitting both require the agreement toggle, whose state lives in
                // the image view's selected flag.
                if (!login_policy_agree.isSelected) {
                    showNormalTip(topBar, "请阅读并同意隐私政策和用户协议")
                    return
                }
                mMobile = login_mobile.text.toString()
                if (mMobile.isEmpty()) {
                    showNormalTip(topBar, "请输入手机号码")
                    return
                }
                // Only the length is checked, so any 11 characters pass.
                if (mMobile.length != 11) {
                    showNormalTip(topBar, "手机号码有误")
                    return
                }
                getCode()
            }
            login -> {
                loginCode()
            }
            login_privacy_policy -> {
                PrivacyActivity.showRule(mContext, PrivacyActivity.ShowPolicy)
            }
            login_user_agreement -> {
                PrivacyActivity.showRule(mContext, PrivacyActivity.ShowUserAgreement)
            }
            login_policy -> {
                login_policy_agree.isSelected = !login_policy_agree.isSelected
                if (login_policy_agree.isSelected) {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
        }
    }

    private fun getCode() {
        showLoading("正在获取验证码")
        // Random integer from 100000 to 999999: 100000 plus a value in [0, 900000), truncated.
        var nonce = ((100000 + Random.nextDouble() * 900000).toInt()).toString() //随机数
        // Seconds since the epoch. MD5Util derives CheckSum from the secret, this nonce and this
        // time, so the three headers must carry the same values.
        var curTime = (System.currentTimeMillis() / 1000).toString() //curTime
        val sigStr = MD5Util.getCheckSum(getString(R.string.CodeAppSecret), nonce, curTime)
        RxHttp.postForm(System.getProperty("sms.url", "https://api.netease.im/sms/sendcode.action"))
            .addHeader("AppKey", getString(R.string.CodeAppKey))
            .addHeader("Nonce", nonce)
            .addHeader("CurTime", curTime)
            .addHeader("CheckSum", sigStr)
            .addHeader(
                "Content-Type",
                "application/x-www-form-urlencoded;charset=utf-8"
            )
            .add("templateid", getString(R.string.CodeTemplateId)) //模板id
            .add("mobile", mMobile) //手机号码
            .add("codeLen", 6)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // hideLoading runs on both the success and the error path, matching showLoading
                // above.
                hideLoading()
                if (it.code == 200) {
                    showSuccessTip(topBar, "验证码已发送")
                    // The response obj carries the sent code, which loginCode compares with the
                    // user's input.
                    mCode = it.obj
                    mTime = System.currentTimeMillis()
                    login_code_get.text = "60s后重新获取"
                    login_code_get.isEnabled = false
                    mCountDownHandler.start()
                    // Saved only after a successful send, so init resumes the countdown and the
                    // code check after a restart.
                    mSpUtils.putValue("time", mTime)
                    mSpUtils.putValue("code", mCode)
                    mSpUtils.putValue("mobile", mMobile)
                } else showNormalTip(
                    topBar,
                    if (it.desc.isEmpty()) it.msg else it.desc
                )
            }, {
                hideLoading()
                showNormalTip(topBar, "网络异常，请重试！")
            })
    }

    private fun loginCode() {
        if (!login_policy_agree.isSelected) {
            showNormalTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        val mobile = login_mobile.text.toString()
        if (mobile.isEmpty()) {
            showNormalTip(topBar, "请输入手机号码")
            return
        }
        if (mobile.length != 11) {
            showNormalTip(topBar, "手机号码有误")
            return
        }
        val code = login_code.text.toString()
        if (code.isEmpty()) {
            showNormalTip(topBar, "请输入短信验证码")
            return
        }
        // The code must equal the one from the last send, and the number must be the one it was
        // sent to. The mobile number is then used as nickname, username and password.
        if (mCode == code && mMobile == mobile) {
            showLoading("正在登录")
            register(mobile, mobile, mobile)
        } else {
            showSuccessTip(topBar, "验证码错误")
        }
    }

    private fun register(nickName: String, mobile: String, password: String) {
        // The password is hashed by MD5Util before sending, and the same hash is stored on the
        // saved user.
        val pwd = MD5Util.getPasswordMd5(password)
        RxHttp.postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", mobile)
            .add("pwd", pwd)
            .add("loginType", "6")
            .add("nickName", nickName)
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // hideLoading is called inside each branch rather than first, because code 1 hands
                // off to login and the loading view stays up until its reply.
                if (it.code == 200) {
                    hideLoading()
                    // Clearing time and code means init restores no countdown or code next time;
                    // the mobile number is kept to prefill the field.
                    mSpUtils.putValue("time", 0L)
                    mSpUtils.putValue("code", "")
                    Toast.makeText(this@LoginCodeActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = pwd
                    UserManager.getInstance().saveUser(user)
                    // VipCenterActivity is started before finish, so it opens as this screen
                    // closes.
                    if (mIsBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (it.code == 1) {
                    login(mobile, password)
                } else {
                    hideLoading()
                    if (TextUtils.isEmpty(it.msg)) {
                        showErrorTip(topBar, "网络异常，请重试！")
                    } else {
                        showErrorTip(topBar, it.msg)
                    }
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "网络异常，请重试！")
            })
    }

    private fun login(name: String, password: String) {
        // Hashed exactly as in register, so the stored hash matches the one sent at registration.
        val pwd = MD5Util.getPasswordMd5(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", name)
            .add("pwd", pwd)
            .add("loginType", "6")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                // The same success steps as register: clear saved time and code, save the user,
                // maybe open the VIP screen, then finish with RESULT_OK.
                if (it.code == 200) {
                    mSpUtils.putValue("time", 0L)
                    mSpUtils.putValue("code", "")
                    Toast.makeText(this@LoginCodeActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = pwd
                    UserManager.getInstance().saveUser(user)
                    if (mIsBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (TextUtils.isEmpty(it.msg)) {
                    showErrorTip(topBar, "网络异常，请重试！")
                } else {
                    showErrorTip(topBar, it.msg)
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "登录失败")
            })
    }

    /**
     * Ticks once per second by posting delayed message 257 to the main looper, so handleMessage
     * can update views directly. Each tick queues the next until 60 s have passed.
     */
    private val mCountDownHandler = object : Handler(Looper.getMainLooper()) {
        fun start() {
            sendEmptyMessageDelayed(257, 1000)
        }

        fun stop() {
            removeMessages(257)
        }

        override fun handleMessage(msg: Message) {
            // Elapsed seconds are recomputed from mTime on each tick, so late messages don't make
            // the display drift. Example: 59 500 ms gives 59 and shows 1s; the next tick reaches
            // 60 and re-enables the button.
            val time = (System.currentTimeMillis() - mTime) / 1000
            println("time=$time")
            if (time >= 60) {
                // Resetting mTime marks the countdown as over. Stale preferences are harmless
                // because init also checks the 60-second window.
                mTime = 0L
                login_code_get.isEnabled = true
                login_code_get.text = "获取验证码"
            } else {
                login_code_get.text = (60 - time).toString() + "s后重新获取"
                start()
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.login_activity_login_code
    /**
     * Removes the pending tick so handleMessage doesn't touch the views of a destroyed activity.
     */
    override fun onDestroy() {
        mCountDownHandler.stop()
        super.onDestroy()
    }
}
