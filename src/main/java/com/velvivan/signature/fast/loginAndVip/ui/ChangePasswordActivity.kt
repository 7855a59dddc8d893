/*
 * Screen for changing the signed-in user's password. Eye buttons switch each of the three fields
 * between plain and hidden text, and the change button runs check. check validates the current
 * password, the new one (at least 6 characters) and the confirmation in order before calling
 * update. update sends MD5 hashes of the old and new passwords with the current username to
 * api/updatePsw; on code 200 it saves the returned user with the new hash and closes, otherwise it
 * shows the server message or a generic error.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.graphics.Color
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.MD5Util
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.ApiModel
import com.velvivan.signature.fast.loginAndVip.model.User
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_activity_change_password.*
import rxhttp.wrapper.param.RxHttp

/**
 * 修改密码
 */
class ChangePasswordActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.login_activity_change_password
    }

    override fun init() {
        // The top bar's back button closes the screen.
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
    }

    /**
     * One handler for all buttons, choosing the branch by the identity of the clicked view.
     */
    fun changePasswordBtnClick(v: View) {
        if (v === login_password_op) {
            // The button's selected state is the toggle: selected shows the password as plain
            // text.
            login_password_op.isSelected = !login_password_op.isSelected
            if (login_password_op.isSelected) {
                login_password_op.setImageResource(R.mipmap.login_password_show)
                login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op.setImageResource(R.mipmap.login_password_hide)
                login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the switch.
            login_password.setSelection(login_password.length())
        } else if (v === login_password_op1) {
            login_password_op1.isSelected = !login_password_op1.isSelected
            if (login_password_op1.isSelected) {
                login_password_op1.setImageResource(R.mipmap.login_password_show)
                login_password1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op1.setImageResource(R.mipmap.login_password_hide)
                login_password1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            login_password1.setSelection(login_password1.length())
        } else if (v === login_password_op2) {
            login_password_op2.isSelected = !login_password_op2.isSelected
            if (login_password_op2.isSelected) {
                login_password_op2.setImageResource(R.mipmap.login_password_show)
                login_password2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op2.setImageResource(R.mipmap.login_password_hide)
                login_password2.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            login_password2.setSelection(login_password2.length())
        } else if (v === change) {
            check()
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one tip shows at a time.
     */
    private fun check() {
        val pass = login_password.text.toString()
        if (pass.isEmpty()) {
            showNormalTip(topBar, "请输入当前密码")
            return
        }
        val pass1: String = login_password1.text.toString()
        if (pass1.isEmpty()) {
            showNormalTip(topBar, "请输入新密码")
            return
        }
        // Counts characters: "12345" is rejected and "123456" passes.
        if (pass1.length < 6) {
            showNormalTip(topBar, "新密码的长度不能少于6个字符")
            return
        }
        val pass2: String = login_password2.text.toString()
        // Compared exactly with no trimming, so a trailing space makes the two differ.
        if (pass2 != pass1) {
            showNormalTip(topBar, "密码不一致")
            return
        }
        update(pass, pass1)
    }

    private fun update(pass: String, pass1: String) {
        showLoading("请稍后...")
        // Hashed once so the request and the stored user carry the same value.
        val newPassMd5 = MD5Util.getPasswordMd5(pass1)
        RxHttp.postForm("api/updatePsw")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().curUser.username)
            .add("oldPsw", MD5Util.getPasswordMd5(pass))
            .add("newPsw", newPassMd5)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                hideLoading()
                // hideLoading runs first on every path, success or error.
                if (model.code == 200) {
                    Toast.makeText(
                        this@ChangePasswordActivity,
                        "密码修改成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The returned user replaces the stored one, with its password set to the new
                    // hash so it matches the server.
                    val user: User = model.obj
                    user.password = newPassMd5
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    // A blank server message falls back to a generic network error.
                    if (TextUtils.isEmpty(model.msg)) {
                        showErrorTip(topBar, "网络异常，请重试！")
                    } else {
                        showErrorTip(topBar, model.msg)
                    }
                }
            }) { throwable ->
                hideLoading()
                // A transport or parse failure shows a fixed failure message.
                showErrorTip(topBar, "密码修改失败")
            }
    }
}
