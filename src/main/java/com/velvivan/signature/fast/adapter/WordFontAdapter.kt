package com.velvivan.signature.fast.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.ThisUtils

/** 文档字体 */
class WordFontAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_edit_word_font, ThisUtils.getWordFont()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // The same string is both shown and used to find the row's position.
        holder.setText(R.id.tv_item, item)
        // Only the selected font shows the check mark; the first one (the page's default) at start.
        holder.setVisible(R.id.iv_item, baseCheckPosition == getItemPosition(item))
    }
}
