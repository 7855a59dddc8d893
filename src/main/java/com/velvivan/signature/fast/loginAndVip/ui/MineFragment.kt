/*
 * Drives the "mine" page: a header with the user's name and VIP label, a four-column grid of
 * service entries, and a switch whose state is read from and written back to TTAdManagerHolder.
 * The header is redrawn by refreshUser, which runs when the widgets are set up, on every onResume
 * and on each UserEvent or UserRefreshEvent from EventBus. Grid clicks are routed by the clicked
 * item's drawable id. On each resume, the unread count from QmoorHelper arrives through a callback
 * and is pushed into the adapter on the UI thread.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import androidx.recyclerview.widget.GridLayoutManager
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.AboutUsActivity
import com.velvivan.signature.fast.activity.FeedbackActivity
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.ad.TTAdManagerHolder
import com.velvivan.signature.fast.adapter.LoginMineAdapter
import com.velvivan.signature.fast.base.BaseFragment
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.VipConfig
import com.velvivan.signature.fast.loginAndVip.model.UserEvent
import com.velvivan.signature.fast.loginAndVip.model.UserRefreshEvent
import com.velvivan.signature.fast.qmoor.QmoorHelper
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 我的: user header (login / account / VIP), service items, personalised-recommendation switch.
 */
class MineFragment : BaseFragment() {
    /**
     * These drawable ids are both the icons the adapter shows and the keys onItemClick switches
     * on, so this order is the grid order and each id must appear once.
     */
    private val mItems = arrayListOf(
        R.mipmap.icon_set_online_server,
        R.mipmap.icon_set_feedback,
        R.mipmap.icon_set_about,
        R.mipmap.icon_set_privacy,
        R.mipmap.icon_set_agreement
    )
    private val mAdapter = LoginMineAdapter(mItems)

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initKotlinWidget() {
        // Registration is what lets the two @Subscribe methods below receive user events.
        registerEventBus()
        rvMine.layoutManager = GridLayoutManager(mContext, 4)
        rvMine.adapter = mAdapter
        // The position indexes mItems directly, so the adapter must show exactly this list in this
        // order.
        mAdapter.setOnItemClickListener { _, _, position -> onItemClick(mItems[position]) }
        llMineUser.setOnClickListener {
            if (UserManager.getInstance().isLogin) {
                requireContext().startActivity<UserActivity>()
            } else {
                LoginIndexActivity.show(mContext, false)
            }
        }
        tvMineVip.setOnClickListener { VipCenterActivity.show(requireContext()) }
        // The saved state is applied before the listener is attached, so restoring it does not
        // call updateNotice.
        swMineNotice.isChecked = TTAdManagerHolder.getNoticeState()
        swMineNotice.setOnCheckedChangeListener { _, isChecked -> TTAdManagerHolder.updateNotice(isChecked) }
        refreshUser()
    }

    override fun onResume() {
        super.onResume()
        refreshUser()
        // The count is applied through runOnUiThread, and activity?. skips the update if the
        // fragment has been detached by the time the count arrives.
        QmoorHelper.getInstance().getUnReadCount { count ->
            activity?.runOnUiThread { mAdapter.updateMsgNum(count) }
        }
    }

    private fun onItemClick(item: Int) {
        when (item) {
            R.mipmap.icon_set_online_server -> {
                // Online service needs a logged-in user; otherwise the login screen opens and
                // nothing else happens.
                if (!UserManager.getInstance().isLogin) {
                    LoginIndexActivity.show(mContext, false)
                    return
                }
                try {
                    QmoorHelper.getInstance().initSdk()
                } catch (e: IllegalStateException) {
                    showNormalTip(rvMine, e.message ?: "在线客服暂不可用")
                }
            }
            R.mipmap.icon_set_feedback -> requireContext().startActivity<FeedbackActivity>()
            R.mipmap.icon_set_about -> requireContext().startActivity<AboutUsActivity>()
            R.mipmap.icon_set_privacy -> PrivacyActivity.showRule(mContext, PrivacyActivity.ShowPolicy)
            R.mipmap.icon_set_agreement -> PrivacyActivity.showRule(mContext, PrivacyActivity.ShowUserAgreement)
        }
    }

    private fun refreshUser() {
        // Events and onResume can arrive when there is no view, for example after it is destroyed,
        // and the synthetic view lookups below need one.
        if (view == null) return
        val userManager = UserManager.getInstance()
        if (userManager.isLogin) {
            val user = userManager.curUser
            // A loginType of "1" shows the username; any other loginType shows the nickname.
            tvMineName.text = if ("1" == user.loginType) user.username else user.nickName
            // A logged-in user without VIP sees the same "open membership" text as a logged-out
            // user.
            tvMineVip.text = if (userManager.isVip) VipConfig.getVipLableByValue(user.vipType) else "开通会员"
        } else {
            tvMineName.text = "点击登录"
            tvMineVip.text = "开通会员"
        }
    }

    /**
     * MAIN delivery keeps refreshUser's view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        refreshUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRefreshEvent(event: UserRefreshEvent) {
        refreshUser()
    }
}
