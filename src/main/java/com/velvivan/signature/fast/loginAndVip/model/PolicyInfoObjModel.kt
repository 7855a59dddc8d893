/*
 * Holds a policy page id and URL, but toString prints only the URL.
 */
package com.velvivan.signature.fast.loginAndVip.model

class PolicyInfoObjModel {

    var id: Int = 0
    var pageUrl: String = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }

}
