/*
 * Binds VIP goods as selectable rows, swapping the background image and name colour for the
 * checked one, and shows the price plus an optional animated tip.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.dialog_zzvip_item) {
    init {
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        val checkPosition = getItemPosition(item)
        // The checked row is the one whose position equals baseCheckPosition, which starts at 0,
        // so the first product is preselected.
        if (checkPosition == baseCheckPosition) {
            holder.setImageResource(R.id.iv_bg, R.mipmap.bp_vip_sel)
            holder.setTextColor(R.id.tv_viptype, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.iv_bg, R.mipmap.bp_vip_nor)
            holder.setTextColor(R.id.tv_viptype, Color.parseColor("#505050"))
        }

        holder.setText(R.id.tv_viptype, item.accName)
        holder.setText(R.id.tv_price, item.zPrice)

        val tvDiscoverTips = holder.getView<TextView>(R.id.tvDiscoverTips)
        // A null or empty paperwork text hides the tip entirely; otherwise the tip is shown and
        // its animation is loaded and restarted on every bind.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            tvDiscoverTips.visibility = View.VISIBLE
            tvDiscoverTips.text = item.zPaperWork
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tvDiscoverTips.animation = animation
            tvDiscoverTips.animation.start()
        } else {
            tvDiscoverTips.visibility = View.GONE
        }
    }


}
