/*
 * Keeps the VIP page's coupons in step between the server and a local LitePal table keyed by
 * vipType, and tells the subclass which coupon applies to the chosen product. initViewData reads
 * the saved coupon flag and activity start time from preferences, loads the local coupons, clears
 * the table when no coupon is held, then calls queryActivityConfig. On a 200 reply that query
 * stores the activity model, merges the coupons while keeping local start times, picks the current
 * coupon and reports success with code 10001. mVipCouponList (the server copy) and
 * mCouponLocalData (the database copy) are shared by every coupon method, and
 * onUpdateCurrentCoupon is the hook subclasses implement to redraw.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.text.TextUtils
import com.velvivan.signature.fast.ad.AdConfig
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.ActivityConfigModel
import com.velvivan.signature.fast.loginAndVip.model.CouponModel
import com.velvivan.signature.fast.loginAndVip.model.VipActivityModel
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

abstract class BaseVipActivity : BasePayActivity() {
    /**
     * Coupons from the last successful query; null until then, and getSelectCoupon returns null
     * while it is.
     */
    private var mVipCouponList: ArrayList<CouponModel>? = null
    /**
     * Snapshot of the CouponModel table, read again after batch writes so it follows the database.
     */
    private var mCouponLocalData: MutableList<CouponModel>? = null
    protected var mCurrentCouponModel: CouponModel? = null
    protected var mVipActivityModel = VipActivityModel()
    protected var mActivityConfigModel = ActivityConfigModel()
    private var mQueryVipPriceByKey: String = "YOUR_APP_ID"
    /**
     * Epoch millis when the activity first counted; 0 means not yet stored.
     */
    private var mActivityStartTime: Long = 0
    override fun initViewData() {
        // Huawei builds always count as holding coupons, whatever the preference says.
        val hasCoupon = mSpUtils.getValue("key_is_has_coupon", false) || AdConfig.isHuawei()
        isHasCoupon = hasCoupon
        mActivityStartTime = mSpUtils.getValue("key_activity_start_time", 0L)!!
        mCouponLocalData = org.litepal.LitePal.findAll(CouponModel::class.java)
        if (!isHasCoupon) {
            // Only the table is cleared; mCouponLocalData still holds the rows read just before.
            org.litepal.LitePal.deleteAll(CouponModel::class.java)
        }//优惠券
        queryActivityConfig()
    }
    protected fun refreshData() {
        queryActivityConfig()
        getVipPriceConfig(false)
    }
    private fun queryActivityConfig() {
        RxHttp.postForm("api/vip/queryActivityConfig")
            .add("key", mQueryVipPriceByKey)
            .add("userId", UserManager.getInstance().userId)
            .add("isNewOld", 1)
            .asClass(VipActivityModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model: VipActivityModel ->
                if (model.code == 200) {
                    mVipActivityModel = model
                    mVipCouponList = model.couponList as ArrayList<CouponModel>?
                    mActivityConfigModel = model.obj ?: ActivityConfigModel()
                    // 更新优惠券
                    if ((mVipCouponList?.size ?: 0) > 0) {
                        if (AdConfig.isHuawei()) {
                            // On Huawei, start times are stamped before the merge below.
                            updateCouponStatus()
                        }
                        initVipCouponList()
                        updateCurrentCoupon()
                    }
                    // 更新活动时间
                    if (mActivityStartTime <= 0 && mActivityConfigModel.isNeedSaveStartTime) {
                        saveActivityStartTime("key_activity_start_time")
                    }
                    onNetSuccess(10001)
                }
            }) { t: Throwable? -> onNetError(10001) }
    }

    //批量插入优惠券
    private fun initVipCouponList() {
        if (isHasCoupon) {
            if (mVipCouponList != null) {
                for (item in mVipCouponList!!) {
                    if (mCouponLocalData != null) {
                        for (model in mCouponLocalData!!) {
                            if (TextUtils.equals(model.vipType, item.vipType)) {
                                // Keeps the local start time for the same vipType so a running
                                // coupon is not restarted; if several local rows match, the last
                                // one wins.
                                item.couponStartTime = model.couponStartTime
                            }
                        }
                    }
                    // Updates the row whose viptype matches, or inserts one if none does.
                    item.saveOrUpdate("viptype=?", item.vipType)
                }
            }
            if (mCouponLocalData != null) {
                for (model in mCouponLocalData!!) {
                    // Deletes local rows whose vipType the server no longer sends; with local {a,
                    // b} and server {b, c}, a is deleted and c was inserted above.
                    var flag = false
                    if (mVipCouponList != null) {
                        for (item in mVipCouponList!!) {
                            if (TextUtils.equals(model.vipType, item.vipType)) {
                                flag = true
                            }
                        }
                    }
                    if (!flag) {
                        model.delete()
                    }
                }
            }
            mCouponLocalData = org.litepal.LitePal.findAll(CouponModel::class.java)
        }
    }

    /**
     * 存储活动开始时间
     */
    private fun saveActivityStartTime(spKey: String) {
        mActivityStartTime = System.currentTimeMillis()
        mSpUtils.putValue(spKey,  mActivityStartTime)
    }

    /**
     * First grant: every server coupon starts now.
     */
    private fun saveCouponStartTime() {
        if (mVipCouponList != null) {
            for (item in mVipCouponList!!) {
                item.couponStartTime = System.currentTimeMillis()
                item.saveOrUpdate("viptype=?", item.vipType)
            }
        }
        mCouponLocalData = org.litepal.LitePal.findAll(CouponModel::class.java)
    }

    private fun retrieveCoupleList() {
        if (mVipCouponList != null) {
            for (item in mVipCouponList!!) {
                // A value under 1000 counts as unset, such as the 0 written when a coupon is
                // deleted, so it restarts at the current time.
                if (item.couponStartTime < 1000) {
                    item.couponStartTime = System.currentTimeMillis()
                    item.saveOrUpdate("viptype=?", item.vipType)
                }
            }
        }
        if (mCouponLocalData != null) {
            for (item in mCouponLocalData!!) {
                if (item.couponStartTime < 1000) {
                    item.couponStartTime = System.currentTimeMillis()
                    item.saveOrUpdate("viptype=?", item.vipType)
                }
            }
        }
    }

    override fun updateCurrentCoupon() {
        super.updateCurrentCoupon()
        // The parent's update runs first, then the coupon for the current product is chosen and
        // passed to the subclass.
        mCurrentCouponModel = getSelectCoupon()
        onUpdateCurrentCoupon(mCurrentCouponModel)
    }

    /**
     * 优惠券更新
     */
    protected fun updateCouponStatus() {
        mSpUtils.putValue("key_is_has_coupon", true)
        // A first grant stamps all server coupons; a repeat grant only restarts those without a
        // start time.
        if (!isHasCoupon) {
            saveCouponStartTime()
        } else {
            retrieveCoupleList()
        }
        isHasCoupon = true
        // The current coupon is recomputed only once a product is chosen.
        if (mCurVipModel != null) {
            updateCurrentCoupon()
        }
    }

    //删除优惠券
    override fun deleteCurrentCoupon() {
        super.deleteCurrentCoupon()
        if (mVipCouponList != null) {
            for (item in mVipCouponList!!) {
                // Matches product key to vipType; the server list changes only in memory, while
                // local rows are saved.
                if (TextUtils.equals(mCurVipModel?.productKey, item.vipType)) {
                    item.couponStartTime = 0
                }
            }
        }
        if (mCouponLocalData != null) {
            for (item in mCouponLocalData!!) {
                if (TextUtils.equals(mCurVipModel?.productKey, item.vipType)) {
                    item.couponStartTime = 0
                    item.saveOrUpdate("viptype=?", item.vipType)
                }
            }
        }
        // Passes the stored coupon as it is; it is not chosen again here.
        onUpdateCurrentCoupon(mCurrentCouponModel)
    }

    protected fun deleteAllCoupon() {
        if (mVipCouponList != null) {
            for (item in mVipCouponList!!) {
                item.couponStartTime = 0
            }
        }
        if (mCouponLocalData != null) {
            for (item in mCouponLocalData!!) {
                item.couponStartTime = 0
                item.saveOrUpdate("viptype=?", item.vipType)
            }
        }
        // Clears the flag in memory and in preferences, so the next initViewData empties the
        // table.
        isHasCoupon = false
        mSpUtils.putValue("key_is_has_coupon", false)
        onUpdateCurrentCoupon(mCurrentCouponModel)
    }

    override fun getSelectCoupon(): CouponModel? {
        if (mVipCouponList == null) return null
        if (mVipCouponList != null) {
            for (item in mVipCouponList!!) {
                if (TextUtils.equals(mCurVipModel?.productKey, item.vipType)) {
                    // Returns the first coupon for the current product whose start time is zero or
                    // more.
                    if (item.couponStartTime >= 0) {
                        return item
                    }
                }
            }
        }
        // With no match, the parent's choice is used.
        return super.getSelectCoupon()
    }

    protected abstract fun onUpdateCurrentCoupon(couponModel: CouponModel?)
    override fun getCurrentCouponModel(): CouponModel? {
        // Set by updateCurrentCoupon; null until that runs.
        return mCurrentCouponModel
    }
}
