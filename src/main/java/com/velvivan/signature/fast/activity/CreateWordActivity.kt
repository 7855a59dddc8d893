/*
 * Runs a document editor: a WebView loads a rich-text page from the app's assets, and the toolbar
 * buttons drive it through mRichEditorAction. The page reports style changes back through
 * MRichEditorCallback, which is registered as the "MRichEditor" JavaScript object, and
 * updateBoolean then mirrors those states onto the button highlights. Two bottom panels, edit
 * (cl_edit) and add (cl_add), are toggled by edit() and add() so that only one is open at a time.
 * The add panel switches between signature, table and link tabs, and fills the signature grid on a
 * background thread. Saving starts at the top-bar button, passes through the ad gate into
 * adCloseCallBack, and ends in inputTitle or save, which share mWordModel. init must finish first,
 * because every listener relies on the lateinit fields it assigns.
 */
package com.velvivan.signature.fast.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.contract.MediaPickerContract
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.WordColorAdapter
import com.velvivan.signature.fast.adapter.WordFontAdapter
import com.velvivan.signature.fast.adapter.WordRowSpacingAdapter
import com.velvivan.signature.fast.adapter.WordSignAdapter
import com.velvivan.signature.fast.entity.WordModel
import com.velvivan.signature.fast.fragment.SignFragment
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.view.EditDialog
import com.velvivan.signature.fast.view.word.ActionType
import com.velvivan.signature.fast.view.word.RichEditorAction
import com.velvivan.signature.fast.view.word.RichEditorCallback
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import kotlin.concurrent.thread

/**
 * Overrides the AdActivity hooks (setContentViewBefore, init, getContentViewId, adCloseCallBack);
 * the base class decides when each of them runs.
 */
class CreateWordActivity : AdActivity() {

    /**
     * The document being edited. initWord replaces it with the "Word" extra when editing, and
     * inputTitle sets its title and path. When its path is non-empty, the HTML at that path is
     * loaded into the editor once the page finishes loading.
     */
    internal var mWordModel = WordModel()

    /**
     * The tint updateBtnSelect applies to a selected button; unselected buttons get a transparent
     * filter instead.
     */
    private val mSelectColor = Color.parseColor("#42A3FD")

    /**
     * Assigned in initEdit1, initEdit2 and initAdd, and read only inside item-click and result
     * callbacks, which cannot fire before init has assigned them.
     */
    internal lateinit var mFontAdapter: WordFontAdapter
    internal lateinit var mTextColorAdapter: WordColorAdapter
    internal lateinit var mRowSpacingAdapter: WordRowSpacingAdapter
    internal lateinit var mSignAdapter: WordSignAdapter

    /**
     * Starts at 14 and stays there until the editor reports a size, so two taps on increase before
     * any report both request 15, not 15 then 16.
     */
    internal var mTextSize = 14

    /**
     * Created at the end of initWord around the WebView; every toolbar listener calls it, so a
     * click before initWord finishes would throw on the lateinit.
     */
    internal lateinit var mRichEditorAction: RichEditorAction
    internal lateinit var mRichEditorCallback: RichEditorCallback
    /**
     * enableSlowWholeDocumentDraw is a process-wide WebView switch that must be set before any
     * WebView is created, which is why it goes in this hook rather than in init.
     */
    override fun setContentViewBefore() {
        WebView.enableSlowWholeDocumentDraw()
    }

