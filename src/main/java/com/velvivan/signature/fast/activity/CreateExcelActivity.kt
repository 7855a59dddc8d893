/*
 * Screen for creating a new spreadsheet or editing one loaded from a file, with a bottom panel for
 * changing the selected cell's text, size, font, style and colours. Tapping a cell in excel_table
 * sets mSelectTabModel, and refreshUi copies that cell's values into the controls. Each edit
 * handler first records an ExcelStepModel through addOp, then changes the cell and redraws. That
 * history drives undo and redo and the unsaved-changes prompt on exit. Saving runs in this order:
 * the save button shows an ad, adCloseCallBack asks for storage permission, then save writes the
 * file on a worker thread and returns the model as the activity result.
 */
package com.velvivan.signature.fast.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.ExcelColorAdapter
import com.velvivan.signature.fast.adapter.ExcelTypefaceAdapter
import com.velvivan.signature.fast.entity.ExcelModel
import com.velvivan.signature.fast.entity.ExcelStepModel
import com.velvivan.signature.fast.entity.ExcelTabModel
import com.velvivan.signature.fast.entity.TypefaceModel
import com.velvivan.signature.fast.util.ThisUtils
import com.velvivan.signature.fast.view.EditDialog
import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import jxl.format.Colour

import kotlinx.android.synthetic.main.activity_create_excel.*

import org.jetbrains.anko.toast

import kotlin.concurrent.thread

class CreateExcelActivity : AdActivity() {

    /**
     * While true, addOp records nothing, so any step that arrives while refreshUi is copying a
     * cell's values into the controls stays out of the history.
     */
    private var mIsRefreshUi = false

    /**
     * The model of the file being edited: an empty title means it has never been saved, and save
     * then asks for a name.
     */
    internal var mExcelModel = ExcelModel()

    /**
     * True while the save name dialog is up, so the keyboard listener leaves the edit and input
     * panels alone while the dialog's keyboard opens and closes.
     */
    private var mIsSave = false

    /**
     * Tint for style buttons (bold, italic, underline, strike) that are switched on.
     */
    private val mSelectColor = Color.parseColor("#46AF22")

    /**
     * History of recorded steps. Entries after mOpIndex have been undone and can be redone until a
     * new step is added.
     */
    private val mOps = ArrayList<ExcelStepModel>()

    /**
     * Steps currently undone. addOp drops them from mOps, so a new edit discards the redo branch.
     */
    private val mOpDelete = ArrayList<ExcelStepModel>()

    /**
     * Index in mOps of the last applied step. It is -1 when nothing can be undone.
     */
    private var mOpIndex = -1

    override fun getContentViewId(): Int {
        return R.layout.activity_create_excel
    }

    override fun init() {
        // Back is routed through doOnBackPressed so unsaved changes are confirmed first.
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        // Saving starts with the ad. The real save runs from adCloseCallBack once the ad is
        // closed.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
            showVipAd()
        }
        showSecondPageAd(bannerView)
        // Undo and redo start disabled because the history is empty.
        qib_back.isEnabled = false
        qib_reback.isEnabled = false

        qib_back.setOnClickListener {
            back()
        }
        qib_reback.setOnClickListener {
            reback()
        }
        qib_edit.setOnClickListener {
            edit()
        }

        initTabOp()

