/*
 * Loads each image path into its row's photo_view with Glide, one image per row of the preview
 * list.
 */
package com.velvivan.signature.fast.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/**
 * 预览图片列表
 */
class PreviewImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_preview_img) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.photo_view))
    }
}
