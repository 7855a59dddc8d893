/*
 * Stores a signature's page size, scaled size and file path as a LitePal record. Every number
 * starts at zero.
 */
package com.velvivan.signature.fast.entity

import org.litepal.crud.LitePalSupport

/**
 * 保存签名数据
 */
class PdfSignModel : LitePalSupport() {

    var id: Long = 0
    var pageWidth: Int = 0
    var pageHeight: Int = 0
    var scaleWidth: Int = 0
    var scaleHeight: Int = 0
    var path: String = ""
}
