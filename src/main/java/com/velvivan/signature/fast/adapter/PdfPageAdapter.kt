/*
 * Shows page images loaded by Glide from path strings, each with a checkbox. At most one page is
 * checked, since a single baseCheckPosition is compared with each row's index.
 */
package com.velvivan.signature.fast.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R

/**
 * PDF 页面适配
 */
class PdfPageAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_pdf_page) {

    init {
        // -1 leaves every page unchecked at start.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_item))

        val cb = holder.getView<CheckBox>(R.id.cb_item)
        val position = getItemPosition(item)
        cb.isChecked = baseCheckPosition == position

        // Tapping the checked page passes -1 to updateCheckPosition, clearing the choice, while
        // tapping any other page passes that page's index.
        holder.getView<View>(R.id.v_item).setOnClickListener {
            if (baseCheckPosition == position) {
                updateCheckPosition(-1)
            } else {
                updateCheckPosition(position)
            }
        }
    }
}
