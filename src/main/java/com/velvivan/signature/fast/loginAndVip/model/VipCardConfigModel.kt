/*
 * Reply whose obj starts as an empty config rather than null.
 */
package com.velvivan.signature.fast.loginAndVip.model

class VipCardConfigModel {

    var code: Int = 0
    var msg: String = ""
    var obj: VipCardConfigObjModel = VipCardConfigObjModel()
}
