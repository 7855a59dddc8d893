/*
 * Binds files for an import list, showing a PDF icon for names ending in pdf in any letter case
 * and the Word icon otherwise, then the name without its last extension and the file's
 * last-modified date.
 */
package com.velvivan.signature.fast.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 列表导入适配
 */
class DocImpAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_doc_imp) {

    private val mSdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    override fun convert(holder: BaseViewHolder, item: File) {
        // Case is ignored, so "scan.PDF" gets the PDF icon.
        if (item.name.endsWith("pdf", true)) {
            holder.setImageResource(R.id.iv_item, R.mipmap.ic_doc_item_pdf)
        } else {
            holder.setImageResource(R.id.iv_item, R.mipmap.ic_doc_item_word)
        }
        val index = item.name.lastIndexOf(".")
        // index > 0 keeps a name with no dot (index -1) or a leading dot whole, while
        // "report.v2.docx" shows "report.v2".
        if (index > 0) {
            holder.setText(R.id.tv_item1, item.name.substring(0, index))
        } else {
            holder.setText(R.id.tv_item1, item.name)
        }
        holder.setText(R.id.tv_item2, mSdf.format(Date(item.lastModified())))
    }

}
