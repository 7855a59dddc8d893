/*
 * Wraps a code and message around a PolicyInfoObjModel that is created empty up front, so toString
 * can print it.
 */
package com.velvivan.signature.fast.loginAndVip.model

class PolicyInfoModel {

    var code: Int = 0
    var msg: String = ""
    var obj: PolicyInfoObjModel = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }


}
