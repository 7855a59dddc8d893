/*
 * Presents the pages passed in under "Path" as a four-column grid where the user picks which pages
 * to sign. The top bar's next button asks the adapter for the picked paths and either shows an
 * error tip or hands them to SignatureActivity and closes this screen. Tapping a thumbnail opens
 * PreviewImageActivity for that one page with a shared-element transition. The next-button
 * listener reads mAdapter, which is assigned later in init, so it only works once init has
 * finished without the early exit.
 */
package com.velvivan.signature.fast.activity

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.activity.PreviewImageActivity
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.PdfPageAdapter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import kotlinx.android.synthetic.main.activity_pdf_page.*
import org.jetbrains.anko.startActivity

class PdfPageActivity : AdActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_pdf_page
    }

    companion object {
        /**
         * The list travels under the "Path" key that init reads back with getStringArrayListExtra.
         */
        fun show(context: Context?, path: ArrayList<String>) {
            context?.startActivity<PdfPageActivity>("Path" to path)
        }
    }

    private lateinit var mAdapter: PdfPageAdapter

    override fun init() {
        topBar.setTitle("请选择签名页面")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener {
            // checkData is expected to return only the checked paths; a null or empty result keeps
            // the user on this screen with a tip.
            val path = mAdapter.checkData()
            if (path.isNullOrEmpty()) {
                showErrorTip(topBar, "请选择签名页面")
            } else {
                SignatureActivity.show(mContext, path)
                // Finishing removes this picker from the back stack, so leaving SignatureActivity
                // does not come back here.
                finish()
            }
        }
        val path = intent.getStringArrayListExtra("Path")
        // Without any pages there is nothing to pick, so the screen closes before the adapter is
        // created.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        mAdapter = PdfPageAdapter()
        mAdapter.setOnItemClickListener { _, view, position ->
            MediaPickerPreviewParameter()
                .statusTheme("Light")
                .path(mAdapter.getItem(position))
                .apply {
                    val intent = Intent(this@PdfPageActivity, PreviewImageActivity::class.java)
                    intent.putExtra("MediaPickerPreviewOptions", this)
                    // The preview animates from the tapped cell's qiv2_item image, paired with the
                    // preview screen under the name "sharedView".
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                        this@PdfPageActivity,
                        view.findViewById<QMUIRadiusImageView2>(R.id.qiv2_item),
                        "sharedView"
                    )
                    startActivity(intent, options.toBundle())
                }
        }
        recycler_pdf_page.layoutManager = GridLayoutManager(mContext, 4)
        (recycler_pdf_page.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_pdf_page.adapter = mAdapter
        mAdapter.setList(path)
    }
}
