/*
 * Binds signature images loaded with Glide from each item string, with the first row always drawn
 * as a fixed add icon.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/** 签名图片，首项为添加按钮 */
class WordSignAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_edit_word_sign) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val checkPosition = getItemPosition(item)
        val iv: ImageView = holder.getView(R.id.iv_item)
        // Position 0 shows the add icon whatever its string holds.
        if (checkPosition == 0) {
            // A load still pending from the row this view showed before must not replace the icon.
            Glide.with(context).clear(iv)
            iv.scaleType = ImageView.ScaleType.FIT_XY
            // A transparent background removes the frame that a recycled view may carry from an
            // image row.
            iv.setBackgroundColor(Color.TRANSPARENT)
            iv.setImageResource(R.mipmap.ic_edit_word_sign_add)
        } else {
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setBackgroundResource(R.mipmap.ic_edit_word_sign_bg)
            // Glide takes the item string as the image source, such as a path or URL.
            Glide.with(context).load(item).into(iv)
        }
    }

}