        initExcel()
    }

    private fun initExcel() {
        // With no "Excel" extra a new default table is shown. Otherwise the file at the model's
        // path is read on a background thread, and the table is shown back on the UI thread.
        val excel = intent.getParcelableExtra<ExcelModel>("Excel")
        if (excel == null) {
            topBar.setTitle("新建表格")
            excel_table.loadDefaultData()
            excel_table.showData()
        } else {
            topBar.setTitle("编辑表格")
            mExcelModel = excel
            showLoadingC("加载中...")
            thread {
                val loaded = excel_table.loadFileData(excel.path)
                runOnUiThread {
                    hideLoading()
                    if (!loaded) {
                        // A file that can't be read is not shown half loaded.
                        toast("表格加载失败")
                        finish()
                        return@runOnUiThread
                    }
                    excel_table.showData()
                }
            }
        }
        excel_table.setOnItemClickListener {
            // mSelectTabModel is lateinit, so it is checked before comparing. Tapping the already
            // selected cell does nothing, which keeps the controls from being reset.
            if (::mSelectTabModel.isInitialized) {
                if (mSelectTabModel == it) {
                    return@setOnItemClickListener
                }
            }
            mSelectTabModel = it
            refreshUi()
        }
    }

    internal lateinit var mSelectTabModel: ExcelTabModel

    private fun refreshUi() {
        // The flag brackets every control update below, so none of them can add a history step.
        mIsRefreshUi = true
        et_content.setText(mSelectTabModel.content)
        et_content.setSelection(mSelectTabModel.content.length)
        QMUIKeyboardHelper.hideKeyboard(et_content)

        mTypefaceAdapter.updateCheckPositionByData(mSelectTabModel.textTypeface)
        tv_textSize1.text = "${mSelectTabModel.textSize}像素"
        tv_textSize2.text = "${mSelectTabModel.textSize}像素"

        // 6 and 36 are the text size bounds also used by the +/- handlers. At a bound the button
        // that would pass it is disabled.
        when (mSelectTabModel.textSize) {
            6 -> {
                qib_textSize_reduce.isEnabled = false
                qib_textSize_increase.isEnabled = true
            }
            36 -> {
                qib_textSize_reduce.isEnabled = true
                qib_textSize_increase.isEnabled = false
            }
            else -> {
                qib_textSize_reduce.isEnabled = true
                qib_textSize_increase.isEnabled = true
            }
        }

        // isSelected is set directly, then updateBtnSelect runs with isUpdate false, which
        // repaints the tint without toggling.
        qib_b.isSelected = mSelectTabModel.bold
        qib_i.isSelected = mSelectTabModel.italic
        qib_u.isSelected = mSelectTabModel.underlineText
        qib_z.isSelected = mSelectTabModel.strikeThruText
        updateBtnSelect(qib_b, false)
        updateBtnSelect(qib_i, false)
        updateBtnSelect(qib_u, false)
        updateBtnSelect(qib_z, false)

        mTextColorAdapter.updateCheckPositionByData(mSelectTabModel.textColour)
        val color = ThisUtils.getColor(mSelectTabModel.textColour.defaultRGB)
        qiv2_textColor1.setBackgroundColor(color)
        qiv2_textColor2.setBackgroundColor(color)


        mBgColorAdapter.updateCheckPositionByData(mSelectTabModel.bgColour)
        val bgColor = ThisUtils.getColor(mSelectTabModel.bgColour.defaultRGB)
        qiv2_bgColor1.setBackgroundColor(bgColor)
        qiv2_bgColor2.setBackgroundColor(bgColor)


        mIsRefreshUi = false
    }

    /**
     * With isUpdate true the button's selected state is flipped first. In either case the tint is
     * then set from the resulting state: green when selected, transparent when not.
     */
    private fun updateBtnSelect(
        btn: QMUIAlphaImageButton,
        isUpdate: Boolean = true,
    ) {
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
     * Called before the cell is changed, so the step is built from the cell while it still holds
     * its old values.
     */
    private fun addOp(op: ExcelStepModel) {
        if (mIsRefreshUi) {
            return
        }
        // Any undone steps are discarded, so redo is only possible straight after undo.
        mOps.removeAll(mOpDelete)
        mOpDelete.clear()
        mOps.add(op)
        // The new step becomes the current one. Undo is enabled and redo is disabled because
        // nothing is ahead of it.
        mOpIndex = mOps.size - 1
        qib_back.isEnabled = true
        qib_reback.isEnabled = false
    }

    /**
     * Undoes the step at mOpIndex, keeps it in mOpDelete for redo, and moves the index back one.
     * Example: with 3 steps and index 2, one undo leaves index 1 with redo enabled. At index -1
     * undo is disabled.
     */
    private fun back() {
        val model = mOps[mOpIndex]
        mOpDelete.add(model)
        model.back()
        refreshTable()
        // The controls are reloaded only when the undone step belongs to the selected cell.
        if (mSelectTabModel == model.model) {
            refreshUi()
        }
        mOpIndex--
        qib_reback.isEnabled = true
        if (mOpIndex < 0) {
            qib_back.isEnabled = false
        }
    }

    /**
     * Redo moves the index forward and calls back() on that step again, so the step's back()
     * serves both undo and redo. Redo is disabled once the last step in mOps is reapplied.
     */
    private fun reback() {
        mOpIndex++
        qib_back.isEnabled = true
        val model = mOps[mOpIndex]
        mOpDelete.remove(model)
        model.back()
        refreshTable()
        if (mSelectTabModel == model.model) {
            refreshUi()
        }
        if (mOpIndex >= mOps.size - 1) {
            qib_reback.isEnabled = false
        }
    }

    private fun edit() {
        // The edit panel needs a selected cell, because every handler in it works on
        // mSelectTabModel.
        if (!::mSelectTabModel.isInitialized) {
            showErrorTip(topBar, "请先选中单元格")
            return
        }
        // The edit button's selected state decides whether the panel slides in or out, so pressing
        // it again closes the panel.
        updateBtnSelect(qib_edit)
        if (qib_edit.isSelected) {
            QMUIViewHelper.slideIn(
                cl_edit,
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
        } else {
            QMUIViewHelper.slideOut(
                cl_edit,
                200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
        }
    }

    private fun initTabOp() {

        // Opening the keyboard hides the edit panel and clears the edit button. The text input bar
        // is visible only while the keyboard is open.
        QMUIKeyboardHelper.setVisibilityEventListener(this) { isOpen, _ ->
            if (!mIsSave) {
                if (isOpen) {
                    cl_edit.visibility = View.GONE
                    if (qib_edit.isSelected) {
                        updateBtnSelect(qib_edit)
                    }
                }
                cl_input.visibility = if (isOpen) View.VISIBLE else View.GONE
            }
            false
        }

        qib_sure.setOnClickListener {
            val s = et_content.text.toString()
            // Nothing is recorded when the text is unchanged. The step is added before content is
            // replaced so it holds the old text.
            if (s != mSelectTabModel.content) {
                et_content.setText("")
                addOp(ExcelStepModel.content(mSelectTabModel))
                mSelectTabModel.content = s
                QMUIKeyboardHelper.hideKeyboard(et_content)
                refreshTable()
            }
        }

        qib_edit_sure.setOnClickListener {
            // If a sub panel (font, text colour, fill colour) is open, confirming returns to the
            // main panel. Otherwise it closes the edit panel.
            if (qtv_back.isVisible) {
                qtv_back.callOnClick()
            } else {
                edit()
            }
        }

        qib_keyboard.setOnClickListener {
            // edit() toggles the panel shut first, then the keyboard is opened for typing.
            edit()
            QMUIKeyboardHelper.showKeyboard(et_content, true)
        }

        cl_typeface1.setOnClickListener {
            qib_font.visibility = View.GONE
            qib_keyboard.visibility = View.GONE
            tv_title.text = "字体"
            tv_title.isVisible = true
            qtv_back.isVisible = true
            QMUIViewHelper.slideIn(ll_edit_font, 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }

        qtv_back.setOnClickListener {
            qib_font.visibility = View.VISIBLE
            qib_keyboard.visibility = View.VISIBLE
            tv_title.isGone = true
            qtv_back.isGone = true
            // The visible sub panel is checked in the order font, text colour, fill colour, and
            // only the first match is slid out.
            val l = if (ll_edit_font.isVisible) {
                ll_edit_font
            } else if (ll_textColor.isVisible) {
                ll_textColor
            } else if (ll_bgColor.isVisible) {
                ll_bgColor
            } else {
                null
            }
            l?.let { ll ->
                QMUIViewHelper.slideOut(ll, 200, null, true, QMUIDirection.LEFT_TO_RIGHT)
            }
        }

        qib_textSize_reduce.setOnClickListener {
            addOp(ExcelStepModel.textSize(mSelectTabModel))
            // The bounds keep the size within 6..36. Example: at 7 one reduce gives 6 and disables
            // reduce. The table is redrawn only when the cell has text, since size alone shows
            // nothing in an empty cell.
            mSelectTabModel.textSize--
            if (mSelectTabModel.textSize == 6) {
                qib_textSize_reduce.isEnabled = false
            }
            qib_textSize_increase.isEnabled = true
            tv_textSize1.text = "${mSelectTabModel.textSize}像素"
            tv_textSize2.text = "${mSelectTabModel.textSize}像素"
            if (mSelectTabModel.content.isNotEmpty()) {
                refreshTable()
            }
        }
        qib_textSize_increase.setOnClickListener {
            addOp(ExcelStepModel.textSize(mSelectTabModel))
            mSelectTabModel.textSize++
            if (mSelectTabModel.textSize == 36) {
                qib_textSize_increase.isEnabled = false
            }
            qib_textSize_reduce.isEnabled = true
            tv_textSize1.text = "${mSelectTabModel.textSize}像素"
            tv_textSize2.text = "${mSelectTabModel.textSize}像素"
            if (mSelectTabModel.content.isNotEmpty()) {
                refreshTable()
            }
        }

        mTypefaceAdapter = ExcelTypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener { adapter, _, position ->
            if (mTypefaceAdapter.updateCheckPosition(position)) {
                val item = adapter.getItem(position) as TypefaceModel
                addOp(ExcelStepModel.textTypeface(mSelectTabModel))
                mSelectTabModel.textTypeface = item
                tv_typeface.text = item.name
                refreshTab()
            }
        }
        recycler_typeface.layoutManager = LinearLayoutManager(mContext)
        (recycler_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_typeface.adapter = mTypefaceAdapter

        qib_b.setOnClickListener {
            // The button is toggled first, and the cell's flag is then copied from its new state.
            // The same order applies to italic, underline and strike.
            updateBtnSelect(qib_b)
            addOp(ExcelStepModel.bold(mSelectTabModel))
            mSelectTabModel.bold = qib_b.isSelected
            refreshTab()
        }
        qib_i.setOnClickListener {
            updateBtnSelect(qib_i)
            addOp(ExcelStepModel.italic(mSelectTabModel))
            mSelectTabModel.italic = qib_i.isSelected
            refreshTab()
        }
        qib_u.setOnClickListener {
            updateBtnSelect(qib_u)
            addOp(ExcelStepModel.underlineText(mSelectTabModel))
            mSelectTabModel.underlineText = qib_u.isSelected
            refreshTab()
        }
        qib_z.setOnClickListener {
            updateBtnSelect(qib_z)
            addOp(ExcelStepModel.strikeThruText(mSelectTabModel))
            mSelectTabModel.strikeThruText = qib_z.isSelected
            refreshTab()
        }

        cl_textColor.setOnClickListener {
            qib_font.visibility = View.GONE
            qib_keyboard.visibility = View.GONE
            tv_title.text = "字体颜色"
            tv_title.isVisible = true
            qtv_back.isVisible = true
            QMUIViewHelper.slideIn(ll_textColor, 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }
        mTextColorAdapter = ExcelColorAdapter()
        mTextColorAdapter.setOnItemClickListener { adapter, _, position ->
            if (mTextColorAdapter.updateCheckPosition(position)) {
                addOp(ExcelStepModel.textColour(mSelectTabModel))
                val item = adapter.getItem(position) as Colour
                val color = ThisUtils.getColor(item.defaultRGB)
                qiv2_textColor1.setBackgroundColor(color)
                qiv2_textColor2.setBackgroundColor(color)
                mSelectTabModel.textColour = item
                refreshTab()
            }
        }
        // Colours are laid out six per row. Each item is a jxl Colour, and its defaultRGB is
        // turned into an Android colour for the preview swatches.
        recycler_textColor.layoutManager = GridLayoutManager(mContext, 6)
        (recycler_textColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_textColor.adapter = mTextColorAdapter

        cl_bgColor.setOnClickListener {
            qib_font.visibility = View.GONE
            qib_keyboard.visibility = View.GONE
            tv_title.text = "填充颜色"
            tv_title.isVisible = true
            qtv_back.isVisible = true
            QMUIViewHelper.slideIn(ll_bgColor, 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
        }
        mBgColorAdapter = ExcelColorAdapter()
        mBgColorAdapter.setOnItemClickListener { adapter, _, position ->
            if (mBgColorAdapter.updateCheckPosition(position)) {
                addOp(ExcelStepModel.bgColour(mSelectTabModel))
                val item = adapter.getItem(position) as Colour
                val color = ThisUtils.getColor(item.defaultRGB)
                qiv2_bgColor1.setBackgroundColor(color)
                qiv2_bgColor2.setBackgroundColor(color)
                mSelectTabModel.bgColour = item
                // Fill colour forces a redraw even for an empty cell, unlike text styling.
                refreshTab(true)
            }
        }
        recycler_bgColor.layoutManager = GridLayoutManager(mContext, 6)
        (recycler_bgColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_bgColor.adapter = mBgColorAdapter
    }

    /**
     * Style changes only redraw the table, and only when the cell has text or force is set. An
     * exception is shown as a tip instead of being thrown.
     */
    private fun refreshTab(force: Boolean = false) {
        try {
            if (mSelectTabModel.content.isNotEmpty() || force) {
                excel_table.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showNormalTip(topBar, "刷新失败")
        }
    }

    /**
     * Content, size and undo/redo changes both redraw and notify the table of changed data,
     * reporting success as a Boolean.
     */
    private fun refreshTable(): Boolean {
        try {
            excel_table.invalidate()
            excel_table.notifyDataChanged()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            showNormalTip(topBar, "刷新失败")
        }
        return false
    }

    private lateinit var mTypefaceAdapter: ExcelTypefaceAdapter
    private lateinit var mTextColorAdapter: ExcelColorAdapter
    private lateinit var mBgColorAdapter: ExcelColorAdapter

    fun save() {
        // A model with a title has been saved before, so it is written straight to its existing
        // path. Otherwise a name is asked for first.
        if (mExcelModel.title.isEmpty()) {
            mIsSave = true
            val dialog = EditDialog(mContext)
                .setTitleValue("保存")
                .setContentHint("在此输入表格名称")
            dialog.setOnShowListener {
                mIsSave = true
            }
            dialog.setOnDismissListener {
                mIsSave = false
            }
            dialog.setOnSureListener { _, s ->
                if (s.isEmpty()) {
                    toast("请输入表格名称！")
                    false
                } else {
                    // The file name is the entered title, e.g. title "a" gives documentsPath +
                    // "/a.xls". Both are kept only once the file is written, so a failed save asks
                    // for a name again.
                    doSaveFile(s, App.getContext().documentsPath + "/" + s + ".xls")
                    true
                }
            }
            dialog.show()
        } else {
            doSaveFile()
        }
    }

    /**
     * Defaults write to the model's current title and path. The table is saved off the UI thread,
     * and the model is updated only if the write succeeds.
     */
    private fun doSaveFile(title: String = mExcelModel.title, path: String = mExcelModel.path) {
        showLoadingC("正在保存")
        thread {
            val result = excel_table.save(path)
            runOnUiThread {
                hideLoading()
                if (result) {
                    mExcelModel.title = title
                    mExcelModel.path = path
                    toast("保存成功~")
                    val intent = Intent()
                    intent.putExtra("Excel", mExcelModel)
                    // The caller's "Position" extra is passed back unchanged, or -1 if it was not
                    // given, together with the saved model.
                    intent.putExtra("Position", getIntent().getIntExtra("Position", -1))
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    showErrorTip(topBar, "保存失败")
                }
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // The permission request is posted to the top bar, so it runs after the ad close callback
        // returns. save runs only once the permission is held.
        topBar.post {
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                "用于保存excel文件至本地。",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        save()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    override fun doOnBackPressed() {
        // An enabled undo button stands for unsaved changes, so only then is exit confirmed. After
        // every step is undone the screen closes without asking.
        if (qib_back.isEnabled) {
            QMUIDialog.MessageDialogBuilder(this).setMessage("表格还未保存确定要退出吗?")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }.addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    super.doOnBackPressed()
                }.show()
        } else {
            super.doOnBackPressed()
        }
    }
}
