package com.velvivan.signature.fast.loginAndVip.model

/**
 * Register/login/password reply: code 200 = ok, 1 = user exists.
 */
class ApiModel {

    var code: Int = 0
    var msg: String = ""
    /**
     * This default stays when the reply leaves obj out.
     */
    var obj: User = User()
}
