/*
 * Holds one nullable image URL that stays null until it is assigned.
 */
package com.velvivan.signature.fast.loginAndVip.model

class VipCardConfigObjModel {


    var imageUrl: String? = null
}
