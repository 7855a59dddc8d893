/*
 * Builds one newest-first list from mind maps stored with LitePal and from .xls and .txt files in
 * the app's documents folder, and lets the user open, create, share, save, rename or delete each
 * entry. onAttach registers one result launcher that all three editor activities report back to,
 * and initKotlinWidget wires the buttons and adapter and then loads data on a worker thread.
 * loadData posts the finished list to the UI thread. Each editor returns the edited model plus a
 * "Position" extra: -1 inserts a new row at the top, and any other value replaces that row.
 * Wherever an entry's kind matters, its fields are checked in the order mind, excel, word.
 */
package com.velvivan.signature.fast.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.utils.MediaUtils
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.CreateExcelActivity
import com.velvivan.signature.fast.activity.CreateMindActivity
import com.velvivan.signature.fast.activity.CreateWordActivity
import com.velvivan.signature.fast.adapter.DocAdapter
import com.velvivan.signature.fast.base.BaseFragment
import com.velvivan.signature.fast.entity.DocModel
import com.velvivan.signature.fast.entity.ExcelModel
import com.velvivan.signature.fast.entity.MindMapItemModel
import com.velvivan.signature.fast.entity.MindMapModel
import com.velvivan.signature.fast.entity.WordModel
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.util.ShareUtils
import com.velvivan.signature.fast.util.ThisUtils
import com.velvivan.signature.fast.view.EditDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.fragment_doc.*
import org.litepal.LitePal
import java.io.File
import kotlin.concurrent.thread

class DocFragment : BaseFragment() {

