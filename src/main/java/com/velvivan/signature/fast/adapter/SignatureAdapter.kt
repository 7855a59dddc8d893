/*
 * Lists signature image files, showing each image by Glide, its name without extension and its
 * modified date. The cl_item view appears only on the row whose index equals baseCheckPosition,
 * which starts at -1 so none does. Item ids come from modification times.
 */
package com.velvivan.signature.fast.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 签名文件适配
 */
class SignatureAdapter : BaseCheckPositionAdapter<File, BaseViewHolder>(R.layout.item_signature) {

    private val mSdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    init {
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: File) {
        holder.setGone(
            R.id.cl_item,
            baseCheckPosition != getItemPosition(item)
        )
        // iv_item6 is hidden on every row here.
        holder.setGone(R.id.iv_item6, true)
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_item1))
        // Cuts at the last dot, so "sig.png" gives "sig" and "a.b.png" gives "a.b".
        val name = item.name.substring(0, item.name.lastIndexOf("."))
        holder.setText(R.id.tv_item1, name)
        holder.setText(R.id.tv_item2, mSdf.format(Date(item.lastModified())))
    }

    override fun getItemId(position: Int): Long {
        // 空布局沿用默认 id，其余条目以文件修改时间作为 id
        if (getItemViewType(position) == BaseQuickAdapter.EMPTY_VIEW) {
            return super.getItemId(position)
        }
        return getItem(position).lastModified()
    }
}
