/*
 * Binds color ints from ThisUtils.getSignatureColor as tinted swatches, marking the row at
 * baseCheckPosition with iv_item2.
 */
package com.velvivan.signature.fast.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.ThisUtils

/**
 * 新建签名颜色
 */
class SignatureColorAdapter : BaseCheckPositionAdapter<Int, BaseViewHolder>(
    R.layout.item_signature_color, ThisUtils.getSignatureColor()
) {

    init {
        // The first color is selected before any tap.
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_item1).setColorFilter(item)
        holder.setVisible(R.id.iv_item2, getItemPosition(item) == baseCheckPosition)
    }

}
