/*
 * Holds a message, token and mobile number, plus a prefetch flag that starts false.
 */
package com.velvivan.signature.fast.loginAndVip.model

class MobileLoginModel {


    var msg: String = ""
    var token: String = ""
    var mobile: String = ""
    var isPrefetchResult: Boolean = false
}
