/*
 * Lets a user sign in with an account and password. init reads the isBuy extra into mIsBuy, and
 * loginPasswordBtnClick handles taps on the visibility toggle, the login button, the policy links
 * and the agreement checkbox. A login tap runs loginPassword, which checks the fields and the
 * agreement flag before login posts the MD5-hashed password to api/dologin. On success the
 * returned user is saved with that hash, a non-VIP buyer is sent to VipCenterActivity, and the
 * screen finishes with RESULT_OK.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.MD5Util
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.login_activity_login_password.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class LoginPasswordActivity : BaseActivity() {
    /**
     * When true and the logged-in user has isVip 0, a successful login opens VipCenterActivity
     * before this screen finishes.
     */
    private var mIsBuy = false

    override fun getContentViewId(): Int {
        return R.layout.login_activity_login_password
    }

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        mIsBuy = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * Picks a branch by comparing v with each view in turn; any other view does nothing.
     */
    fun loginPasswordBtnClick(v: View) {
        if (v == login_password_op) {
            // The button's selected state is the only record of whether the password is shown;
            // true means plain text.
            login_password_op.isSelected = !login_password_op.isSelected
            if (login_password_op.isSelected) {
                login_password_op.setImageResource(R.mipmap.login_password_show)
                login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op.setImageResource(R.mipmap.login_password_hide)
                login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor to the end of the text after the transformation method is swapped.
            login_password.setSelection(login_password.length())
        } else if (v == login) {//登录
            loginPassword()
        } else if (v == login_privacy_policy) {//隐私政策
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowPolicy)
        } else if (v == login_user_agreement) {//用户协议
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowUserAgreement)
        } else if (v == login_policy) {
            // loginPassword reads this selected state as the user's consent, so the checkbox image
            // is switched to match it.
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            if (login_policy_agree.isSelected) {
                login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
    }

    /**
     * Checks run in the order account, password, agreement; the first failure shows a tip and
     * returns, so no request is sent.
     */
    private fun loginPassword() {
        val account = login_account.text.toString()
        if (account.isEmpty()){
            showNormalTip(topBar, "请输入账号")
            return
        }
        val password = login_password.text.toString()
        if (password.isEmpty()){
            showNormalTip(topBar, "请输入密码")
            return
        }
        if (!login_policy_agree.isSelected) {
            showNormalTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        // Both result callbacks in login call hideLoading.
        showLoading("正在登录")
        login(account, password)
    }

    private fun login(name: String, password: String) {
        // The same hash is sent as pwd and later stored on the saved user.
        val md5Pass = MD5Util.getPasswordMd5(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", name)
            .add("pwd", md5Pass)
            .add("loginType", "1")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                hideLoading()
                // Only code 200 counts as success; any other code shows msg, or a fixed network
                // tip when msg is null or empty.
                if (it.code == 200) {
                    Toast.makeText(this@LoginPasswordActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = md5Pass
                    UserManager.getInstance().saveUser(user)
                    if (mIsBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    if (TextUtils.isEmpty(it.msg)){
                        showErrorTip(topBar, "网络异常，请重试！")
                    }else{
                        showErrorTip(topBar, it.msg)
                    }
                }
            }, Consumer {
                // Any error the request chain emits, such as a network failure, lands here and
                // shows a fixed failure tip.
                hideLoading()
                showErrorTip(topBar, "登录失败")
            })
    }
}
