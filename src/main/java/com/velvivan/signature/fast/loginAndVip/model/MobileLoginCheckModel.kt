/*
 * Reply with a code, a message and a data object that starts empty rather than null.
 */
package com.velvivan.signature.fast.loginAndVip.model

class MobileLoginCheckModel {

    var code: Int = 0
    var msg: String = ""
    var data: MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
