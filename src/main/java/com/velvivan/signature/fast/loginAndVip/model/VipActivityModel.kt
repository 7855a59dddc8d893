/*
 * Reply carrying coupons and activity settings; both stay null when the reply lacks them.
 */
package com.velvivan.signature.fast.loginAndVip.model

class VipActivityModel {

    var code: Int = 0
    var msg: String = ""
    var couponList: List<CouponModel>? = null
    var obj: ActivityConfigModel? = null
}
