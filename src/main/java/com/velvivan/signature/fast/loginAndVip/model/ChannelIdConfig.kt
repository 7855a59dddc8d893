/*
 * Maps the channel name, read from a string resource, to its numeric channel id through a fixed
 * table.
 */
package com.velvivan.signature.fast.loginAndVip.model

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R

/**
 * 渠道名称与渠道id的对应关系
 */
object ChannelIdConfig {

    private val values: HashMap<String?, Int?> = hashMapOf(
            "huawei" to 8,
            "vivo" to 9,
            "xiaomi" to 11,
            "oppo" to 12,
            "tecent" to 13,
            "wandoujia" to 14,
            "three" to 15,
            "baidu" to 16,
            "meizu" to 17
    )

    @JvmStatic
    fun getValue(): Int? {
        // Yields null when the resource text matches none of the nine keys, because the lookup is
        // exact and case-sensitive.
        return values[App.getContext().getString(R.string.channel)]
    }
}
