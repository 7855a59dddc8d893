/*
 * Shows the PDF file named by the "Path" intent extra in a pager. When the top-bar text button is
 * tapped, it renders every page to a bitmap on a background thread, joins the bitmaps with
 * ImageUtils.compositeBitmap, saves the result as a JPEG under the app image path and opens
 * SignatureActivity with it. init builds the pager adapter and also opens a separate PdfRenderer,
 * whose first page sets the size of the bitmap pool. The conversion opens its own descriptor and
 * renderer, so it does not depend on mRenderer. onDestroy releases the adapter, pool and renderer
 * only if each one was assigned.
 */
package com.velvivan.signature.fast.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Size
import android.widget.Toast

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.util.ImageUtils

import es.voghdev.pdfviewpager.library.adapter.BitmapContainer
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.adapter.PdfRendererParams
import es.voghdev.pdfviewpager.library.adapter.SimpleBitmapPool

import java.io.File

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_preview_pdf.*

class PreviewPdfActivity : AdActivity() {
    // Opened in init to size the pool, and kept open until onDestroy closes it.
    private lateinit var mRenderer: PdfRenderer
    private lateinit var mBitmapContainer: BitmapContainer
    private lateinit var mAdapter: PDFPagerAdapter

    override fun init() {
        // With no path the screen finishes before any view, adapter or renderer is set up, so
        // every lateinit field stays unassigned.
        val path = intent.getStringExtra("Path")
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        // Takes the file name without its extension, so "/a/b/doc.pdf" gives "doc" and a name
        // with no "." is kept whole.
        val title = path.substringAfterLast("/").substringBeforeLast(".")
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Starts converting the same file that the pager is showing.
        topBar.addRightTextButton("导入", R.id.top_bar_right_text).setOnClickListener {
            showLoadingC()
            transPdf2ImageForm(path)
        }
        showSecondPageAd(bannerView)
        mAdapter = PDFPagerAdapter(this, path)
        pdfViewPager.adapter = mAdapter
        // If the file cannot be opened or has no first page, the exception is only printed,
        // mRenderer or mBitmapContainer stays unassigned and the pager keeps its adapter.
        try {
            mRenderer = PdfRenderer(
                ParcelFileDescriptor.open(
                    File(path),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
            )
            val params = extractPdfParamsFromFirstPage()
            mBitmapContainer = SimpleBitmapPool(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the render params from the size of the first pdf page
     */
    private fun extractPdfParamsFromFirstPage(): PdfRendererParams? {
        // Needs mRenderer to be open and the document to have at least one page, otherwise
        // openPage throws into the catch block in init.
        val firstPage = mRenderer.openPage(0)
        val params = PdfRendererParams()
        params.renderQuality = 2f
        params.offScreenSize = 1
        // For example, a 595 x 842 point page at quality 2 gives a 1190 x 1684 pool size.
        params.width = (firstPage.width * params.renderQuality).toInt()
        params.height = (firstPage.height * params.renderQuality).toInt()
        firstPage.close()
        return params
    }

    private fun transPdf2ImageForm(pdfPath: String) {
        val file = File(pdfPath)
        if (file.exists()) {
            showLoading("")
            // Rendering runs off the UI thread, and every UI update goes back through
            // runOnUiThread.
            thread {
                var pdfOriginSize: Size = Size(0, 0)
                val bitmapList = mutableListOf<Bitmap>()
                // The descriptor and renderer are closed whether or not every page renders; a page
                // that fails to open or render empties the list, so the file is reported damaged.
                try {
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)?.use {
                        val renderer = PdfRenderer(it)
                        try {
                            for (i in 0 until renderer.pageCount) {
                                val page: PdfRenderer.Page = renderer.openPage(i)
                                // Only the first page with a non-zero width sets the original
                                // size, so pages of other sizes later in the document do not
                                // change it.
                                if (pdfOriginSize.width == 0) {
                                    pdfOriginSize = Size(page.width, page.height)
                                }
                                // densityDpi / 72 is integer division, so 440 dpi gives a factor
                                // of 6 and a 612 x 792 page becomes 3672 x 4752 pixels. Below 72
                                // dpi the factor is 0, createBitmap throws, and the list is
                                // emptied.
                                val mWidth = page.width * (resources.displayMetrics.densityDpi / 72)
                                val mHeight = page.height * (resources.displayMetrics.densityDpi / 72)
                                val bitmap: Bitmap = Bitmap.createBitmap(
                                    mWidth, mHeight, Bitmap.Config.ARGB_8888
                                )

                                Canvas(bitmap).apply {
                                    // Filling with white first makes areas the page leaves
                                    // transparent come out white in the saved JPEG.
                                    drawColor(Color.WHITE)
                                    drawBitmap(bitmap, 0f, 0f, null)
                                }

                                page.render(
                                    bitmap,
                                    Rect(0, 0, mWidth, mHeight),
                                    null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                )
                                // Every page bitmap stays in memory until compositing, so memory
                                // use grows with the page count times the rendered page size.
                                bitmapList.add(bitmap)
                                page.close()
                            }
                        } finally {
                            renderer.close()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bitmapList.clear()
                }
                // An empty list means the document has no pages or could not be rendered; the
                // user is told the file is damaged and stays on this screen.
                if (bitmapList.size == 0) {
                    runOnUiThread {
                        hideLoading()
                        Toast.makeText(this@PreviewPdfActivity, "文件已损坏~", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    val bitmap = ImageUtils.compositeBitmap(bitmapList)
                    // The name records the page count, the first page's rendered and original
                    // sizes, and the current time, so each conversion writes a new file.
                    val path =
                        App.getContext().imgPath + "/pdf_img_${bitmapList.size}_${bitmapList[0].width}_${bitmapList[0].height}_${pdfOriginSize.width}_${pdfOriginSize.height}_${System.currentTimeMillis()}.jpg"
                    ImageUtils.saveBitmap(bitmap, path)
                    runOnUiThread {
                        hideLoading()
                        // The signature screen receives the saved image path, and this preview
                        // screen is closed.
                        SignatureActivity.show(mActivity, path)
                        mActivity.finish()
                    }
                }
            }
        } else {
            // Hides the loading shown by the click handler and reports that the file is missing,
            // without starting the thread.
            hideLoading()
            Toast.makeText(this, "文件不存在~", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getContentViewId() = R.layout.activity_preview_pdf

    // Each release is guarded because init may have returned early or failed before assigning the
    // field.
    override fun onDestroy() {
        super.onDestroy()
        if (this::mAdapter.isInitialized) {
            mAdapter.close()
        }
        if (this::mBitmapContainer.isInitialized) {
            mBitmapContainer.clear()
        }
        if (this::mRenderer.isInitialized) {
            mRenderer.close()
        }
    }

}
