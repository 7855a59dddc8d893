/*
 * Shows a modal tip dialog at 80% of the screen width with a buy button and a close text. Each tap
 * forwards to the optional listener and then dismisses. Touching outside and pressing back are
 * both disabled, so those two controls are the only way out.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velvivan.signature.fast.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class VipTipsNoCouponDialog(context: Context, private var mListener: VipTipListener?) : Dialog(context, R.style.CustomDialog) {

    companion object {
        /**
         * 应用内基础提示弹窗
         */
        fun showVipDialog(context: Context, listener: VipTipListener?) {
            VipTipsNoCouponDialog(context, listener).show()
        }
    }

    /**
     * doBuy has an empty default, so an implementer that only overrides doClose gets a plain
     * dismiss on buy.
     */
    interface VipTipListener {
        fun doClose()
        fun doBuy() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_tips1)
        setWidth()
        setCanceledOnTouchOutside(false)  //点击外部不可取消
        setCancelable(false) //设置是否可以点击返回键取消
        initEvent()
        initview()
    }

    /**
     * Reads the display size and sets only the width. For example, a 1080-pixel-wide screen gives
     * 1080 * 0.8 = 864, and the height stays as the style sets it.
     */
    private fun setWidth() {
        val window = window
        val d: Display? = window?.windowManager?.defaultDisplay // 获取屏幕宽、高用
        val p: WindowManager.LayoutParams? = window?.attributes // 获取对话框当前的参数值
        val size = Point()
        d?.getSize(size)
        p?.width = (size.x * 0.8).toInt() // 宽度设置为屏幕的0.8
        window?.attributes = p
    }

    private fun initEvent() {
        // The listener runs before dismiss. With a null listener, the tap only dismisses.
        findViewById<QMUIAlphaImageButton>(R.id.ivBuy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mListener?.doBuy()
                dismiss()
            }
        })

        findViewById<TextView>(R.id.tvClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mListener?.doClose()
                dismiss()
            }
        })
    }

    private fun initview() {

    }


}