    /**
     * Wires listeners only; nothing reaches the editor until initWord, called last, has loaded the
     * page and created mRichEditorAction.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { doOnBackPressed() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image)
            .setOnClickListener {
                // Saving goes through the VIP/ad gate, which then calls adCloseCallBack().
                showVipAd()
            }

        // The banner ad is shown inside the bannerView container of this layout.
        showSecondPageAd(findViewById<FrameLayout>(R.id.bannerView))

        findViewById<QMUIAlphaImageButton>(R.id.qib_back).setOnClickListener { mRichEditorAction.undo() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_reback).setOnClickListener { mRichEditorAction.redo() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_edit).setOnClickListener { edit() }
        // Acts as a back button while a font, colour or spacing sub-page is open (qtv_back
        // visible); otherwise it closes the edit panel through edit().
        findViewById<QMUIAlphaImageButton>(R.id.qib_edit_sure).setOnClickListener {
            if (findViewById<QMUIAlphaTextView>(R.id.qtv_back).visibility == View.VISIBLE) {
                findViewById<QMUIAlphaTextView>(R.id.qtv_back).callOnClick()
            } else {
                edit()
            }
        }

        // Restores the two tab buttons and hides the sub-page title, then slides out whichever
        // sub-page is visible. The checks run in the order spacing, colour, font, and if none is
        // visible nothing slides.
        findViewById<QMUIAlphaTextView>(R.id.qtv_back).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            findViewById<QMUIAlphaTextView>(R.id.qtv_back).visibility = View.GONE

            var view: ViewGroup? = null
            if (findViewById<RecyclerView>(R.id.recycler_rowSpacing).visibility == View.VISIBLE) {
                view = findViewById(R.id.recycler_rowSpacing)
            } else if (findViewById<LinearLayout>(R.id.ll_textColor).visibility == View.VISIBLE) {
                view = findViewById(R.id.ll_textColor)
            } else if (findViewById<LinearLayout>(R.id.ll_edit_font).visibility == View.VISIBLE) {
                view = findViewById(R.id.ll_edit_font)
            }

            if (view != null) {
                QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.LEFT_TO_RIGHT)
            }
        }

        initEdit1()
        initEdit2()

        findViewById<QMUIAlphaImageButton>(R.id.qib_add).setOnClickListener { add() }
        // Acts on the selected add tab: table inserts a table, link checks its fields first, and
        // sign or no selection just closes the panel through add().
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_sure).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_table).isSelected) {
                // The reduce buttons disable themselves when a counter reaches 1. Rows are passed
                // first: with tv_tableRow "3" and tv_tableLine "2" the call is insertTable(3, 2).
                val tableLine = findViewById<TextView>(R.id.tv_tableLine).text.toString().toInt()
                val tableRow = findViewById<TextView>(R.id.tv_tableRow).text.toString().toInt()

                mRichEditorAction.insertTable(tableRow, tableLine)
                add()
            } else if (findViewById<QMUIAlphaImageButton>(R.id.qib_link).isSelected) {
                val link = findViewById<EditText>(R.id.et_link).text.toString()
                val linkDes = findViewById<EditText>(R.id.et_link_des).text.toString()

                // The address is checked before the description. If either is empty a tip is shown
                // and the panel stays open with both fields kept.
                if (link.isEmpty()) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入链接地址")
                } else if (linkDes.isEmpty()) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入链接描述")
                } else {
                    // After insertion both fields are cleared so the next link starts empty, and
                    // then the panel closes.
                    mRichEditorAction.createLink(linkDes, link)

                    findViewById<EditText>(R.id.et_link).setText("")
                    findViewById<EditText>(R.id.et_link_des).setText("")
                    add()
                }

            } else {
                add()
            }
        }
        initAdd()

        initWord()
    }

    /**
     * A missing "Word" extra means a new document with the default model; otherwise the passed
     * model is adopted and its saved file is shown once the page is ready.
     */
    private fun initWord() {
        val word = intent.getParcelableExtra<WordModel>("Word")
        if (word == null) {
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("新建文档")
        } else {
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("编辑文档")
            mWordModel = word
        }

        findViewById<WebView>(R.id.wv_container).webViewClient = WordWebViewClient()
        findViewById<WebView>(R.id.wv_container).webChromeClient = object : WebChromeClient() {
            // Reaching 100 means the editor page has loaded, so the saved HTML can be inserted. A
            // new document has an empty path and stays blank.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    if (mWordModel.path.isNotEmpty()) {
                        mRichEditorAction.insertHtml(FileUtils.getString(mWordModel.path))
                    }
                }
            }
        }
        // JavaScript runs the editor page and the bridge, and DOM storage is enabled for the
        // page's scripts. The interface is added before loadUrl, so the page sees
        // window.MRichEditor on that load.
        findViewById<WebView>(R.id.wv_container).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wv_container).settings.domStorageEnabled = true
        mRichEditorCallback = MRichEditorCallback()
        findViewById<WebView>(R.id.wv_container).addJavascriptInterface(mRichEditorCallback, "MRichEditor")
        findViewById<WebView>(R.id.wv_container).loadUrl("file:///android_asset/doc/richEditor.html")

        // Built after loadUrl. The progress callback that uses it is delivered later on the main
        // thread, after this method has returned.
        mRichEditorAction = RichEditorAction(findViewById(R.id.wv_container))
    }

    /**
     * With isUpdate the selection flips first, then the tint follows the resulting state. Example:
     * a selected button passed with true becomes unselected and transparent. updateBoolean calls
     * it with false after setting isSelected, only to repaint.
     */
    private fun updateBtnSelect(btn: QMUIAlphaImageButton, isUpdate: Boolean = false) {
        if (isUpdate) {
            btn.isSelected = !btn.isSelected
        }
        if (btn.isSelected) {
            btn.setColorFilter(mSelectColor)
        } else {
            btn.setColorFilter(Color.TRANSPARENT)
        }
    }

    /**
     * Flips qib_edit. When it becomes selected while the add panel is open, add is deselected and
     * cl_add slides down, and cl_edit slides up only when that animation ends, so the two panels
     * never overlap. When it becomes deselected, cl_edit slides down.
     */
    private fun edit(hideKeyboard: Boolean = true) {
        if (hideKeyboard) {
            QMUIKeyboardHelper.hideKeyboard(findViewById<QMUIAlphaImageButton>(R.id.qib_edit))
        }

        updateBtnSelect(findViewById(R.id.qib_edit), true)
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit).isSelected) {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_add).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_add), true)
                QMUIViewHelper.slideOut(
                    findViewById(R.id.cl_add), 200,
                    object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) { }
                        override fun onAnimationEnd(animation: Animation) {
                            QMUIViewHelper.slideIn(
                                findViewById(R.id.cl_edit), 200, null, true,
                                QMUIDirection.BOTTOM_TO_TOP
                            )
                        }
                        override fun onAnimationRepeat(animation: Animation) { }
                    }, true, QMUIDirection.TOP_TO_BOTTOM
                )
            } else {
                QMUIViewHelper.slideIn(
                    findViewById(R.id.cl_edit), 200, null, true,
                    QMUIDirection.BOTTOM_TO_TOP
                )
            }
        } else {
            QMUIViewHelper.slideOut(
                findViewById(R.id.cl_edit), 200, null, true,
                QMUIDirection.TOP_TO_BOTTOM
            )
        }
    }

    /**
     * Selects the first edit tab at start. The two tab pages swap between VISIBLE and INVISIBLE
     * rather than GONE, so the panel keeps its height when switching.
     */
    private fun initEdit1() {
        if (!findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).isSelected) {
            updateBtnSelect(findViewById(R.id.qib_edit1), true)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).setOnClickListener {
            // Re-tapping the selected tab returns early; otherwise the toggle in updateBtnSelect
            // would leave neither tab selected.
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).isSelected) {
                return@setOnClickListener
            }
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_edit2), true)
            }
            updateBtnSelect(findViewById(R.id.qib_edit1), true)
            findViewById<LinearLayout>(R.id.ll_edit1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_edit2).visibility = View.INVISIBLE
        }

        // 字体
        findViewById<ConstraintLayout>(R.id.cl_typeface1).setOnClickListener {
            // Opens the font sub-page: hides the tab buttons, shows the title and back, and slides
            // the list in from the right. qtv_back reverses these steps.
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).visibility = View.GONE
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text = "字体"
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<QMUIAlphaTextView>(R.id.qtv_back).visibility = View.VISIBLE
            QMUIViewHelper.slideIn(findViewById(R.id.ll_edit_font), 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }
        mFontAdapter = WordFontAdapter()
        // Sends the tapped font name to the editor. The editor's report, not this click, drives
        // any later highlight change.
        mFontAdapter.setOnItemClickListener { adapter, view, position ->
            mRichEditorAction.fontName(mFontAdapter.getItem(position))
        }

        findViewById<RecyclerView>(R.id.recycler_typeface).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.recycler_typeface).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_typeface).adapter = mFontAdapter

        // 字体大小
        findViewById<QMUIAlphaImageButton>(R.id.qib_textSize_reduce).setOnClickListener {
            // mTextSize follows the size the editor reports (NotifyFontStyleChangeRunnable).
            mRichEditorAction.fontSize(mTextSize - 1)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_textSize_increase).setOnClickListener {
            mRichEditorAction.fontSize(mTextSize + 1)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_b).setOnClickListener { mRichEditorAction.bold() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_i).setOnClickListener { mRichEditorAction.italic() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_u).setOnClickListener { mRichEditorAction.underline() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_z).setOnClickListener { mRichEditorAction.strikethrough() }
        // 字体颜色
        findViewById<ConstraintLayout>(R.id.cl_textColor).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).visibility = View.GONE
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text = "字体颜色"
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<QMUIAlphaTextView>(R.id.qtv_back).visibility = View.VISIBLE
            QMUIViewHelper.slideIn(findViewById(R.id.ll_textColor), 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }
        mTextColorAdapter = WordColorAdapter()
        mTextColorAdapter.setOnItemClickListener { adapter, view, position ->
            mRichEditorAction.foreColor(mTextColorAdapter.getItem(position))
        }

        // Colours are laid out six per row; tapping one applies it as the text colour of the
        // selection.
        findViewById<RecyclerView>(R.id.recycler_textColor).layoutManager = GridLayoutManager(mContext, 6)
        (findViewById<RecyclerView>(R.id.recycler_textColor).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_textColor).adapter = mTextColorAdapter

        // 上标/下标
        findViewById<QMUIAlphaImageButton>(R.id.qib_subscript).setOnClickListener { mRichEditorAction.subscript() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_superscript).setOnClickListener { mRichEditorAction.superscript() }

        findViewById<QMUIAlphaImageButton>(R.id.qib_normal).setOnClickListener { mRichEditorAction.formatPara() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_quotes).setOnClickListener { mRichEditorAction.formatBlockquote() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_brackets).setOnClickListener { mRichEditorAction.formatBlockCode() }
    }

    /**
     * Mirror of initEdit1's tab logic for the second tab, plus the alignment, indent, list and
     * line-spacing controls.
     */
    private fun initEdit2() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).isSelected) {
                return@setOnClickListener
            }
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_edit1), true)
            }
            updateBtnSelect(findViewById(R.id.qib_edit2), true)
            findViewById<LinearLayout>(R.id.ll_edit1).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_edit2).visibility = View.VISIBLE
        }

        // 对齐方式
        if (!findViewById<QMUIAlphaImageButton>(R.id.qib_alignFill).isSelected) {
            updateBtnSelect(findViewById(R.id.qib_alignFill), true)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_alignLeft).setOnClickListener {
            // Alignment taps ignore the already-highlighted button and never change selection
            // themselves. The new highlight arrives from the editor through updateBoolean, so the
            // buttons follow the document rather than the click.
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_alignLeft).isSelected) {
                return@setOnClickListener
            }
            mRichEditorAction.justifyLeft()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_alignCenter).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_alignCenter).isSelected) {
                return@setOnClickListener
            }
            mRichEditorAction.justifyCenter()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_alignRight).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_alignRight).isSelected) {
                return@setOnClickListener
            }
            mRichEditorAction.justifyRight()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_alignFill).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_alignFill).isSelected) {
                return@setOnClickListener
            }
            mRichEditorAction.justifyFull()
        }
        // 缩进
        findViewById<QMUIAlphaImageButton>(R.id.qib_indent).setOnClickListener { mRichEditorAction.indent() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_outdent).setOnClickListener { mRichEditorAction.outdent() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_list_symbol).setOnClickListener { mRichEditorAction.insertUnorderedList() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_list_number).setOnClickListener { mRichEditorAction.insertOrderedList() }
        // 行间距
        findViewById<ConstraintLayout>(R.id.cl_edit_spacing).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit1).visibility = View.GONE
            findViewById<QMUIAlphaImageButton>(R.id.qib_edit2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text = "行间距"
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<QMUIAlphaTextView>(R.id.qtv_back).visibility = View.VISIBLE
            QMUIViewHelper.slideIn(findViewById(R.id.recycler_rowSpacing), 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }
        mRowSpacingAdapter = WordRowSpacingAdapter()
        // Sends the tapped spacing value to the editor as the line height.
        mRowSpacingAdapter.setOnItemClickListener { adapter, view, position ->
            mRichEditorAction.lineHeight(mRowSpacingAdapter.getItem(position))
        }

        findViewById<RecyclerView>(R.id.recycler_rowSpacing).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.recycler_rowSpacing).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_rowSpacing).adapter = mRowSpacingAdapter
    }

    /**
     * Mirror of edit() for the add panel: opening it closes an open edit panel first and slides
     * cl_add in after that animation ends; closing it slides cl_add down.
     */
    private fun add(hideKeyboard: Boolean = true) {
        if (hideKeyboard) {
            QMUIKeyboardHelper.hideKeyboard(findViewById<QMUIAlphaImageButton>(R.id.qib_add))
        }

        updateBtnSelect(findViewById(R.id.qib_add), true)
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_add).isSelected) {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_edit).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_edit), true)
                QMUIViewHelper.slideOut(
                    findViewById(R.id.cl_edit), 200,
                    object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            QMUIViewHelper.slideIn(
                                findViewById(R.id.cl_add), 200, null, true,
                                QMUIDirection.BOTTOM_TO_TOP
                            )
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    }, true, QMUIDirection.TOP_TO_BOTTOM
                )
            } else {
                QMUIViewHelper.slideIn(
                    findViewById(R.id.cl_add), 200, null, true,
                    QMUIDirection.BOTTOM_TO_TOP
                )
            }
        } else {
            QMUIViewHelper.slideOut(
                findViewById(R.id.cl_add), 200, null, true,
                QMUIDirection.TOP_TO_BOTTOM
            )
        }
    }

    /**
     * Both result launchers are registered here during init, because AndroidX only allows
     * registerForActivityResult before the activity is started.
     */
    private fun initAdd() {
        val launchActivityForImg = registerForActivityResult(MediaPickerContract()) {
            // Handle callback from the media picker.
            when {
                // Only a picked result is handled; cancellation falls through the when and nothing
                // happens. NO_WRAP keeps the Base64 on one line so it can go into the page as one
                // string.
                it.isPicker -> {
                    val media: MediaModel = it.first
                    val encode = Base64.encode(FileUtils.readFile2BytesByStream(media.path), Base64.NO_WRAP)
                    mRichEditorAction.insertImageData(media.name, encode.toString(Charsets.UTF_8))
                }
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_img).setOnClickListener(PickerClickListener(launchActivityForImg))

        // Sign is the default add tab. Sign, table and link are exclusive: each listener ignores a
        // re-tap, selects itself, deselects the other two, hides the keyboard and shows only its
        // own content.
        if (!findViewById<QMUIAlphaImageButton>(R.id.qib_sign).isSelected) {
            updateBtnSelect(findViewById(R.id.qib_sign), true)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_sign).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_sign).isSelected) {
                return@setOnClickListener
            }
            updateBtnSelect(findViewById(R.id.qib_sign), true)

            if (findViewById<QMUIAlphaImageButton>(R.id.qib_table).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_table), true)
            }
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_link).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_link), true)
            }

            QMUIKeyboardHelper.hideKeyboard(it)
            findViewById<RecyclerView>(R.id.recycler_sign).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_table).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_link).visibility = View.GONE
        }

        // 设置了事件更新
        val launchActivityForSignAdd =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                when {
                    // Only RESULT_OK with a non-empty "Path" counts. The new signature goes to
                    // index 1, just after the placeholder at 0, keeping the newest first, and a
                    // Type "Sign" map with the path is posted on SignFragment.addSignLive.
                    result.resultCode == Activity.RESULT_OK -> {
                        val path = result.data?.getStringExtra("Path")
                        if (!path.isNullOrEmpty()) {
                            mSignAdapter.addData(1, path)
                            val map = HashMap<String, String>()
                            map["Type"] = "Sign"
                            map["Path"] = path
                            SignFragment.addSignLive.postValue(map)
                        }
                    }
                }
            }
        mSignAdapter = WordSignAdapter()
        // Position 0 is the "" placeholder that loadSign puts first, and it opens SignAddActivity.
        // Any other position is a saved image path inserted as Base64 data. The name keeps the
        // last slash: "/x/sign/a.png" gives "/a.png".
        mSignAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                val intent = Intent(mContext, SignAddActivity::class.java)
                launchActivityForSignAdd.launch(intent)
            } else {
                val path = mSignAdapter.getItem(position)
                val encode = Base64.encode(FileUtils.readFile2BytesByStream(path), Base64.NO_WRAP)
                mRichEditorAction.insertImageData(path.substring(path.lastIndexOf("/")), encode.toString(Charsets.UTF_8))
            }
        }
        findViewById<RecyclerView>(R.id.recycler_sign).layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.recycler_sign).adapter = mSignAdapter
        loadSign()


        // The table tab shows the row and column counters, which qib_add_sure reads.
        findViewById<QMUIAlphaImageButton>(R.id.qib_table).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_table).isSelected) {
                return@setOnClickListener
            }
            updateBtnSelect(findViewById(R.id.qib_table), true)

            if (findViewById<QMUIAlphaImageButton>(R.id.qib_sign).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_sign), true)
            }
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_link).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_link), true)
            }

            QMUIKeyboardHelper.hideKeyboard(it)
            findViewById<RecyclerView>(R.id.recycler_sign).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_table).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_link).visibility = View.GONE
        }
        // Each tap subtracts 1 and disables this button when the result is 1; for example 2
        // becomes 1 and the button greys out. Increase re-enables it, and there is no upper limit.
        findViewById<QMUIAlphaImageButton>(R.id.qib_tableLine_reduce).setOnClickListener {
            val line = findViewById<TextView>(R.id.tv_tableLine).text.toString().toInt() - 1
            findViewById<TextView>(R.id.tv_tableLine).text = "$line"
            if (line == 1) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_tableLine_reduce).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_tableLine_increase).setOnClickListener {
            val line = findViewById<TextView>(R.id.tv_tableLine).text.toString().toInt() + 1
            findViewById<TextView>(R.id.tv_tableLine).text = "$line"
            findViewById<QMUIAlphaImageButton>(R.id.qib_tableLine_reduce).isEnabled = true
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_tableRow_reduce).setOnClickListener {
            val line = findViewById<TextView>(R.id.tv_tableRow).text.toString().toInt() - 1
            findViewById<TextView>(R.id.tv_tableRow).text = "$line"
            if (line == 1) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_tableRow_reduce).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_tableRow_increase).setOnClickListener {
            val line = findViewById<TextView>(R.id.tv_tableRow).text.toString().toInt() + 1
            findViewById<TextView>(R.id.tv_tableRow).text = "$line"
            findViewById<QMUIAlphaImageButton>(R.id.qib_tableRow_reduce).isEnabled = true
        }


        findViewById<QMUIAlphaImageButton>(R.id.qib_link).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_link).isSelected) {
                return@setOnClickListener
            }
            updateBtnSelect(findViewById(R.id.qib_link), true)

            if (findViewById<QMUIAlphaImageButton>(R.id.qib_sign).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_sign), true)
            }
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_table).isSelected) {
                updateBtnSelect(findViewById(R.id.qib_table), true)
            }

            QMUIKeyboardHelper.hideKeyboard(it)
            findViewById<RecyclerView>(R.id.recycler_sign).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_table).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_link).visibility = View.VISIBLE
        }

    }

    /**
     * Builds the signature list on a background thread (LoadSignFunction: the saved signatures of
     * cacheSignPath, newest first) and hands it to the adapter on the UI thread. The list always
     * begins with the "" placeholder; a missing or empty folder leaves just the placeholder.
     */
    private fun loadSign() {
        // LoadSignFunction receives this activity and a list already seeded with the placeholder
        // entry.
        thread(block = LoadSignFunction(this, arrayListOf("")))
    }

    /**
     * Asks for a file name before the first save. onSureClick returns true only after a free name
     * has started save, and false for an empty name or an existing file.
     */
    fun inputTitle(content: String) {
        EditDialog(mContext)
            .setTitleValue("保存")
            .setContentHint("在此输入文档名称")
            .setOnSureListener(object : EditDialog.OnSureListener {
                override fun onSureClick(text: EditText?, s: String?): Boolean {
                    if (s!!.isEmpty()) {
                        Toast.makeText(this@CreateWordActivity, "请输入文档名称！", Toast.LENGTH_SHORT).show()
                    } else {
                        // The title and path are set on the model only once the name is accepted;
                        // a titled model would otherwise overwrite the refused file on the next save.
                        val path = App.getContext().documentsPath + "/" + s + ".txt"

                        // 判断是否存在
                        if (!File(path).exists()) {
                            mWordModel.title = s
                            mWordModel.path = path
                            save(content)
                            return  true
                        } else {
                            Toast.makeText(this@CreateWordActivity, "文档已存在！", Toast.LENGTH_SHORT).show()
                        }
                    }

                    return false
                }
            })
            .show()
    }

    /**
     * Writes on a background thread (SaveFileAction). On success it returns the model under "Word"
     * and the caller's "Position" with RESULT_OK and closes. On failure it shows an error tip and
     * stays open, so the user can retry.
     */
    fun save(content: String) {
        showLoadingC("正在保存")
        thread(block = SaveFileAction(this, content))
    }

    /**
     * The save flow (AdCloseCallBackRunnable) is posted to run after the current ad-close callback
     * returns, not inside it.
     */
    override fun adCloseCallBack() {
        // The base class handles its own ad-close work first, then the save flow is queued on the
        // top bar's message queue.
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.topBar).post(AdCloseCallBackRunnable(this))
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_word
    }

    override fun onDestroy() {
        // Posts an empty map, with no Type or Path key, on addSignLive as this screen goes away,
        // so it replaces any sign map this screen posted as the stream's latest value.
        SignFragment.addSignLive.postValue(HashMap<String, String>())
        super.onDestroy()
    }

    /**
     * Maps each reported ActionType to its toolbar button and sets, rather than toggles, its
     * highlight, so repeated reports of the same state change nothing. Null and unlisted types are
     * ignored.
     */
    fun updateBoolean(type: ActionType?, boolean: Boolean) {
        // 更新状态
        when(type) {
            ActionType.BOLD -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_b).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_b))
            }
            ActionType.ITALIC -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_i).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_i))
            }
            ActionType.UNDERLINE -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_u).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_u))
            }
            ActionType.STRIKETHROUGH -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_z).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_z))
            }
            ActionType.SUBSCRIPT -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_subscript).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_subscript))
            }
            ActionType.SUPERSCRIPT -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_superscript).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_superscript))
            }
            ActionType.JUSTIFY_LEFT -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_alignLeft).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_alignLeft))
            }
            ActionType.JUSTIFY_CENTER -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_alignCenter).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_alignCenter))
            }
            ActionType.JUSTIFY_RIGHT -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_alignRight).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_alignRight))

            }
            ActionType.JUSTIFY_FULL -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_alignFill).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_alignFill))
            }
            ActionType.ORDERED -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_list_number).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_list_number))
            }
            ActionType.UNORDERED -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_list_symbol).isSelected = boolean
                updateBtnSelect(findViewById(R.id.qib_list_symbol))
            }
            else -> {
            }
        }
    }

    /**
     * Inner, so it can reach the activity; activity exposes that outer instance. initWord
     * registers it as "MRichEditor" for the page's script.
     */
    inner class MRichEditorCallback : RichEditorCallback() {
        val activity: CreateWordActivity get() = this@CreateWordActivity

        /**
         * JavaScript interface methods are called on the WebView's bridge thread, not the main
         * thread, so the toolbar sync (NotifyFontStyleChangeRunnable) is posted with runOnUiThread.
         */
        override fun notifyFontStyleChange(type: ActionType?, value: String?) {
            runOnUiThread(NotifyFontStyleChangeRunnable(this, type, value))
        }
    }
}
