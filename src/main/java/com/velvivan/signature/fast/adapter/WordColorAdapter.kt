package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.ThisUtils

/** 文档文字颜色，"#RRGGBB" */
class WordColorAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_edit_word_color, ThisUtils.getWordColor()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Color.parseColor throws IllegalArgumentException on an unknown colour, so every entry of
        // ThisUtils.getWordColor must parse.
        holder.getView<ImageView>(R.id.iv_item1).setColorFilter(Color.parseColor(item))
        // Only the selected colour shows the check mark; the first one (black, the page's default) at start.
        holder.setVisible(R.id.iv_item2, getItemPosition(item) == baseCheckPosition)
    }
}
