/*
 * Binds the jxl Colour list from ThisUtils.getExcelColour as tinted swatches, marking only the one
 * at baseCheckPosition.
 */
package com.velvivan.signature.fast.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.ThisUtils
import jxl.format.Colour

/**
 * excel 颜色适配
 */
class ExcelColorAdapter : BaseCheckPositionAdapter<Colour, BaseViewHolder>(
    R.layout.item_edit_color, ThisUtils.getExcelColour()
) {

    override fun convert(holder: BaseViewHolder, item: Colour) {
        // defaultRGB goes through ThisUtils.getColor to get the int used as the tint.
        holder.getView<ImageView>(R.id.iv_item1)
            .setColorFilter(ThisUtils.getColor(item.defaultRGB))
        holder.setVisible(R.id.iv_item2, getItemPosition(item) == baseCheckPosition)
    }

}
