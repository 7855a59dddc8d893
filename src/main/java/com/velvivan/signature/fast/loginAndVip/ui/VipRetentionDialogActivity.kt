/*
 * Shows a full-screen retention offer for one VIP plan passed in the intent, with a one-minute
 * countdown. initViewData wires the plan list, the agreement text, the countdown and the
 * payment-method listener. The list's default pick and its clicks set the shared mCurVipModel and
 * the button label, which doOpenVip later reads. Once the user has changed the payment method or
 * made a pay attempt that passes the checks, each countdown expiry restarts the timer; otherwise
 * expiry closes the screen. The close button, doOnBackPressed and timer expiry all go through
 * closeDialog, which stops the timer, posts an event and finishes with a slide-down animation.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.PrivacyActivity
import com.velvivan.signature.fast.adapter.VipRetentionVipAdapter
import com.velvivan.signature.fast.entity.event.EventBusBean
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.VipGoodsModel
import com.velvivan.signature.fast.util.NoShakeBtnUtil
import com.velvivan.signature.fast.util.SpanUtils
import com.velvivan.signature.fast.view.BuyTipDialog
import com.velvivan.signature.fast.view.CustomRadioGroup
import com.velvivan.signature.fast.view.countdowntime.CountDownTimerView
import com.velvivan.signature.fast.view.countdowntime.OnCountDownTimerListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 *  会员挽留弹窗
 */
class VipRetentionDialogActivity : BasePayActivity() {
    /**
     * show passes the model as an intent extra under PARAM_VIP_MODEL. If it is null, the type
     * check in initViewData fails and no plan list is built.
     */
    companion object {
        const val PARAM_VIP_MODEL = "param_vip_model"

        @JvmStatic
        fun show(context: Context, vipGoodsModel: VipGoodsModel?) {
            context.startActivity<VipRetentionDialogActivity>(
                PARAM_VIP_MODEL to vipGoodsModel
            )
        }
    }

    /**
     * Set by any payment-method change or by a pay attempt that passes the checks, and never
     * reset. Once it is true, the countdown keeps restarting instead of closing the screen.
     */
    private var isHasPay = false
    /**
     * 60 * 1000 ms = 60,000 ms, so each countdown cycle lasts one minute.
     */
    private val countDownTime = 60 * 1000L //倒计时
    override fun getView(): View {
        return findViewById<ConstraintLayout>(R.id.topBar)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_retention_dialog//弹窗
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This slide-in pairs with the slide-out in finish, so the screen enters and leaves from
        // the bottom.
        overridePendingTransition(R.anim.down_in, R.anim.down_silent)
    }

