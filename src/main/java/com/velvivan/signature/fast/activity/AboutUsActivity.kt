/*
 * Sets up the about screen: the top bar's back button calls onBackPressed, the version label gets
 * a fixed string, and the customer-service text and hours appear only when LoginConfig.ShowQQ is
 * true.
 */
package com.velvivan.signature.fast.activity

import android.annotation.SuppressLint
import android.view.View
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.base.BaseActivity
import com.velvivan.signature.fast.loginAndVip.LoginConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        tv_app_version.text = "V2.2.2"
        if (LoginConfig.ShowQQ) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: ${LoginConfig.ServiceQQ}"
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            // GONE rather than INVISIBLE, so the hidden service views take no space in the layout.
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE

        }
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_about_us
    }

}
