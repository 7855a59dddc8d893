/*
 * Offers fixed line spacing multipliers from 1.0 to 3.0 and ticks the checked one.
 */
package com.velvivan.signature.fast.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/** 文字行间距 */
class WordRowSpacingAdapter : BaseCheckPositionAdapter<Double, BaseViewHolder>(R.layout.item_edit_word_spacing, arrayListOf(1.0, 1.2, 1.4, 1.6, 1.8, 2.00, 3.00)) {

    init {
        // -1 matches no position, so no tick shows until a value is chosen.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: Double) {
        // The doubles print as 2.0 and 3.0, not 2.00.
        holder.setText(R.id.tv_item, item.toString())
        holder.setVisible(R.id.iv_item, baseCheckPosition == getItemPosition(item))
    }
}
