/*
 * Binds DocModel rows for a document list, each showing whichever of its mind, excel or word parts
 * is set. One shared baseCheckPosition decides which single row shows its cl_item view. convert
 * compares that value with the row's own index on every bind.
 */
package com.velvivan.signature.fast.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.entity.DocModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文档列表适配
 */
class DocAdapter : BaseCheckPositionAdapter<DocModel, BaseViewHolder>(R.layout.item_doc) {

    /**
     * Formats millisecond times as year, month and day with the 年, 月 and 日 markers, and one
     * instance serves every row.
     */
    private val mSdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    init {
        // -1 matches no row index, so every row starts with cl_item hidden.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: DocModel) {
        // Hidden unless this row's index equals baseCheckPosition; with baseCheckPosition 2, only
        // the third row shows it.
        holder.setGone(
            R.id.cl_item,
            baseCheckPosition != getItemPosition(item)
        )
        val mindModel = item.mind
        val excelModel = item.excel
        val wordModel = item.word
        // Mind is checked first, then excel, then word, so an item with several parts set is shown
        // as the first one found; if none is set, the holder keeps what it showed before.
        if (mindModel != null) {
            holder.setImageResource(R.id.iv_item1, R.mipmap.ic_doc_item_mind)
            holder.setText(R.id.tv_item1, mindModel.title)
            holder.setText(R.id.tv_item2, mSdf.format(Date(mindModel.time)))
            // Mind rows show both iv_item4 and iv_item6, excel rows only iv_item4, word rows
            // neither.
            holder.setGone(R.id.iv_item4, false)
            holder.setGone(R.id.iv_item6, false)
        } else if (excelModel != null) {
            holder.setImageResource(R.id.iv_item1, R.mipmap.ic_doc_item_excel)
            holder.setText(R.id.tv_item1, excelModel.title)
            holder.setText(R.id.tv_item2, mSdf.format(Date(excelModel.time)))
            holder.setGone(R.id.iv_item4, false)
            holder.setGone(R.id.iv_item6, true)
        } else if (wordModel != null) {
            holder.setImageResource(R.id.iv_item1, R.mipmap.ic_doc_item_word)
            holder.setText(R.id.tv_item1, wordModel.title)
            holder.setText(R.id.tv_item2, mSdf.format(Date(wordModel.time)))
            holder.setGone(R.id.iv_item4, true)
            holder.setGone(R.id.iv_item6, true)
        }
    }

}
