/*
 * Lists the type names from ThisUtils.getype() as text rows, showing the checked row in white on a
 * selected background and the rest in black.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.ThisUtils

class TypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>
    (R.layout.yz_ite, ThisUtils.getype())
{
    init {
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvType, item)
        val tvType = holder.getView<TextView>(R.id.tvType)
        val checkPosition = getItemPosition(item)
        if (checkPosition == baseCheckPosition) {
            // The background is cleared first so a recycled view does not keep the selected
            // background from the row it showed earlier.
            tvType.background = null
            holder.setTextColor(R.id.tvType, Color.WHITE)
            holder.setBackgroundResource(R.id.tvType, R.drawable.bg_select)
            return
        }
        tvType.background = null
        holder.setTextColor(R.id.tvType, Color.BLACK)
    }
}
