/*
 * Binds signature paths into single-image rows where index 0 is an add tile and every later row
 * loads its image with Glide over a background.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/**
 * 整合签名列表适配器
 */
class SignatureSignAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_signature_sign
) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val itemPosition = getItemPosition(item)
        val iv = holder.getView<ImageView>(R.id.iv_item)
        // Scale type and background are reset in each branch, since a recycled holder keeps the
        // settings of the row it showed before.
        if (itemPosition == 0) {
            iv.scaleType = ImageView.ScaleType.FIT_XY
            iv.setBackgroundColor(Color.TRANSPARENT)
            iv.setImageResource(R.mipmap.ic_signature_sign_add)
        } else {
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setBackgroundResource(R.mipmap.ic_signature_sign_bg)
            Glide.with(context)
                .load(item)
                .into(iv)
        }
    }

}
