/*
 * Holds a reply with a numeric code and three text fields, defaulting to zero or empty.
 */
package com.velvivan.signature.fast.loginAndVip.model

class CodeLoginModel {

    var code: Int = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
