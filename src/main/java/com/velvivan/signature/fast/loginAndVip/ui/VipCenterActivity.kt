/*
 * Runs the membership purchase screen: a horizontal list of plans, an optional timed sale with
 * banner and countdowns, a coupon row, the price text and a pay button gated by an agreement
 * toggle. Data comes in through the overridden callbacks onNetSuccess, onNetSuccessNoData and
 * onUpdateCurrentCoupon, which fill the list, show or hide the sale views and restyle the prices.
 * A plan click updates mCurVipModel and then calls updateCurrentCoupon. Most shared state
 * (mCurVipModel, mCurrentCouponModel, isHasCoupon, selectPrice) lives in fields not declared here,
 * and several methods read it. Two CountDownTimerView instances are cancelled in onDestroy, and
 * show sends users who are not logged in to the login screen instead.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.ad.AdConfig
import com.velvivan.signature.fast.ad.AdManager
import com.velvivan.signature.fast.adapter.VipConfigAdapter
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.CouponModel
import com.velvivan.signature.fast.loginAndVip.model.VipGoodsModel
import com.velvivan.signature.fast.util.NoShakeBtnUtil
import com.velvivan.signature.fast.util.SpanUtils
import com.velvivan.signature.fast.view.BuyTipDialog
import com.velvivan.signature.fast.view.countdowntime.CountDownTimerView
import com.velvivan.signature.fast.view.countdowntime.OnCountDownTimerListener
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity

class VipCenterActivity : BaseVipActivity() {
    private lateinit var mVipConfigAdapter: VipConfigAdapter
    /**
     * Set to true only after doOpenVip passes all its checks, and stays true for the activity's
     * life; doOnBackPressed reads it to pick which dialog to show.
     */
    private var isHasClickPay = false

    override fun getView(): View? {return topBar}

    override fun getContentViewId() = R.layout.activity_vip_center

    override fun initViewData() {
        super.initViewData()
        topBar.setTitle("会员中心")
        // The arrow goes through doOnBackPressed, the same override that decides on the retention
        // dialogs, so it does not simply finish the screen.
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener {
            doOnBackPressed()
        }
        topBar.updateBottomSeparatorColor(Color.TRANSPARENT)
        initAdapter()
        setProtocolStyle()
    }

    private fun initAdapter(){
        mVipConfigAdapter = VipConfigAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.HORIZONTAL
        rvVipConfig.layoutManager = manager
        rvVipConfig.adapter = mVipConfigAdapter
        // The check mark is moved first, then mCurVipModel is replaced, so updateCurrentCoupon at
        // the end already sees the newly picked plan; missing prices fall back to an empty string.
        mVipConfigAdapter.setOnItemClickListener { _, _, position ->
            mVipConfigAdapter.updateCheckPosition(position)
            mCurVipModel =  mVipConfigAdapter.getItem(position) as VipGoodsModel?
            tvTotalPrice.text = setPriceStyle(mCurVipModel?.productPrice?:"")
            setOriginPriceStyle(mCurVipModel?.productOriginalPrice?:"")
            updateCurrentCoupon()
        }
    }

    override fun onNetSuccess(redId: Int) {
        when(redId){
            10001 -> {
                // A non-positive sale duration hides the banner and countdown; for example,
                // downTimeMills 0 calls setActivityDataVisible() with its default false.
                if(mActivityConfigModel.downTimeMills <= 0){
                    setActivityDataVisible()
                }else{
                    setActivityDataVisible(true)
                    val totalTime: Long = getRemainderTime(mActivityConfigModel.downTimeMills,1)
                    // Defaults to 0 when there is no current coupon, and startCouponCountDownTime
                    // returns at once for 0, so no coupon timer starts in that case.
                    val couponTotalTime = mCurrentCouponModel?.downTimeMills?:0
                    startActivityCountDownTime(totalTime,downTimeView)
                    startCouponCountDownTime(couponTotalTime,downTimeViewTip)
                    Glide.with(this).load(mActivityConfigModel.saleBanner).error(R.mipmap.bg_banner1).placeholder(R.mipmap.bg_banner1).into(ivVipBanner)
                    Glide.with(this).load(mActivityConfigModel.backgroundUrl).error(R.mipmap.bg_vip_center).placeholder(R.mipmap.bg_vip_center).into(ivTopBackground)
                    // The image goes into the background of viewCountDown rather than into an
                    // ImageView, so a bitmap target wraps it in a BitmapDrawable by hand.
                    Glide.with(mContext).asBitmap().placeholder(R.mipmap.bg_red_solid).load(mActivityConfigModel.imageUrl).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            viewCountDown.background = BitmapDrawable(resources, resource)
                        }
                    })
                    tvActivityTitle.text = "${mActivityConfigModel.activeName}："
                    setOriginPriceStyle(mCurVipModel?.productOriginalPrice?:"")
                }
            }
            // After the list is set, each item whose isSelect is 1 is passed to
            // updateCheckPosition in list order.
            10002 -> {
                mVipConfigAdapter.setList(mVipConfigList)
                for ((index, value) in mVipConfigList.withIndex()) {
                    if(value.isSelect == 1){
                        mVipConfigAdapter.updateCheckPosition(index)
                    }
                }
                // Run after the list is filled so the struck-through original price or coupon line
                // matches the current plan.
                setOriginPriceStyle(mCurVipModel?.productOriginalPrice?:"")
            }
        }
    }

    /**
     * Only request id 10001 is handled; it hides the sale views, the same as a non-positive sale
     * duration.
     */
    override fun onNetSuccessNoData(redId: Int) {
        when(redId){
            10001 -> {
                setActivityDataVisible()
            }
        }
    }

    /**
     * Three cases: a null coupon hides the row and shows the plain price; a coupon with a positive
     * couponStartTime shows the discount, the reduced price and a countdown; any other coupon
     * shows an offer. The tag set here is read by vipBtnClick, where 1 blocks taps and 0 starts
     * the ad flow.
     */
    override fun onUpdateCurrentCoupon(coupon: CouponModel?) {
        if(coupon == null){
            viewCoupon.visibility = View.GONE
            tvCouponDesc.text = "${mCurVipModel?.accName}暂无优惠券"
            tvCouponDesc.tag = 1
            setCouponOverdue()
        }else{
            if(coupon.couponStartTime > 0){
                viewCoupon.visibility = View.VISIBLE
                tvCouponDesc.text = "${coupon.vipValueByValue}优惠券立减${coupon.price}"
                tvCouponDesc.tag = 1
                // this.selectPrice is needed because the local val has the same name.
                val selectPrice = getCurrentPrice(this.selectPrice ?: "")
                tvTotalPrice.text = setPriceStyle(selectPrice)
                viewTimeTip.visibility = View.VISIBLE
                startCouponCountDownTime(mCurrentCouponModel?.downTimeMills?:0,downTimeViewTip)
                // retContent is shown only when a plan is selected; otherwise a fixed countdown
                // label is used.
                if(mCurVipModel != null && !TextUtils.isEmpty(coupon.retContent)){
                    tvCouponTimeTip.text = coupon.retContent.toString()
                }else{
                    tvCouponTimeTip.text = "距离优惠结束仅剩"
                }
            }else{
                viewCoupon.visibility = View.VISIBLE
                // When this AdConfig check is true, the ad offer is replaced by the no-coupon text
                // and tag 1, so tapping the row does nothing.
                if(AdConfig.isHuawei()){
                    tvCouponDesc.text = "${mCurVipModel?.accName}暂无优惠券"
                    tvCouponDesc.tag = 1
                }else{
                    tvCouponDesc.text = "看广告领优惠劵，最高享0元购"
                    tvCouponDesc.tag = 0
                }
                setCouponOverdue()
            }
        }
        // Run last because its result depends on mCurrentCouponModel and isHasCoupon as well as on
        // the plan's original price.
        setOriginPriceStyle(mCurVipModel?.productOriginalPrice?:"")
    }

    override fun getPageType(): Int {return PageTypeEnum.PAGE_TYPE_VIP.type}

    /** 设置优惠卷过期*/
    private fun setCouponOverdue(){
        // Shows the undiscounted selectPrice, hides the coupon countdown row and stops its timer.
        val selectPrice = this.selectPrice
        tvTotalPrice.text = setPriceStyle(selectPrice.toString())
        viewTimeTip.visibility = View.GONE
        downTimeViewTip.cancelDownTimer()
    }

    /** 设置商品原价样式*/
    private fun setOriginPriceStyle(originPrice: String){
        // The same TextView switches between two styles, so each branch has to set the color and
        // strike flag explicitly. Coupon mode clears the strike bit with and/inv(). Original-price
        // mode sets it with or; for example, "198" with no coupon becomes a gray, struck-through
        // "原价¥198". An empty price hides the view.
        if(mCurrentCouponModel!= null && isHasCoupon){
            tvOriginPrice.text = "优惠券：${mCurrentCouponModel?.retContent}"
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.red_FF4A4B))
            tvOriginPrice.paintFlags = (tvOriginPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            tvOriginPrice.visibility = View.VISIBLE
        }else{
            if(!TextUtils.isEmpty(originPrice)){
                tvOriginPrice.text = "原价¥$originPrice"
                tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.gray_95))
                tvOriginPrice.paintFlags = (tvOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                tvOriginPrice.visibility = View.VISIBLE
            }else{
                tvOriginPrice.visibility = View.GONE
            }
        }
    }

    /**
     * 配置活动倒计时器
     * @param millisecond 时间 单位ms
     * @param timeView 倒计时view
     */
    private fun startActivityCountDownTime(millisecond: Long, timeView: CountDownTimerView){
        // The countdown on R.id.downTimeView is cancelled before the new time is set, so a
        // repeated call restarts the countdown on that view. When it finishes, all coupons are
        // deleted and the data is reloaded.
        val couponTimeView = findViewById<CountDownTimerView>(R.id.downTimeView)
        couponTimeView.cancelDownTimer()
        timeView.setDownTime(millisecond)
        timeView.setDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                deleteAllCoupon()
                refreshData()
            }
        })
        timeView.startDownTimer()
    }

    /**
     * 配置优惠卷倒计时器
     * @param totalDownTimeMillisecond 优惠券倒计时
     * @param timeView 倒计时view
     */
    private fun startCouponCountDownTime(totalDownTimeMillisecond: Long, timeView: CountDownTimerView){
        // The parameter only serves as a gate; the running time is computed from
        // mCurrentCouponModel. For example, 5000 ms with a couponStartTime of 0 returns without
        // starting anything.
        if(totalDownTimeMillisecond <= 0 || !isHasCoupon || (mCurrentCouponModel?.couponStartTime ?: 0L) <= 0){
            return
        }
        val countDownTimerView = findViewById<CountDownTimerView>(R.id.downTimeViewTip)
        countDownTimerView.cancelDownTimer()
        timeView.setDownTime(getRemainderTime(mCurrentCouponModel?.downTimeMills ?: 0L,2,mCurrentCouponModel?.couponStartTime?:0L))
        timeView.setDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                // When it finishes, only the current coupon is removed, unlike the sale countdown,
                // which deletes all coupons and reloads.
                deleteCurrentCoupon()
            }
        })
        timeView.startDownTimer()
    }

    /**
     * 是否显示活动数据
     * @param isVisible true:显示  false:不显示（默认）
     */
    private fun setActivityDataVisible(isVisible: Boolean= false){
        viewCountDown.visibility = if(isVisible) View.VISIBLE else View.GONE
        ivVipBanner.visibility = if(isVisible) View.VISIBLE else View.GONE
        // Hiding the sale also hides the coupon time tip, but showing it leaves viewTimeTip to the
        // coupon logic.
        if(!isVisible){
            viewTimeTip.visibility = View.GONE
        }
    }

    fun vipBtnClick(view: View){
        // Dispatch works by comparing the clicked view against the synthetic view references; a
        // view that matches none of them does nothing.
        when(view){
            openVip -> {
                doOpenVip(selectPrice)
            }
            ivVipBanner -> {
                // The banner acts only when activeType is 3, and then buys the first plan at that
                // plan's productPrice instead of the selected one.
                if(mActivityConfigModel.activeType != 3){ return }
                if(mVipConfigList.isEmpty() || mVipConfigList.size <= 0){
                    showNormalTip(topBar,"会员数据加载失败")
                    return
                }
                val sendData: VipGoodsModel = mVipConfigList[0]
                doOpenVip(mVipConfigList[0].productPrice,sendData)
            }
            buyNow -> {
                PrivacyActivity.showRule(this, PrivacyActivity.VIPRULE)
            }
            viewCoupon -> {
                if(NoShakeBtnUtil.isFastDoubleClick()) { return }
                // Tag 1 is set for the no-coupon and active-coupon states, so only the tag-0 offer
                // reaches the ad flow.
                if(tvCouponDesc.tag == 1){ return }
                AdManager.getInstance().setActivity(mActivity).viewingAdReceiveCoupons {
                    // A callback value of 1 means no ad was available and the coupon was issued
                    // anyway; either way, updateCouponStatus refreshes the coupon state.
                    if(it == 1){
                        showSuccessTip(topBar,"暂无广告可观看，优惠券已发放")
                    }else{
                        showSuccessTip(topBar,"优惠券已领取")
                    }
                    updateCouponStatus()
                }
            }
        }
    }

    /** 开通会员*/
    private fun doOpenVip(price: String?,vipGoodsModel: VipGoodsModel? = mCurVipModel){
        // Checks run in this order: double-tap guard, already a member, a payment method is
        // chosen, the price is not empty. The default model is evaluated at call time, so it is
        // whatever mCurVipModel holds then.
        if(NoShakeBtnUtil.isFastDoubleClick()) { return }
        if (UserManager.getInstance().isVip) {
            showNormalTip(topBar,"您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showNormalTip(topBar,"请选择支付方式")
            return
        }
        if(price.isNullOrEmpty()){
            showErrorToast("会员数据加载失败")
            return
        }
        isHasClickPay = true
        // buyNow.isSelected holds the agreement state toggled by the first span in
        // setProtocolStyle. If it is not set, the dialog's doBuy sets it and then pays, so later
        // purchases skip the dialog.
        if(buyNow.isSelected){//已经点击同意
            // The second argument is true only when rbWechat is checked; after the earlier check,
            // false means rbAlipay was chosen.
            doPay(price,rbWechat.isChecked,vipGoodsModel)
        }else{
            BuyTipDialog.showDialog(mContext,isAutoRenew,object :BuyTipDialog.TipListener{
                override fun doBuy() {
                    buyNow.isSelected = true
                    doPay(price,rbWechat.isChecked,vipGoodsModel)
                }
            })
        }
    }

    override fun doOnBackPressed() {
        // Members leave directly. A non-member who reached the payment step and whose plan has a
        // non-empty zPrice gets the retention screen and stays here. Everyone else gets a dialog
        // that leaves only when closed.
        if(!UserManager.getInstance().isVip){
            if(isHasClickPay && mCurVipModel != null && !TextUtils.isEmpty(mCurVipModel?.zPrice)){
                VipRetentionDialogActivity.show(mContext,mCurVipModel)
                return
            }
            VipTipsNoCouponDialog.showVipDialog(mContext,object : VipTipsNoCouponDialog.VipTipListener{
                override fun doClose() {
                    // The qualified super is needed inside the anonymous listener to reach the
                    // base implementation; calling this override again would reopen the dialog
                    // instead of leaving.
                    super@VipCenterActivity.doOnBackPressed()
                }
            })
        }else{
            super.doOnBackPressed()
        }
    }

    private fun setProtocolStyle(){
        val spanBuilder1 = SpanUtils()
        spanBuilder1.append("我已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    buyNow.isSelected = !buyNow.isSelected
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.gray_95)
                }
            })
            .append("《购买协议》")
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.pink_FF938E))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.showRule(mContext, PrivacyActivity.VIPRULE)
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.pink_FF938E)
                    ds.isUnderlineText = false
                }
            })
        buyNow.text = spanBuilder1.create()
        // ClickableSpan taps only fire with LinkMovementMethod set, and the transparent highlight
        // hides the tap flash.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        // Both countdowns are stopped before super.onDestroy; the ?. handles a null result from
        // findViewById.
        findViewById<CountDownTimerView>(R.id.downTimeView)?.cancelDownTimer()
        findViewById<CountDownTimerView>(R.id.downTimeViewTip)?.cancelDownTimer()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun show(context: Context){
            // Users who are not logged in are sent to the login screen, and this screen is not
            // started.
            if(UserManager.getInstance().isLogin){
                context.startActivity<VipCenterActivity>()
            }else{
                LoginIndexActivity.show(context,true)
            }
        }
        @JvmStatic
        fun getIntent(context: Context): Intent {
            // Unlike show, this builds the intent without any login check.
            return Intent(context, VipCenterActivity::class.java)
        }
    }
}
