/*
 * Shows the signature images kept as jpg files in the app's signature folder and starts the import
 * flows for images, Word, PDF and scanning. The list is rebuilt from disk on a background thread
 * at each resume, and signatureLive pushes single new files to its top. A child click on a row
 * stores its index in pos. The edit and share popups opened from there read that stored index, so
 * they act on the row tapped last. Renaming keeps the file, the media store entry and any
 * PdfSignModel row that held the old path in step.
 */
package com.velvivan.signature.fast.fragment

import android.content.ContentValues
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.CropActivity
import com.velvivan.signature.fast.activity.DocImpActivity
import com.velvivan.signature.fast.activity.DocScanActivity
import com.velvivan.signature.fast.activity.PreviewImgActivity
import com.velvivan.signature.fast.adapter.SignatureAdapter
import com.velvivan.signature.fast.base.BaseFragment
import com.velvivan.signature.fast.entity.PdfSignModel
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.util.ShareUtils
import com.velvivan.signature.fast.view.EditDialog
import com.velvivan.signature.fast.view.home_popu
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.runOnUiThread
import org.litepal.LitePal

class HomeFragment  : BaseFragment() {
    /**
     * Registered in onAttach, before the fragment is started, as the Activity Result API requires;
     * the image button's launch depends on this having run.
     */
    private lateinit var mPickerImg: ActivityResultLauncher<MediaPickerParameter>
    companion object{
        // Lives in the companion object, so a newly observing fragment also receives the last
        // posted path; the loadData on resume then replaces the whole list anyway.
        val signatureLive =  MutableLiveData<String>()
    }
    /**
     * Stays -1 until a child click sets it, and the popups index mAdapter with it, so they rely on
     * a prior child click.
     */
    var pos = -1
    val mAdapter = SignatureAdapter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mPickerImg = registerForActivityResult(MediaPickerContract()) { result ->

            if(result.isPicker){
                // Only the first picked path is passed on to cropping.
                CropActivity.show(context, result.firstPath)
            }
        }
    }

    override fun initKotlinWidget() {
        // Empty strings are skipped; a new file goes in at index 0, so the latest signature shows
        // first.
        signatureLive.observe(this,{
            if(it.isNotEmpty()){
                mAdapter.addData(0, File(it));
            }
        })
        iv_home_img.setOnClickListener {
            mPickerImg.launch(MediaPickerParameter())
        }

        iv_home_doc.setOnClickListener {
            // Without storage access, showPermissionTip requests it and then runs the same launch;
            // the "Type" extra picks Word or Pdf for DocImpActivity.
            if (hasPermission()) {
                requireActivity().startActivity<DocImpActivity>("Type" to "Word")
            } else {
                showPermissionTip {
                    requireActivity().startActivity<DocImpActivity>("Type" to "Word")
                }
            }

        }
        iv_home_pdf.setOnClickListener {
            if (hasPermission()) {
                requireActivity().startActivity<DocImpActivity>("Type" to "Pdf")
            } else {
                showPermissionTip {
                    requireActivity().startActivity<DocImpActivity>("Type" to "Pdf")
                }
            }

        }
        iv_home_scan.setOnClickListener {
            requireActivity().startActivity<DocScanActivity>()
        }
        mAdapter.setHasStableIds(true)
        mAdapter.setEmptyView(getEmptyView())
        // Only these four child views reach the child listener, and each of them opens the same
        // edit popup.
        mAdapter.addChildClickViewIds(R.id.iv_item2,R.id.iv_item4,R.id.iv_item5,R.id.iv_item7)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            pos=position
            showedit()
        }
        // Hands over every current path plus the tapped index, so the preview can page through the
        // whole list starting at the tapped image.
        mAdapter.setOnItemClickListener { adapter, view, position ->

            val imgs = ArrayList<String>()
            mAdapter.data.forEach { imgs.add(it.absolutePath) }
            PreviewImgActivity.show(mContext,imgs,position)
        }

        recycler_home.layoutManager = LinearLayoutManager(mContext)
        (recycler_home.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_home.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }


    /**
     * The event runs only through the havePermission callback.
     */
    internal fun showPermissionTip(event: () -> Unit){
        MyPermissionsUtils.requestPermissionsTurn(this@HomeFragment, "用于图片、文档、PDF导入，实现文件签字。", object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                event()
            }
        }, Permission.MANAGE_EXTERNAL_STORAGE)
    }

    // Either full storage access or legacy write access is enough for importing files
    fun hasPermission(): Boolean {
        return XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
                || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun getEmptyView():View{
        return ImageView(mContext).apply {
            setImageResource(R.mipmap.ic_home_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * listFiles returns null when the folder is missing or unreadable, which leaves the list empty
     * and shows the empty view. The suffix check ignores case, so "a.JPG" counts. The list is
     * built off the main thread and handed to the adapter on the UI thread, where setNewInstance
     * replaces all rows.
     */
    private fun loadData(){
        var list  = arrayListOf<File>()
        thread {
            File(App.getContext().imgSignaturePath).listFiles()?.forEach {
                if(it.name.endsWith("jpg",true)){
                    list.add(it)
                }
            }
            runOnUiThread { mAdapter.setNewInstance(list) }
        }


    }

    /**
     * In the popup, tv1 opens sharing, tv2 renames, tv3 deletes and tv4 only closes it. All of
     * them work on the row at pos.
     */
    private fun showedit(){
        home_popu(mActivity, layoutId = R.layout.home_popu).apply {
            show()
            findViewById<TextView>(R.id.tv1).setOnClickListener{
                dismiss()
                showshare()
            }
            findViewById<TextView>(R.id.tv2).setOnClickListener{
                dismiss()

                val item = mAdapter.getItem(pos)
                val path = item.absolutePath
                val filename = item.name
                // Cuts at the last dot, so "sign.v2.jpg" gives "sign.v2" as the editable name.
                val name = filename.substring(0,filename.lastIndexOf("."))
                EditDialog(mContext).apply {
                    setTitleValue("重命名")
                        .setContentHint(name)
                        .setContentValue(name)
                        .setOnSureListener(EditDialog.OnSureListener { _, content ->

                            if(content.isEmpty()){
                                Toast.makeText(requireActivity(),"请输入名称",Toast.LENGTH_SHORT).show()
                                return@OnSureListener false
                            }else{
                                // Only the base name changes; the folder and extension stay, so
                                // "a" renamed to "b" turns "/x/a/a.jpg" into "/x/a/b.jpg".
                                val newPath = "${item.parent}/$content${filename.substring(name.length)}"
                                // The file is renamed first, then its media store entry is moved
                                // from the old path to the new one. After that, the adapter row is
                                // swapped for the new File.
                                FileUtils.renameFile(path,newPath)
                                MediaUtils.updateImageName(mContext,path,newPath)
                                mAdapter.setData(pos, File(newPath))
                                // Only the first record whose path equals the old path is updated,
                                // so that record keeps pointing at the renamed file.
                                val pdp = LitePal.where("path=?", path).findFirst(PdfSignModel::class.java)
                                pdp?.let {
                                    val values = ContentValues()
                                    values.put("path", newPath)
                                    LitePal.update(PdfSignModel::class.java, values,it.id)
                                }
                            }
                            return@OnSureListener true

                        })
                        .show()
                }
            }

            findViewById<TextView>(R.id.tv3).setOnClickListener {
                dismiss()
                QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage("确定要删除吗？")
                    .addAction("取消") { dialog, index -> dialog.dismiss() }
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // Both paths are read through getItem(pos) before removeAt, since the row
                        // is gone once it is removed.
                        FileUtils.deleteFile(mAdapter.getItem(pos).absolutePath)
                        MediaUtils.deleteImage(mContext, mAdapter.getItem(pos).absolutePath)
                        mAdapter.removeAt(pos)
                    }
                    .show()
            }
            findViewById<TextView>(R.id.tv4).setOnClickListener {
                dismiss()
            }

        }

    }
    /**
     * tv1 converts the image to a PDF with a random name in the documents folder and shares that.
     * tv2 shares the jpg itself.
     */
    private fun showshare(){
        home_popu(mActivity, layoutId = R.layout.home_share).apply {
            show()
            findViewById<TextView>(R.id.tv1).setOnClickListener {
                dismiss()
                // The loading view stays up until the background conversion posts back to the UI
                // thread.
                showLoadingC()

                thread {
                    val pdfPath = "${App.getContext().documentsPath}/${FileUtils.getRandomFileName()}.pdf"
                    // Read on the worker thread from the adapter's current data at pos.
                    val imgFile = mAdapter.getItem(pos)
                    val path = ImageUtils.toPdf(imgFile.absolutePath, pdfPath)
                    runOnUiThread{
                        hideLoading()
                        // A failed conversion leaves no PDF, which shareFile reports as missing.
                        ShareUtils.shareFile(mActivity, path ?: pdfPath)
                    }
                }


            }
            findViewById<TextView>(R.id.tv2).setOnClickListener {
                dismiss()
                val imgFile = mAdapter.getItem(pos)
                ShareUtils.sharePicture(mActivity,imgFile.absolutePath)

            }

        }
    }



}
