/*
 * Shows a list of font asset paths as rows, each drawn in its own font, and marks the checked row
 * with white text on a selected background. Fonts are cached by path in a map that both the
 * binding code and getTypeface read. A font is loaded from assets on a worker thread the first
 * time its row is bound.
 */
package com.velvivan.signature.fast.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class SignatureTypefaceAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_signature_typeface) {
    /**
     * Concurrent because worker threads write to it while the main thread reads it.
     */
    private val mTypefaceMap = ConcurrentHashMap<String, Typeface>() //字体缓存

    init {
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val checkPosition = getItemPosition(item)
        val tv: TextView = holder.getView(R.id.tv_item)
        tv.tag = item
        if (mTypefaceMap.containsKey(item)) {
            tv.typeface = mTypefaceMap[item]
        } else if (checkPosition == 0) {
            // The first row is never loaded from assets; its path is cached as the system default
            // font.
            mTypefaceMap[item] = Typeface.DEFAULT
            tv.typeface = Typeface.DEFAULT
        } else {//后台从assets加载字体
            // Loading happens off the main thread, and the view is only updated through post,
            // because views must be touched on the main thread, unless the row has been rebound
            // to another font meanwhile.
            thread {
                val typeface = Typeface.createFromAsset(context.assets, item)
                mTypefaceMap[item] = typeface
                tv.post { if (tv.tag == item) tv.typeface = mTypefaceMap[item] }
            }
        }
        if (checkPosition == baseCheckPosition) {
            tv.setTextColor(Color.WHITE)
            tv.setBackgroundResource(R.mipmap.ic_signature_typeface_sel)
        } else {
            tv.setTextColor(Color.parseColor("#42A3FD"))
            tv.setBackgroundResource(R.mipmap.ic_signature_typeface_nor)
        }
    }

    fun getTypeface(): Typeface {
        // Returns the default font when no valid row is checked, or when the checked font has not
        // finished loading yet.
        if (baseCheckPosition in 0 until itemCount) {
            val path = getItem(baseCheckPosition)
            if (mTypefaceMap.containsKey(path)) {
                return mTypefaceMap[path] ?: Typeface.DEFAULT
            }
        }
        return Typeface.DEFAULT
    }

}
