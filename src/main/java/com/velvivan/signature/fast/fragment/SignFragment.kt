/*
 * Manages two on-screen lists of image file paths, one for signatures and one for seals, with a
 * radio group choosing which RecyclerView is visible. Each list is filled from its cache directory
 * on a worker thread and starts with an empty-string entry at index 0 that acts as the "add" tile.
 * New images come back through three activity-result launchers and through the shared addSignLive
 * map, and each is inserted right after the add tile. The launcher callbacks and the observer use
 * the adapters, which exist only once initKotlinWidget has run initSignLib and initSignSeal.
 */
package com.velvivan.signature.fast.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.activity.AddarrowaActivity
import com.velvivan.signature.fast.activity.PreviewImgActivity
import com.velvivan.signature.fast.activity.SignAddActivity
import com.velvivan.signature.fast.adapter.SignAdapter
import com.velvivan.signature.fast.base.BaseFragment
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.view.Adddialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.fragment_sign.*
import java.io.File
import kotlin.concurrent.thread

class SignFragment : BaseFragment() {

    private lateinit var mTurnSignAdd: ActivityResultLauncher<Intent>
    lateinit var mPickerImg: ActivityResultLauncher<MediaPickerParameter>
    lateinit var mSealature: ActivityResultLauncher<Intent>
    lateinit var mSignLibAdapter: SignAdapter
    lateinit var mSignSealAdapter: SignAdapter

    /**
     * Android requires result launchers to be registered before the fragment reaches STARTED, so
     * all three are registered here rather than in a click handler.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mTurnSignAdd =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val path = it.data?.getStringExtra("Path")
                    if (!path.isNullOrEmpty()) {
                        mSignLibAdapter.addData(getAddSignLibPosition(), path)
                    }
                }
            }
        mPickerImg = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                showLoadingC()
                // The copy keeps the picked file's own name inside the seal cache directory, so
                // the new path sits beside the seals loaded at startup.
                val sealPath = App.getContext().cacheSealPath + "/" + result.first.name
                // The copy runs off the main thread; the adapter update and hiding the loader are
                // posted back to the UI thread, and both are skipped if the fragment no longer has
                // an activity.
                Thread {
                    val isOk = FileUtils.copyFile(result.firstPath, sealPath)
                    activity?.runOnUiThread {
                        hideLoading()
                        if (isOk) {
                            mSignSealAdapter.addData(getAddSignSealPosition(), sealPath)
                        } else showErrorTip(rg_sign_typ, "添加失败")
                    }
                }.start()
            }
        }
        mSealature =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                if (it.resultCode == Activity.RESULT_OK) {
                    // When the "path" extra is missing, toString turns the null into the text
                    // "null". Like the other new seals, the entry goes right after the "add" tile.
                    val signpath = it.data?.getStringExtra("path").toString()
                    mSignSealAdapter.addData(getAddSignSealPosition(), signpath)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign
    }

    override fun initKotlinWidget() {
        // An empty map or a missing or empty "Path" is ignored; a "Type" of "Sign" targets the
        // signature list, and any other value, including none, targets the seal list. LiveData
        // also hands its latest value to an observer when it first becomes active.
        addSignLive.observe(this) {
            if (!it.isEmpty()) {
                val resultPath = it["Path"]
                if (!resultPath.isNullOrEmpty()) {
                    if (it["Type"] == "Sign") {
                        mSignLibAdapter.addData(getAddSignLibPosition(), resultPath)
                    } else {
                        mSignSealAdapter.addData(getAddSignSealPosition(), resultPath)
                    }
                }

            }
        }
        rg_sign_typ.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_sign_lib -> {
                    recycler_sign_lib.visibility = View.VISIBLE
                    recycler_sign_seal.visibility = View.GONE
                }
                R.id.rb_sign_seal -> {
                    recycler_sign_lib.visibility = View.GONE
                    recycler_sign_seal.visibility = View.VISIBLE
                }
            }
        }
        initSignLib()
        initSignSeal()
    }

    /**
     * Index 0 is the add tile, so new paths go to index 1, keeping newest first as the startup
     * sort does. For example, ["", a, b] becomes ["", new, a, b]. If the list is still empty
     * because loading has not finished, the path goes to 0.
     */
    private fun getAddSignLibPosition(): Int {
        return if (mSignLibAdapter.itemCount > 0) 1 else 0
    }

    fun getAddSignSealPosition(): Int {
        return if (mSignSealAdapter.itemCount > 0) 1 else 0
    }

