/*
 * Stores a coupon as a LitePal record: countdown in minutes, price, claim link, name, vip type and
 * claim time, with derived values computed on read.
 */
package com.velvivan.signature.fast.loginAndVip.model

import com.velvivan.signature.fast.loginAndVip.VipConfig

import org.litepal.crud.LitePalSupport

class CouponModel : LitePalSupport() {


    var id: Long = 0

    /**
     * 倒计时时间  单位分钟
     */
    var cDown: Long = 0

    var price: String = ""

    /**
     * 优惠券领取链接
     */
    var retUrl: String = ""

    /**
     * 优惠券名称
     */
    var retContent: String = ""

    /**
     * 会员类型
     */
    var vipType: String = ""

    /**
     * 优惠券领取时间
     */
    var couponStartTime: Long = 0

    val downTimeMills: Long get() {
        // Converts minutes to milliseconds, so a cDown of 5 gives 300,000; nothing is stored.
        return cDown * 60 * 1000
    }

    val vipValueByValue: String get() {
        // Recomputed on every read through VipConfig.
        return VipConfig.getVipLableByValue(vipType)
    }

}
