/*
 * Holds a result code and a phone number, both strings that start empty.
 */
package com.velvivan.signature.fast.loginAndVip.model

class MobileLoginCheckDataModel {


    var resultCode: String = ""
    var phone: String = ""
}
