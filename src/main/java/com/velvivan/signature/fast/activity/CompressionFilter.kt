/*
 * Lets Luban compress every non-empty image path except GIF files, which it skips.
 */
package com.velvivan.signature.fast.activity

import android.text.TextUtils

import top.zibin.luban.CompressionPredicate

internal object CompressionFilter : CompressionPredicate {
    override fun apply(path: String?): Boolean {
        return !(TextUtils.isEmpty(path) || path?.toLowerCase()!!.endsWith(".gif"))
    }
}
