package com.velvivan.signature.fast.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.entity.TypefaceModel
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Excel 字体列表适配器
 */
class ExcelTypefaceAdapter : BaseCheckPositionAdapter<TypefaceModel, BaseViewHolder>(
    R.layout.item_edit_excel_typeface, TypefaceModel.getTypefaceData()
) {

    /**
     * Typefaces already loaded, keyed by name, so each asset is read only once. The loading
     * threads write it while the UI thread reads it.
     */
    private val mTypefaceList = ConcurrentHashMap<String, Typeface>()

    override fun convert(holder: BaseViewHolder, item: TypefaceModel) {
        val tvText = holder.getView<TextView>(R.id.tv_item)

        tvText.text = item.name
        tvText.tag = item.name
        if (mTypefaceList.containsKey(item.name)) {
            tvText.typeface = mTypefaceList[item.name]
        } else {
            // The asset is read off the main thread, and the result is applied through post
            // because views must be changed on the UI thread, unless the row has been rebound to
            // another font meanwhile.
            thread {
                val name = item.name
                val typeface = Typeface.createFromAsset(context.assets, item.typefacePath)
                mTypefaceList[name] = typeface
                tvText.post {
                    if (tvText.tag == name) tvText.typeface = mTypefaceList[item.name]
                }
            }
        }

        // Only the selected position shows the check mark.
        holder.setVisible(R.id.iv_item, (getItemPosition(item) == baseCheckPosition))

    }

}
