/*
 * Shared base for membership purchase screens. init lets the subclass set up its views, then loads
 * the goods for the VIP page type. A good reply fills mVipConfigList, picks mCurVipModel and calls
 * onNetSuccess and updateCurrentCoupon; empty or failed replies go to onNetSuccessNoData or
 * onNetError. doPay checks sign-in and membership, then charges the coupon-reduced price through
 * BillingStandIn.pay. On success, updateVip stores the user returned by modifyVip, posts
 * UserRefreshEvent and closes with RESULT_OK.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.rxjava.rxlife.RxLife
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.entity.ApiConfig
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.ApiModel
import com.velvivan.signature.fast.loginAndVip.model.CouponModel
import com.velvivan.signature.fast.loginAndVip.model.UserRefreshEvent
import com.velvivan.signature.fast.loginAndVip.model.VipGoodsModel
import com.velvivan.signature.fast.loginAndVip.model.VipPriceModel
import com.velvivan.signature.fast.loginAndVip.wechatpay.BillingStandIn
import com.velvivan.signature.fast.util.SharedPreferencesUtils
import com.velvivan.signature.fast.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp
import java.math.BigDecimal

/**
 * Purchase screens: loads the goods (api/queryVipPriceByKey), prices them with the current coupon
 * and pays through the billing stand-in; VIP is granted only by the backend after a paid order.
 */
abstract class BasePayActivity : BaseActivity() {
    /**
     * Constant-name preferences; they hold KEY_ACTIVITY_START_TIME, which getRemainderTime reads
     * and rewrites.
     */
    protected val mSpUtils = SharedPreferencesUtils(this, SharedPreferencesUtils.SP_NAME_CONSTANT)
    /**
     * This must be true, together with a started coupon, for getCurrentPrice to subtract anything.
     */
    var isHasCoupon: Boolean = false
    /**
     * The good chosen for purchase; it is null until the goods load, and selectPrice follows it.
     */
    var mCurVipModel: VipGoodsModel? = null
    val mVipConfigList = ArrayList<VipGoodsModel>()
    var isAutoRenew: Boolean = false
    val selectPrice: String?
        get() = mCurVipModel?.productPrice

