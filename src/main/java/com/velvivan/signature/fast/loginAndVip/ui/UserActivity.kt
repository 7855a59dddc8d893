/*
 * Shows the signed-in user's account and membership details and handles the account actions on
 * that screen. init sets up the top bar and registers a launcher for the membership screen. It
 * then fills the account rows and membership rows from UserManager's current user. userBtnClick
 * routes clicks by comparing the clicked view with views looked up by id. Signing out and a
 * successful account deletion both clear the session through UserManager, post a UserEvent on the
 * default EventBus and close the screen.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.VipConfig
import com.velvivan.signature.fast.entity.AdConfigModel
import com.velvivan.signature.fast.loginAndVip.model.UserEvent
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import android.view.View

class UserActivity : BaseActivity() {

    /**
     * Assigned in init; userBtnClick launches through a safe call, so nothing starts if it is
     * still null.
     */
    private var turnVip: ActivityResultLauncher<Intent>? = null

    override fun getContentViewId(): Int {
        return R.layout.login_activity_userinfo
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .setTitle("个人中心")
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftBackImageButton()
            .setOnClickListener {
                finish()
            }

        // Only RESULT_OK refreshes the membership rows; any other result code leaves them as they
        // were.
        turnVip = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    updateVipInfo()
                }
            }
        }
        updateUserInfo()
        updateVipInfo()
    }

    private fun updateUserInfo() {
        val curUser = UserManager.getInstance().curUser
        // A loginType of "1" shows the username in both name rows and shows the change-password
        // row. Any other value, null included, shows the nickname and hides that row.
        if ("1" == curUser.loginType) {
            findViewById<TextView>(R.id.username).text = curUser.username
            findViewById<TextView>(R.id.nick).text = curUser.username
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.username).text = curUser.nickName
            findViewById<TextView>(R.id.nick).text = curUser.nickName
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
        }
    }

    private fun updateVipInfo() {
        val curUser = UserManager.getInstance().curUser
        // Membership state comes from UserManager.isVip, while the type and day values come from
        // the current user's fields.
        if (UserManager.getInstance().isVip) {
            findViewById<TextView>(R.id.continueVip).visibility = View.GONE
            findViewById<TextView>(R.id.vipState).text = "已开通会员"
            findViewById<TextView>(R.id.vipType).text =
                VipConfig.getVipLableByValue(curUser.vipType)
            // A vipType of "0" shows the long-term label instead of a day count. For other types,
            // a null or empty vipDay hides the day row, while a vipDay of "30" shows the row with
            // "30".
            if ("0" == curUser.vipType) {
                findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
            } else {
                if (TextUtils.isEmpty(curUser.vipDay)) {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.vipAvailableDays).text = curUser.vipDay
                }
            }
        } else {
            // Non-members get the renew button, fixed state and type labels, and a day count of
            // "0".
            findViewById<TextView>(R.id.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipState).text = "未开通会员"
            findViewById<TextView>(R.id.vipType).text = "普通用户"
            findViewById<TextView>(R.id.vipAvailableDays).text = "0"
        }
    }

    fun userBtnClick(view: View) {
        // Each branch compares the clicked view with a fresh findViewById result, and the first
        // equal match runs; a view matching no branch is ignored.
        when (view) {
            findViewById<RelativeLayout>(R.id.changePassword) -> {
                startActivity<ChangePasswordActivity>()
            }
            findViewById<TextView>(R.id.continueVip) -> {
                turnVip?.launch(Intent(this, VipCenterActivity::class.java))
            }
            findViewById<TextView>(R.id.loginOut) -> {
                // The session is cleared before UserEvent is posted, so subscribers reacting to
                // the event see the logged-out state.
                UserManager.getInstance().logOut()
                EventBus.getDefault().post(UserEvent())
                Toast.makeText(this@UserActivity, "退出登录成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            findViewById<TextView>(R.id.delAccount) -> {
                showDelAccountDialog()
            }
        }
    }

    private fun showDelAccountDialog() {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setTitle("1.注销账号不是退出登录，注销后不可恢复。\n" +
                    "2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n" +
                    "3.因您注销账号造成的会员权益损失，由用户个人承担。")
            .addAction(
                "取消"
            ) { dialog, index -> dialog.dismiss() }
            .addAction(
                "注销"
            ) { dialog, index ->
                dialog.dismiss()
                // The confirm action dismisses the dialog before starting the request; the cancel
                // action only dismisses.
                delAccount()
            }
            .show()
    }

    private fun delAccount() {
        // Sends the current user's username and password as a form, reads the reply as
        // AdConfigModel and checks only its code. RxLife.toMain delivers both callbacks on the
        // main thread and ties the subscription to this activity.
        showLoading()
        RxHttp.postForm("api/delAccount")
            .add("username", UserManager.getInstance().curUser.username)
            .add("appid", "YOUR_APP_ID")
            .add("password", UserManager.getInstance().curUser.password)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                // Only code 200 counts as success. Any other code, or a request error in the
                // second callback, hides the loading view and shows the same retry tip anchored to
                // the top bar.
                if (it.code == 200) {
                    UserManager.getInstance().logOut()
                    EventBus.getDefault().post(UserEvent())
                    Toast.makeText(this@UserActivity, "注销成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "注销失败，请重试")
                }
            }, {
                hideLoading()
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "注销失败，请重试")
            })
    }
}
