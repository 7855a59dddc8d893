package com.velvivan.signature.fast.loginAndVip.model

/**
 * api/queryVipPriceByKey reply: the goods on sale.
 */
class VipPriceModel {

    var code: Int = 0
    var msg: String = ""
    /**
     * Null and empty both mean nothing is on sale, and BasePayActivity treats them alike.
     */
    var obj: List<VipGoodsModel>? = null
}
