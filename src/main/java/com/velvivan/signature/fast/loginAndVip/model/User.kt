package com.velvivan.signature.fast.loginAndVip.model

/**
 * Signed-in user as the backend returns it; loginType "1".."6", isVip 0 = not a member.
 */
class User {

    var id: String = ""
    var username: String = ""
    var nickName: String = ""
    var password: String = ""
    var loginType: String = ""
    var vipType: String = ""
    var vipDay: String = ""
    /**
     * An Int, not a Boolean: UserManager.isVip treats any non-zero value as a member.
     */
    var isVip: Int = 0
}