    /**
     * Assigned in onAttach, so it exists before initKotlinWidget's click handlers can launch
     * through it.
     */
    private lateinit var mTurnCreate: ActivityResultLauncher<Intent>
    private lateinit var mAdapter: DocAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_doc
    }

    /**
     * The three buttons start an editor with no extras, so the result comes back without
     * "Position" and is treated as a new document.
     */
    override fun initKotlinWidget() {
        iv_doc_word.setOnClickListener {
            mTurnCreate.launch(Intent(mContext, CreateWordActivity::class.java))
        }
        iv_doc_excel.setOnClickListener {
            mTurnCreate.launch(Intent(mContext, CreateExcelActivity::class.java))
        }
        iv_doc_mind.setOnClickListener {
            mTurnCreate.launch(Intent(mContext, CreateMindActivity::class.java))
        }
        mAdapter = DocAdapter().apply {
            setEmptyView(getEmptyView())
            // Taps on these child views are routed through itemMoreClick, which maps each id to an
            // action.
            addChildClickViewIds(R.id.iv_item2, R.id.iv_item4, R.id.iv_item5, R.id.iv_item6, R.id.iv_item7)
            setOnItemChildClickListener { _, view, position ->
                itemMoreClick(view.id, position)
            }
            // Tapping a row opens its editor with the model and the row index, so the result
            // callback can overwrite this row instead of inserting a new one.
            setOnItemClickListener { _, _, position ->
                val docModel = getItem(position)
                if (docModel.mind != null) {
                    val i = Intent(mContext, CreateMindActivity::class.java)
                    i.putExtra("Mind", docModel.mind)
                    i.putExtra("Position", position)
                    mTurnCreate.launch(i)
                } else if (docModel.excel != null) {
                    val i = Intent(mContext, CreateExcelActivity::class.java)
                    i.putExtra("Excel", docModel.excel)
                    i.putExtra("Position", position)
                    mTurnCreate.launch(i)
                } else if (docModel.word != null) {
                    val i = Intent(mContext, CreateWordActivity::class.java)
                    i.putExtra("Word", docModel.word)
                    i.putExtra("Position", position)
                    mTurnCreate.launch(i)
                }
            }
        }
        recycler_doc.layoutManager = LinearLayoutManager(mContext)
        (recycler_doc.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_doc.adapter = mAdapter
        // The LitePal query and directory listing run off the main thread, and loadData hands its
        // result back through runOnUiThread.
        thread(start = true) {
            loadData()
        }
    }

    private fun getEmptyView(): View {
        val imageView = ImageView(mContext)
        imageView.setImageResource(R.mipmap.ic_doc_empty)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return imageView
    }

    /**
     * Gathers mind maps from the database and documents from disk into DocModel wrappers, sorts
     * them by time and replaces the adapter's whole list.
     */
    private fun loadData() {
        val models = ArrayList<DocModel>()
        //mind maps
        val findAll = LitePal.findAll(MindMapModel::class.java)
        if (findAll != null) {
            for (item in findAll) {
                models.add(DocModel(item))
            }
        }
        //excel and word files
        val documentsPath = App.getContext().documentsPath
        // listFiles returns null when the folder is missing or cannot be read, and that case
        // simply adds no documents.
        val documentsFile = File(documentsPath).listFiles()
        if (documentsFile != null) {
            for (item in documentsFile) {
                val fileName = item.name
                // Only the suffix is matched, with no dot. For example, "plan.xls" gives an
                // ExcelModel titled "plan", "notes.txt" gives a WordModel titled "notes", and
                // other files are skipped.
                if (fileName.endsWith("xls")) {
                    val index = fileName.lastIndexOf(".")
                    val title = fileName.substring(0, index)
                    val excelModel = ExcelModel(title, item.absolutePath, item.lastModified())
                    models.add(DocModel(excelModel))
                } else if (fileName.endsWith("txt")) {
                    val index = fileName.lastIndexOf(".")
                    val title = fileName.substring(0, index)
                    val wordModel = WordModel(title, item.absolutePath, item.lastModified())
                    models.add(DocModel(wordModel))
                }
            }
        }

        // Sorts newest first by the wrapped model's time. For example, times 100, 300 and 200 end
        // up as 300, 200, 100. A wrapper holding none of the three models sorts with -1.
        if (models.size > 1) {
            models.sortByDescending {
                when {
                    it.mind != null -> {
                        it.mind!!.time
                    }
                    it.excel != null -> {
                        it.excel!!.time
                    }
                    it.word != null -> {
                        it.word!!.time
                    }
                    else -> {
                        -1
                    }
                }
            }
        }

        // A fragment detached by the time the background load finishes has no list to fill.
        activity?.runOnUiThread {
            // setNewInstance swaps in the freshly built list in one step rather than appending to
            // the old one.
            mAdapter.setNewInstance(models)
        }
    }

    /**
     * Dispatches a tapped child view id to its action for the row at position.
     */
    private fun itemMoreClick(id: Int, position: Int) {
        when (id) {
            R.id.iv_item2 -> {
                // If updateCheckPosition returns false for this row, it is called again with -1,
                // the same value the delete path passes after removing a row.
                if (!mAdapter.updateCheckPosition(position)) {
                    mAdapter.updateCheckPosition(-1)
                }
            }
            R.id.iv_item4 -> {
                saveOrShare(position, true)
            }
            R.id.iv_item5 -> {
                rename(position)
            }
            R.id.iv_item6 -> {
                saveOrShare(position, false)
            }
            R.id.iv_item7 -> {
                delete(position)
            }
        }
    }

    /**
     * Mind maps go through the image copy path, which honours isShare. Excel entries are always
     * passed straight to ShareUtils.shareFile, and word entries take no action here.
     */
    private fun saveOrShare(position: Int, isShare: Boolean) {
        val docModel = mAdapter.getItem(position)
        val mindModel: MindMapModel? = docModel.mind
        val excelModel: ExcelModel? = docModel.excel
        if (mindModel != null) {
            saveOrShareMindImg(mindModel.img, isShare)
        } else if (excelModel != null) {
            val path = excelModel.path
            ShareUtils.shareFile(mContext, path)
        }
    }

    /**
     * The source image is checked first, so a missing or empty path shows an error without
     * starting the loading indicator or a thread.
     */
    private fun saveOrShareMindImg(path: String, isShare: Boolean) {
        val bsTip: String
        if (path.isEmpty() || !File(path).exists()) {
            if (isShare) bsTip = "分享失败，请检查文件是否被删除" else bsTip = "保存失败，请检查文件是否被删除"
            showErrorTip(iv_banner, bsTip)
            return
        }
        showLoadingC()
        thread(start = true) {
            // The image is copied under a fresh jpg name in the app's image folder and then
            // registered with the media store. Sharing then uses the copy, not the original path.
            val newFile = App.getContext().imgPath + "/" + ImageUtils.getJpgName()
            val saveSuccess = FileUtils.copyFile(path, newFile)
            MediaUtils.refreshSystemMedia(mContext, newFile)
            // The result is delivered only while the fragment still has an activity. Otherwise the
            // loading indicator and tips are not touched.
            activity?.runOnUiThread {
                hideLoading()
                if (saveSuccess) {
                    if (isShare) {
                        ShareUtils.sharePicture(mContext, newFile)
                    } else {
                        showSuccessTip(iv_banner, "保存成功")
                    }
                } else {
                    if (isShare) {
                        showErrorTip(iv_banner, "分享失败，读取文件错误")
                    } else {
                        showErrorTip(iv_banner, "保存失败，读取文件错误")
                    }
                }
            }
        }
    }

    /**
     * Opens a dialog prefilled with the entry's current title and applies the new name to the
     * database record or to the file on disk.
     */
    private fun rename(position: Int) {
        val docModel = mAdapter.getItem(position)
        val mindModel: MindMapModel? = docModel.mind
        val excelModel: ExcelModel? = docModel.excel
        val wordModel: WordModel? = docModel.word
        // Both the hint and the starting text are the current title. The placeholder hint and
        // empty text are used only when no model is present.
        val hintValue = when {
            mindModel != null -> {
                mindModel.title
            }
            excelModel != null -> {
                excelModel.title
            }
            wordModel != null -> {
                wordModel.title
            }
            else -> {
                "请输入名称"
            }
        }
        val titleValue = when {
            mindModel != null -> {
                mindModel.title
            }
            excelModel != null -> {
                excelModel.title
            }
            wordModel != null -> {
                wordModel.title
            }
            else -> {
                ""
            }
        }
        EditDialog(mContext).setTitleValue("重命名").setContentHint(hintValue).setContentValue(titleValue)
            .setOnSureListener { _, s ->
                if (s.isEmpty()) {
                    Toast.makeText(requireActivity(), "请输入名称", Toast.LENGTH_SHORT).show()
                    return@setOnSureListener false
                }
                when {
                    mindModel != null -> {
                        // Mind maps are renamed in the database by id and in the in-memory model,
                        // so the row can be redrawn without reloading.
                        val c = ContentValues()
                        c.put("title", s)
                        LitePal.update(MindMapModel::class.java, c, mindModel.id)
                        mindModel.title = s
                        docModel.mind = mindModel
                        mAdapter.notifyItemChanged(position)
                    }
                    excelModel != null -> {
                        // The file is renamed to documentsPath/<name>.xls, for example "Budget"
                        // gives ".../Budget.xls". That keeps the suffix that loadData looks for,
                        // so the entry is found again on the next load.
                        val newPath = App.getContext().documentsPath + "/" + s + ".xls"
                        FileUtils.renameFile(excelModel.path, newPath)
                        excelModel.title = s
                        excelModel.path = newPath
                        docModel.excel = excelModel
                        mAdapter.notifyItemChanged(position)
                    }
                    wordModel != null -> {
                        // Same as the Excel case, with the ".txt" suffix that loadData maps to
                        // WordModel.
                        val newPath = App.getContext().documentsPath + "/" + s + ".txt"
                        FileUtils.renameFile(wordModel.path, newPath)
                        wordModel.title = s
                        wordModel.path = newPath
                        docModel.word = wordModel
                        mAdapter.notifyItemChanged(position)
                    }
                }
                true
            }.show()
    }

    /**
     * Asks for confirmation, then removes the entry's stored data and its row from the adapter.
     */
    private fun delete(position: Int) {
        QMUIDialog.MessageDialogBuilder(mContext).setMessage("确定要删除吗？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                val docModel = mAdapter.getItem(position)
                val mindModel: MindMapModel? = docModel.mind
                val excelModel: ExcelModel? = docModel.excel
                val wordModel: WordModel? = docModel.word
                when {
                    mindModel != null -> {
                        // A mind map's items are looked up by the map's time as a string. They are
                        // removed recursively before the map's own record and its image file.
                        val items = ThisUtils.getMindMapItems(mindModel.time.toString())
                        if (items.isNotEmpty()) {
                            clearItem(items)
                        }
                        LitePal.delete(MindMapModel::class.java, mindModel.id)
                        FileUtils.deleteFile(mindModel.img)
                        // The check position is reset before removeAt, so the adapter is not left
                        // pointing at the removed index.
                        mAdapter.updateCheckPosition(-1)
                        mAdapter.removeAt(position)
                    }
                    excelModel != null -> {
                        FileUtils.deleteFile(excelModel.path)
                        mAdapter.updateCheckPosition(-1)
                        mAdapter.removeAt(position)
                    }
                    wordModel != null -> {
                        FileUtils.deleteFile(wordModel.path)
                        mAdapter.updateCheckPosition(-1)
                        mAdapter.removeAt(position)
                    }
                }
            }.show()
    }

    /**
     * Deletes depth-first. Each item's own children are fetched by that item's time and cleared
     * before the item itself is deleted. For example, a root with child A and grandchild B deletes
     * B, then A.
     */
    private fun clearItem(items: ArrayList<MindMapItemModel>) {
        for (item in items) {
            val itemS = ThisUtils.getMindMapItems(item.time.toString())
            clearItem(itemS)
            LitePal.delete(MindMapItemModel::class.java, item.id)
        }
    }

    /**
     * registerForActivityResult is called here, during attach, so the launcher is registered
     * before the fragment starts.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mTurnCreate = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing result or missing extra falls back to -1, which is the same as a new
                // document.
                val position = result.data?.getIntExtra("Position", -1) ?: -1
                val mind = result.data?.getParcelableExtra<MindMapModel>("Mind")
                val excel = result.data?.getParcelableExtra<ExcelModel>("Excel")
                val word = result.data?.getParcelableExtra<WordModel>("Word")
                // The returned wrapper gets the first non-null of mind, excel and word.
                val docModel = DocModel()
                if (mind != null) {
                    docModel.mind = mind
                } else if (excel != null) {
                    docModel.excel = excel
                } else if (word != null) {
                    docModel.word = word
                }
                // A new document is inserted at index 0 to match the newest-first order, and the
                // list scrolls there so it is visible. An edited one replaces the row it was
                // opened from.
                if (position == -1) {
                    mAdapter.addData(0, docModel)
                    recycler_doc.scrollToPosition(0)
                } else {
                    mAdapter.setData(position, docModel)
                }
            }
        }
    }

}