    override fun initViewData() {
        // The window is stretched to match the screen in both directions so the dialog-style
        // layout covers it fully.
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT//宽
        params.height = WindowManager.LayoutParams.MATCH_PARENT//高
        window.attributes = params
        val vipGoodsModel = intent.getSerializableExtra(PARAM_VIP_MODEL)
        // The is-check rejects both a missing extra and one of another type. In either case no
        // adapter is set and the buy button keeps its layout text.
        if (vipGoodsModel is VipGoodsModel) {
            initAdapter(arrayListOf(vipGoodsModel))
        }
        setProtocolStyle()
        startCountDownTime()
        // Any change of selection counts, even without a purchase attempt, and it keeps the
        // countdown looping.
        findViewById<CustomRadioGroup>(R.id.rgPayWay).setOnCheckedChangeListener(object : CustomRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: CustomRadioGroup, checkedId: Int) {
                isHasPay = true
            }
        })
    }

    /**
     * Selects item 0 by default so the button shows a price before any tap. A tap moves the check
     * mark, replaces mCurVipModel and rebuilds the label.
     */
    private fun initAdapter(listVip: List<VipGoodsModel>?) {
        findViewById<RecyclerView>(R.id.rvVipConfig).layoutManager = LinearLayoutManager(mContext)
        val mAdapter = VipRetentionVipAdapter()
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mAdapter
        mAdapter.setList(listVip)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.updateCheckPosition(position)
            mCurVipModel = mAdapter.getItem(position)
            // For example, zPrice "18" and accName "月卡" give the label "立即18元购买月卡".
            findViewById<QMUIAlphaTextView>(R.id.openVip).text = "立即${mCurVipModel?.zPrice}元购买${mCurVipModel?.accName}"
        }
        mCurVipModel = mAdapter.getItem(0)
        findViewById<QMUIAlphaTextView>(R.id.openVip).text = "立即${mCurVipModel?.zPrice}元购买${mCurVipModel?.accName}"
    }

    override fun getPageType() = PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.getType()

    /**
     * 倒计时结束时：已选择过支付方式则重新计时，否则关闭弹窗
     */
    private fun startCountDownTime() {
        // Each call sets a fresh 60-second span and a new listener. onFinish calls this method
        // again to loop.
        findViewById<CountDownTimerView>(R.id.downTimeView).setDownTime(countDownTime)
        findViewById<CountDownTimerView>(R.id.downTimeView).setDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                if (isHasPay) {//点击了支付方式就定时触发
                    startCountDownTime()
                } else {
                    closeDialog()
                }
            }
        })
        findViewById<CountDownTimerView>(R.id.downTimeView).startDownTimer()
    }

    fun vipBtnClick(view: View) {
        when (view) {
            // Compares the clicked view against the views found by id, so only openVip and ivClose
            // react.
            findViewById<QMUIAlphaTextView>(R.id.openVip) -> {
                // A missing plan or price passes an empty string, which doOpenVip rejects with an
                // error toast.
                doOpenVip(mCurVipModel?.zPrice ?: "")
            }
            findViewById<ImageView>(R.id.ivClose) -> {
                doOnBackPressed()
            }
        }
    }


    override fun doOnBackPressed() {
        closeDialog()
    }

    override fun onNetSuccess(redId: Int) {
    }

    private fun closeDialog() {
        // Stops the timer so its onFinish cannot call closeDialog again after the screen is
        // finishing.
        findViewById<CountDownTimerView>(R.id.downTimeView).cancelDownTimer()
        EventBus.getDefault().post(EventBusBean(10000))

        finish()
    }


    /**
     * Checks run in order: double-tap guard, existing VIP, chosen payment method, non-empty price.
     * Each failure returns early, and only the first three show no payment UI.
     */
    private fun doOpenVip(price: String, vipGoodsModel: VipGoodsModel? = mCurVipModel as VipGoodsModel?) {
        if (NoShakeBtnUtil.isFastDoubleClick()) {
            return
        }
        if (UserManager.getInstance().isVip()) {
            showNormalToast("您已经是会员了")
            return
        }
        // One of the two radio buttons must be checked. rbWechat being checked decides isWeChat
        // for doPay.
        if (!findViewById<RadioButton>(R.id.rbAlipay).isChecked && !findViewById<RadioButton>(R.id.rbWechat).isChecked) {
            showNormalToast("请选择支付方式")
            return
        }

        if (price.isEmpty()) {
            showErrorToast("会员数据加载失败")
            return
        }
        isHasPay=true
        // The selected state of buyNow records agreement acceptance, toggled by tapping its first
        // text span.
        if (findViewById<TextView>(R.id.buyNow).isSelected) {
            doPay(
                price,
                isWeChat = findViewById<RadioButton>(R.id.rbWechat).isChecked,
                vipGoodsModel = vipGoodsModel
            )
        } else {
            // Without acceptance, BuyTipDialog asks first. Its doBuy marks the agreement accepted,
            // so a later attempt pays directly.
            BuyTipDialog.showDialog(mContext, isAutoRenew, object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    findViewById<TextView>(R.id.buyNow).isSelected = true
                    doPay(
                        price,
                        isWeChat = findViewById<RadioButton>(R.id.rbWechat).isChecked,
                        vipGoodsModel = vipGoodsModel
                    )
                }
            })
        }
    }

    /**
     * Builds two spans in buyNow. The grey lead-in toggles acceptance, and the pink title opens
     * the rules page without an underline.
     */
    private fun setProtocolStyle() {
        val builder = SpanUtils()
        builder.append("我已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Flips acceptance each tap. doOpenVip reads this state to decide whether to
                    // skip the confirmation dialog.
                    findViewById<TextView>(R.id.buyNow).isSelected = !findViewById<TextView>(R.id.buyNow).isSelected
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
                    //去除下划线
                    ds.isUnderlineText = false
                }
            })

        findViewById<TextView>(R.id.buyNow).text = builder.create()
        //设置该句后点击事件才生效
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = Color.TRANSPARENT //背景点击效果去除
    }

    /**
     * The exit animation runs after super.finish so it replaces the default close transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.down_silent, R.anim.down_out)
    }
}