    override fun init() {
        initViewData()
        // Other page types skip the automatic goods load.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_VIP.type) {
            getVipPriceConfig(true)
        }
    }

    open fun initViewData() {}

    open fun getView(): View? = null

    open fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_VIP.type

    open fun onNetSuccess(redId: Int) {}

    open fun onNetSuccessNoData(redId: Int) {}

    /**
     * 10002 tags the goods request; other ids get no message here.
     */
    open fun onNetError(redId: Int) {
        if (redId == 10002) {
            showErrorToast("会员数据加载失败")
        }
    }

    open fun updateCurrentCoupon() {}

    open fun deleteCurrentCoupon() {}

    open fun getSelectCoupon(): CouponModel? = null

    open fun getCurrentCouponModel(): CouponModel? = null

    fun showErrorToast(msg: String) {
        ToastUtils.showErrorTip(msg)
    }

    fun showNormalToast(msg: String) {
        ToastUtils.showNormalTip(msg)
    }

    fun getVipPriceConfig(showLoading: Boolean) {
        if (showLoading) {
            showLoading("加载中...")
        }
        RxHttp.postForm(ApiConfig.queryVipPriceByKey)
            .add("key", VIP_PRICE_KEY)
            .add("userId", UserManager.getInstance().userId)
            .asClass(VipPriceModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model: VipPriceModel ->
                hideLoading()
                val list = model.obj
                if (model.code == 200 && !list.isNullOrEmpty()) {
                    mVipConfigList.clear()
                    mVipConfigList.addAll(list)
                    // Among goods with isSelect 1 the last one wins, otherwise the first good is
                    // used; e.g. flags [0,1,1] pick the third.
                    mCurVipModel = list.lastOrNull { it.isSelect == 1 } ?: list[0]
                    onNetSuccess(10002)
                    // The coupon hook runs after the list and the current good are set, so it can
                    // price them.
                    updateCurrentCoupon()
                } else {
                    onNetSuccessNoData(10002)
                }
            }) { t: Throwable? ->
                hideLoading()
                onNetError(10002)
            }
    }

    /**
     * Time left of a countdown of totalMillis started at startTime; type 1 (activity) runs in
     * repeating cycles, type 2 (coupon) ends at 0.
     */
    fun getRemainderTime(
        totalMillis: Long,
        type: Int,
        startTime: Long = mSpUtils.getValue(SharedPreferencesUtils.KEY_ACTIVITY_START_TIME, 0L)
    ): Long {
        // With no saved start or no duration, the full time is left; e.g. startTime 0 returns
        // totalMillis.
        if (startTime <= 0 || totalMillis <= 0) return totalMillis
        val elapsed = System.currentTimeMillis() - startTime
        // Cycle rollover, e.g. with total 60000 and 150000 elapsed: 30000 into the third cycle,
        // the start is moved to 30000 ms ago and 30000 is returned, so later calls count from the
        // new start.
        if (type == 1 && elapsed >= totalMillis) {
            val inCycle = elapsed % totalMillis
            mSpUtils.putValue(SharedPreferencesUtils.KEY_ACTIVITY_START_TIME, System.currentTimeMillis() - inCycle)
            return totalMillis - inCycle
        }
        // For type 2, or a cycle still running, 20000 elapsed of 60000 leaves 40000; past the end
        // it stays 0.
        return if (elapsed < totalMillis) totalMillis - elapsed else 0
    }

    /** Price minus the running coupon, never below 0. */
    fun getCurrentPrice(price: String): String {
        val coupon = getCurrentCouponModel()
        // The full price is returned unless a coupon exists, isHasCoupon is set and the coupon has
        // a start time.
        if (coupon == null || !isHasCoupon || coupon.couponStartTime <= 0) return price
        return try {
            val result = BigDecimal(price).subtract(BigDecimal(coupon.price))
            // Decimal arithmetic: "19.9" minus 5 gives "14.9", "20.00" minus 5 gives "15", and 3
            // minus 5 gives "0".
            if (result.signum() < 0) "0" else result.stripTrailingZeros().toPlainString()
        } catch (e: NumberFormatException) {
            // A price that isn't a number is returned unchanged.
            price
        }
    }

    /** The decimals are drawn smaller than the whole part. */
    fun setPriceStyle(price: String): CharSequence {
        val span = SpannableString(price)
        val dot = price.indexOf('.')
        if (dot >= 0) {
            // In "19.90", ".90" (dot included) is drawn at 60% size; a price without a dot is left
            // as is.
            span.setSpan(RelativeSizeSpan(0.6f), dot, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /**
     * Checks run in order: a signed-out user goes to login, an existing member stops with a
     * notice, and missing goods show the load error; only then does payment start.
     */
    fun doPay(price: String, isWeChat: Boolean, vipGoodsModel: VipGoodsModel?) {
        if (!UserManager.getInstance().isLogin) {
            LoginIndexActivity.show(this, true)
            return
        }
        if (UserManager.getInstance().isVip) {
            showNormalToast("您已经是会员了")
            return
        }
        if (vipGoodsModel == null) {
            showErrorToast("会员数据加载失败")
            return
        }
        // The amount charged is the coupon-reduced price, and the good's productKey identifies the
        // purchase.
        BillingStandIn.pay(this, getCurrentPrice(price), isWeChat, vipGoodsModel.productKey) { paid, msg ->
            if (paid) {
                updateVip(vipGoodsModel)
            } else {
                showErrorToast("支付失败：$msg")
            }
        }
    }

    /** After a paid order the backend records the VIP and returns the user. */
    private fun updateVip(vipGoodsModel: VipGoodsModel) {
        // doPay only gets here for a signed-in user, so a saved user is present.
        val oldUser = UserManager.getInstance().curUser
        RxHttp.postForm(ApiConfig.modifyVip)
            .add("userId", oldUser.id)
            .add("username", oldUser.username)
            .add("vipType", vipGoodsModel.productKey)
            .add("pageType", getPageType())
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model: ApiModel ->
                if (model.code == 200) {
                    val user = model.obj
                    // The stored password is carried over onto the returned user before it
                    // replaces the old one.
                    user.password = oldUser.password
                    UserManager.getInstance().saveUser(user)
                    // This is posted after saving, so listeners that read UserManager see the new
                    // membership.
                    EventBus.getDefault().post(UserRefreshEvent())
                    showNormalToast("开通会员成功")
                    setResult(Activity.RESULT_OK)
                    // RESULT_OK tells the calling screen that the purchase went through.
                    finish()
                } else {
                    showErrorToast("开通会员失败")
                }
            }) { t: Throwable? -> showErrorToast("开通会员失败") }
    }

    companion object {
        private const val VIP_PRICE_KEY = "YOUR_APP_ID"
    }
}
