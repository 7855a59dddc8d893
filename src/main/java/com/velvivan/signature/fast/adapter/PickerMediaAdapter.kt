/*
 * Lets the user pick items from a list of media and keeps the picks in its own copy of the
 * selected list. A click on a picked item removes it. When max is 1, a click replaces the whole
 * pick. When max picks are already held, the click is reported through MaxExceededListener. Any
 * other click adds the item. convert then sets each checkbox from that list. Items are matched by
 * path, not by object, so equal files built separately, such as after a Parcel round trip, count
 * as the same pick.
 */
package com.velvivan.signature.fast.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.entity.MediaModel

/**
 * 媒体选择：点击切换选中，最多选择 max 个
 */
class PickerMediaAdapter(
    data: ArrayList<MediaModel>,
    private val max: Int,
    selected: ArrayList<MediaModel> = arrayListOf()
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_picker_media, data) {

    interface MaxExceededListener {
        fun onMaxExceeded()
    }

    private val selectedMedia = ArrayList(selected)
    private var maxExceededListener: MaxExceededListener? = null

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            // This is -1 when the item isn't picked; comparing paths is what lets a passed-in
            // selection match the list's own objects.
            val index = selectedMedia.indexOfFirst { it.path == item.path }
            when {
                index >= 0 -> selectedMedia.removeAt(index)
                // 单选时直接换成新点的一项
                max == 1 -> {
                    selectedMedia.clear()
                    selectedMedia.add(item)
                    // This needs a full refresh because the row that lost its pick may be anywhere
                    // in the list, not only at this position.
                    notifyDataSetChanged()
                    return@setOnItemClickListener
                }
                // With max 3 and three picks, a fourth click only fires the listener and leaves
                // the selection and the rows unchanged; with no listener set, the click does
                // nothing.
                selectedMedia.size >= max -> {
                    maxExceededListener?.onMaxExceeded()
                    return@setOnItemClickListener
                }
                else -> selectedMedia.add(item)
            }
            notifyItemChanged(position)
        }
    }

    fun setMaxExceededListener(listener: MaxExceededListener) {
        maxExceededListener = listener
    }

    /**
     * This returns the live list, so changes made by the caller show in the checkboxes on the next
     * bind.
     */
    fun getSelectedMedia(): ArrayList<MediaModel> = selectedMedia

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_item))
        // 视频、音频显示时长和名称
        val seconds = item.duration / 1000
        holder.setText(
            R.id.tv_item,
            if (item.duration > 0) String.format("%02d:%02d", seconds / 60, seconds % 60) else ""
        )
        holder.setText(R.id.tv_item_name, if (item.duration > 0) item.name else "")
        holder.getView<CheckBox>(R.id.cb_item).isChecked = selectedMedia.any { it.path == item.path }
    }
}
