/*
 * Shows a document, chosen by path, in a WebView and can turn the rendered page into one image.
 * init reads the "Path" extra and sets up the top bar. A .doc file is converted to an HTML file on
 * a worker thread and then loaded. Any other file goes into a bundled rich editor page as HTML
 * once that page has fully loaded. The right bar button captures the full page height, saves it as
 * a JPG, opens SignatureActivity with that path and closes this screen with RESULT_OK.
 */
package com.velvivan.signature.fast.activity

import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.util.DocToHtml
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.view.word.ActionType
import com.velvivan.signature.fast.view.word.RichEditorAction
import com.velvivan.signature.fast.view.word.RichEditorCallback
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_preview_word.*
import kotlin.concurrent.thread

// 文档预览
class PreviewWordActivity : AdActivity() {

    override fun setContentViewBefore() {
        // Lets the WebView draw the whole document rather than only its visible part, which the
        // full-page capture needs; the platform requires this call before any WebView is created.
        WebView.enableSlowWholeDocumentDraw()
    }

    override fun init() {
        val wordPath = intent.getStringExtra("Path")
        if (wordPath == null || wordPath.isEmpty()) {
            finish()
            return
        }
        // The title is the file name without its directory and extension, e.g.
        // "/sdcard/a/report.docx" gives "report".
        var startIndex = wordPath.lastIndexOf("/") + 1
        var endIndex = wordPath.lastIndexOf(".")
        topBar.setTitle(wordPath.substring(startIndex, endIndex))
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("导入", R.id.top_bar_right_text)
            .setOnClickListener {
                val captureBitmapWidth = webView.width
                // Converts CSS content height to pixels using the current zoom, rounded by adding
                // 0.5, e.g. 1000 × 2.5 gives 2500; both sizes are read on the UI thread before the
                // worker thread starts.
                val captureBitmapHeight = (webView.contentHeight * webView.scale + 0.5).toInt()
                showLoadingC()
                thread {
                    val webViewBitmap = ImageUtils.captureWebView(webView, captureBitmapWidth, captureBitmapHeight)
                    val webLongImgPath = ImageUtils.saveBitmapJPG(mContext, webViewBitmap, App.getContext().cacheTempPath)
                    runOnUiThread {
                        hideLoading()
                        SignatureActivity.show(mContext, webLongImgPath)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        webView.settings.apply {
            useWideViewPort = true
            allowFileAccess = true
            loadWithOverviewMode = true
        }
        // The suffix check ignores case, so "a.DOC" is converted, while ".docx" does not end in
        // "doc" and takes the editor route.
        if (wordPath.endsWith("doc", true)) {
            loadDoc(wordPath)
        } else {
            val richEditor = RichEditorAction(webView)
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            webView.webViewClient = object : WebViewClient() {

            }
            webView.webChromeClient = object : WebChromeClient() {

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Waiting for 100 percent ensures the editor page and its script have loaded
                    // before the file content is inserted.
                    if (newProgress == 100) {
                        richEditor.insertHtml(FileUtils.getString(wordPath))
                        // Removes focus and input so the inserted content is only shown, not
                        // edited.
                        webView.post {
                            webView.clearFocus()
                            webView.isEnabled = false
                            webView.isFocusable = false
                            webView.isFocusableInTouchMode = false
                        }
                    }
                }
            }
            // Registered as "MRichEditor" for the page's script; style-change notifications are
            // ignored because nothing is edited here.
            webView.addJavascriptInterface(object : RichEditorCallback() {

                override fun notifyFontStyleChange(types: ActionType, value: String) {

                }

            }, "MRichEditor")
            webView.loadUrl("file:///android_asset/doc/richEditor.html")
        }
        showSecondPageAd(bannerView)
    }

    private fun loadDoc(wordPath: String) {
        val extIndex = wordPath.lastIndexOf(".")
        // The HTML output sits beside the source with the extension replaced, e.g. "/x/a.doc"
        // becomes "/x/a.html".
        val htmlPath = "${wordPath.substring(0, extIndex + 1)}html"
        showLoadingC()
        thread {
            val result = DocToHtml.convert2Html(wordPath, htmlPath)
            runOnUiThread {
                hideLoading()
                // If conversion fails, a toast is shown and the screen closes.
                if (result) {
                    webView.loadUrl("file://$htmlPath")
                } else {
                    Toast.makeText(this@PreviewWordActivity, "文档有误", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_preview_word
    }
}
