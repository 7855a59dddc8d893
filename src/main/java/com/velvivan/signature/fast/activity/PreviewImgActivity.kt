/*
 * Shows a list of images full-width in a horizontal pager that starts at a given index and shows a
 * "current/total" counter. The list and start index come in through the intent extras set by show.
 * A banner ad is shown below via showSecondPageAd. The counter is set once at start and then
 * refreshed only when scrolling settles.
 */
package com.velvivan.signature.fast.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.PreviewImgAdapter
import kotlinx.android.synthetic.main.activity_preview_img.*
import org.jetbrains.anko.startActivity

class PreviewImgActivity : AdActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_preview_img
    }

    companion object {
        fun show(context: Context?, imgs: ArrayList<String>, position: Int) {
            context?.startActivity<PreviewImgActivity>("ImageList" to imgs, "Position" to position)
        }
    }

    override fun init() {
        val imageList = intent.getStringArrayListExtra("ImageList")
        // A missing or empty list closes the screen, because there is nothing to page through.
        if (imageList.isNullOrEmpty()) {
            finish()
            return
        }
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        showSecondPageAd(bannerView)
        val adapter = PreviewImgAdapter()
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recycler_preview_img.layoutManager = layoutManager
        recycler_preview_img.adapter = adapter
        // PagerSnapHelper makes each fling settle on exactly one image, so the first visible item
        // is the one on screen.
        PagerSnapHelper().attachToRecyclerView(recycler_preview_img)
        adapter.setNewInstance(imageList)
        // Defaults to 0 when no position was passed; the value is not checked against the list
        // size.
        val position = intent.getIntExtra("Position", 0)
        recycler_preview_img.scrollToPosition(position)
        // For example, position 2 in a list of 5 shows "3/5", since the counter counts from one.
        tv_index.text = "${position + 1}/${imageList.size}"
        recycler_preview_img.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//判断是否停止滑动
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns -1 when no item is laid out, and this
                    // range check skips that case.
                    if (firstVisibleItemPosition in imageList.indices) {
                        tv_index.text = "${firstVisibleItemPosition + 1}/${imageList.size}"
                    }
                }
            }
        })
    }
}