    private fun initSignLib() {
        mSignLibAdapter = SignAdapter(R.layout.item_sign_lib)
        mSignLibAdapter.addChildClickViewIds(R.id.iv_item2)
        mSignLibAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_item2 -> {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setTitle("确定删除此签名吗？")
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // The position was captured when the delete icon was tapped, and the
                            // file is removed from disk before its row is removed from the
                            // adapter.
                            FileUtils.deleteFile(mSignLibAdapter.getItem(position))
                            mSignLibAdapter.removeAt(position)
                        }
                        .show()
                }
            }
        }
        // Tapping the add tile opens the signature editor, whose result returns through
        // mTurnSignAdd. Any other tap previews a copy of the list without the add tile, so the
        // index shifts down by one; tapping position 2 of ["", a, b] previews [a, b] at index 1,
        // which is b.
        mSignLibAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                mTurnSignAdd.launch(
                    Intent(
                        mContext,
                        SignAddActivity::class.java
                    )
                )
            } else {
                val list: ArrayList<String> = ArrayList(mSignLibAdapter.data)
                list.removeAt(0)
                PreviewImgActivity.show(
                    mContext,
                    list,
                    position - 1

                )
            }

        }
        recycler_sign_lib.layoutManager = LinearLayoutManager(mContext)
        recycler_sign_lib.adapter = mSignLibAdapter
        // The empty string is the placeholder for the add tile and must stay first, since the
        // click handlers treat position 0 specially.
        val list = java.util.ArrayList<String>()
        list.add("")
        thread {
            val file = File(App.getContext().cacheSignPath)
            // listFiles returns null when the directory is missing or cannot be read, and then
            // only the add tile is shown.
            val fileNames = file.listFiles()
            // A single file needs no ordering; otherwise files are sorted by last-modified time,
            // newest first.
            if (fileNames != null && fileNames.size > 1) {
                //最新保存的变成放到0位置了
                fileNames.sortByDescending { it.lastModified() }
            }
            if (fileNames != null) {
                for (f in fileNames) {
                    list.add(f.absolutePath)
                }
            }
            // Adapter changes must happen on the main thread, so the loaded list is posted back
            // from the worker, unless the fragment has been detached meanwhile.
            activity?.runOnUiThread { mSignLibAdapter.setNewInstance(list) }
        }
    }

    private fun initSignSeal() {
        mSignSealAdapter = SignAdapter(R.layout.item_sign_seal)
        mSignSealAdapter.addChildClickViewIds(R.id.iv_item2)
        mSignSealAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_item2 -> {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setTitle("确定删除此签章吗？")
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // As with signatures, the seal file is deleted first and then its row
                            // at the captured position is removed.
                            FileUtils.deleteFile(mSignSealAdapter.getItem(position))
                            mSignSealAdapter.removeAt(position)
                        }
                        .show()
                }
            }
        }
        mSignSealAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                // The dialog's first choice picks an existing image, which is copied by the
                // mPickerImg callback; the second opens AddarrowaActivity, whose result is handled
                // by mSealature.
                Adddialog(mActivity).setListener(object : Adddialog.Listener {
                    override fun onfirst() {
                        mPickerImg.launch(
                            MediaPickerParameter()
                        )
                    }

                    override fun onsecoend() {
                        mSealature.launch(
                            Intent(
                                mContext,
                                AddarrowaActivity::class.java
                            )
                        )
                    }

                })


            } else {
                // As in the signature list, the add tile is dropped and the index shifted by one
                // before the preview opens.
                val list: ArrayList<String> = ArrayList(mSignSealAdapter.data)
                list.removeAt(0)
                PreviewImgActivity.show(
                    mContext,
                    list,
                    position - 1
                )
            }

        }
        // Seals are laid out in a two-column grid, while signatures use a single-column list.
        recycler_sign_seal.layoutManager = GridLayoutManager(mContext, 2)
        recycler_sign_seal.adapter = mSignSealAdapter
        val list = java.util.ArrayList<String>()
        list.add("")
        thread {
            val file = File(App.getContext().cacheSealPath)
            val fileNames = file.listFiles()
            if (fileNames != null && fileNames.size > 1) { //最新保存的变成放到0位置了
                fileNames.sortByDescending { it.lastModified() }
            }
            if (fileNames != null) {
                for (f in fileNames) {
                    list.add(f.absolutePath)
                }
            }
            activity?.runOnUiThread { mSignSealAdapter.setNewInstance(list) }
        }
    }

    companion object {
        /**
         * Because it lives in the companion object, the LiveData outlives any one fragment
         * instance, so other screens can post a map with "Path" and "Type" keys for this fragment
         * to pick up.
         */
        val addSignLive = MutableLiveData<MutableMap<String, String>>()
    }
}
