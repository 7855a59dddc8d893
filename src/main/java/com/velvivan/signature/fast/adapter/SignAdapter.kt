/*
 * Binds signature image paths in whichever layout is passed in. Row 0 is an add tile whose artwork
 * depends on whether that layout is item_sign_lib, and later rows load their path with Glide over
 * a matching background.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/**
 * 签名列表适配器
 */
class SignAdapter(val layout: Int) : BaseQuickAdapter<String, BaseViewHolder>(layout) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Position, not the string, picks the add tile, so the value at index 0 is never loaded.
        val itemPosition = getItemPosition(item)
        val iv1 = holder.getView<ImageView>(R.id.iv_item1)
        val iv2 = holder.getView<ImageView>(R.id.iv_item2)
        if (itemPosition == 0) {
            // A load still pending from the row this holder showed before must not replace the tile.
            Glide.with(context).clear(iv1)
            // Scale type and background are set in both branches because a recycled holder keeps
            // the other branch's settings.
            iv1.scaleType = ImageView.ScaleType.FIT_XY
            iv1.setBackgroundColor(Color.TRANSPARENT)
            if (layout == R.layout.item_sign_lib) {
                iv1.setImageResource(R.mipmap.ic_sign_lib_add)
            } else {
                iv1.setImageResource(R.mipmap.ic_sign_seal_add)
            }
            iv2.visibility = View.GONE
        } else {
            iv1.scaleType = ImageView.ScaleType.CENTER_INSIDE
            if (layout == R.layout.item_sign_lib) {
                iv1.setBackgroundResource(R.mipmap.ic_sign_lib_bg)
            } else {
                iv1.setBackgroundResource(R.mipmap.ic_sign_seal_bg)
            }
            Glide.with(context)
                .load(item)
                .into(iv1)
            // iv_item2 shows only on real signatures and stays hidden on the add tile.
            iv2.visibility = View.VISIBLE
        }
    }
}
