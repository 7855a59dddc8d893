/*
 * Lists document files found on shared storage so the user can pick one to open in a preview
 * screen. init reads the "Type" extra to choose Word or PDF mode. It then either starts a scan or
 * shows a no-permission state whose button opens the storage-permission settings, and
 * turnSystemPermissionBack rescans once access has been granted there. loadData walks the storage
 * tree on a background thread through the recursive loadDoc, filling mDocList, sorts it newest
 * first and hands it to the adapter on the UI thread. Tapping an item opens the PDF or Word
 * preview according to the file's extension.
 */
package com.velvivan.signature.fast.activity

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.DocImpAdapter
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_doc_imp.*
import java.io.File
import kotlin.concurrent.thread

class DocImpActivity : AdActivity() {

    /**
     * Any value other than "Word" puts the screen in PDF mode, both for the title and for isDoc.
     */
    private var mType: String = "Word"
    /**
     * Filled by the scan thread and passed to the adapter on the UI thread; emptied at the start
     * of each loadData so a rescan does not duplicate entries.
     */
    private val mDocList = ArrayList<File>()
    private lateinit var mAdapter: DocImpAdapter

    override fun init() {
        mType = intent.getStringExtra("Type") ?: mType
        topBar.setTitle(if (mType == "Word") "文档导入" else "PDF导入")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        showSecondPageAd(bannerView)

        loading_doc.setBtnClickListener {
            XXPermissions.startPermissionActivity(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
        }

        if (hasPermission()) {
            loadData()
        } else {
            loading_doc.showNoPermission()
        }

        // Registered inside init so the launcher exists before any tap; a RESULT_OK from a preview
        // closes this screen as well.
        val preDoc = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK){
                finish()
            }
        }

        mAdapter = DocImpAdapter()
        mAdapter.setOnItemClickListener { _, _, position ->
            val doc = mAdapter.getItem(position)
            // The choice uses a case-insensitive suffix, so "a.PDF" opens the PDF preview and any
            // other file goes to the Word preview.
            if (doc.name.endsWith("pdf", true)) {
                val intent = Intent(mContext, PreviewPdfActivity::class.java)
                intent.putExtra("Path", doc.absolutePath)
                preDoc.launch(intent)
                finish()
            } else {
                val intent = Intent(mContext, PreviewWordActivity::class.java)
                intent.putExtra("Path", doc.absolutePath)
                preDoc.launch(intent)
                finish()
            }
        }
        recycler_doc.layoutManager = LinearLayoutManager(mContext)
        recycler_doc.adapter = mAdapter
    }

    override fun getContentViewId(): Int = R.layout.activity_doc_imp

    /**
     * Either the all-files permission or the older write permission is enough to scan.
     */
    private fun hasPermission(): Boolean {
        return XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE) ||
                XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun loadData(){
        mDocList.clear()
        val documents = File(App.getContext().getDocumentsPath())
        if (!documents.exists()) {
            loading_doc.showTip("暂无文档")
            return
        }
        val parent = documents.parentFile
        if (parent == null || !parent.exists()) {
            loading_doc.showTip("暂无文档")
            return
        }
        // Scan starts two levels above the documents directory
        val root = parent.parentFile
        if (root == null || !root.exists()) {
            return
        }
        thread {
            loadDoc(root)

            // In Word mode, .txt files lying directly in the documents directory are added too,
            // without descending into its subfolders.
            if (mType == "Word") {
                val file = File(App.getContext().getDocumentsPath())
                file.listFiles()?.forEach {
                    if (it.name.endsWith("txt", true)){
                        mDocList.add(it)
                    }
                }
            }

            if (mDocList.size > 1){
                mDocList.sortByDescending {
                    it.lastModified()
                }
            }

            // The loading view and the adapter are only touched here on the main thread, after the
            // scan has finished.
            runOnUiThread {
                loading_doc.hide()
                mAdapter.setList(mDocList)
                if (mDocList.isEmpty()) loading_doc.showTip("暂无文档")
            }
        }
    }

    private fun loadDoc(file: File) {
        file.listFiles()?.forEach {
            // Hidden entries, whose names start with ".", are skipped, whether they are files or
            // folders.
            if (it.name.startsWith(".", true)) return@forEach
            if (it.isDirectory) {
                // Any folder whose path ends in "Android" is not descended into.
                if (!it.absolutePath.endsWith("Android")) {
                    loadDoc(it)
                }
            } else {
                // Files under 512 bytes are left out; for example, a 300-byte "x.pdf" is skipped.
                if (isDoc(it.name) && it.length() >= 512){
                    mDocList.add(it)
                }
            }
        }
    }

    /**
     * Only the ending of the name is matched, so "report.doc" counts but "report.docx" does not.
     */
    private fun isDoc(name: String): Boolean{
        return if (mType == "Word") name.endsWith("doc", true)
        else name.endsWith("pdf", true)
    }

    /**
     * Runs when the user comes back from the permission settings; the loading state is shown again
     * before the rescan replaces the list.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (hasPermission()) {
            loading_doc.showLoading()
            loadData()
        }
    }
}
