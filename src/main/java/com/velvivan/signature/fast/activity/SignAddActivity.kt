/*
 * Lets the user draw a signature on a PaintView, choose its ink color from a horizontal list, and
 * hand the saved PNG's path back to the calling screen. init wires every view: the undo callback
 * toggles a tip, the clear, close and finish buttons act on the canvas or the screen, and color
 * items drive the paint color. The finish path checks for an empty canvas, requests storage
 * permission, then save writes the bitmap on a worker thread and returns the path as the "Path"
 * extra with RESULT_OK.
 */
package com.velvivan.signature.fast.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.SignColorAdapter
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.view.sign.PaintView
import com.github.gzuliyujiang.colorpicker.ColorPicker
import com.github.gzuliyujiang.colorpicker.OnColorPickedListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

import kotlin.concurrent.thread

class SignAddActivity : AdActivity() {
    override fun init() {
        findViewById<PaintView>(R.id.paint_view)
            .setStepCallback(object : PaintView.StepCallback {
                // The status argument is ignored; the tip is hidden while the paint view reports
                // something to undo and shown again once canUndo returns false.
                override fun onOperateStatusChanged(status: Boolean) {
                    findViewById<TextView>(R.id.tv_tips).visibility =
                        if (findViewById<PaintView>(R.id.paint_view).canUndo()) View.GONE else View.VISIBLE
                }
            })

        findViewById<QMUIAlphaTextView>(R.id.ib_clear).setOnClickListener {
            findViewById<PaintView>(R.id.paint_view).reset()
        }
        findViewById<QMUIAlphaTextView>(R.id.ib_close).setOnClickListener { finish() }
        findViewById<QMUIAlphaTextView>(R.id.ib_finish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val paintView = findViewById<PaintView>(R.id.paint_view)
                // An empty canvas stops here with a tip, so no blank image is saved and no
                // permission is requested.
                if (paintView.isEmpty) {
                    showNormalTip(findViewById<QMUIAlphaTextView>(R.id.ib_finish), "您还没有签名！")
                    return
                }
                // save is called only from the havePermission callback, so nothing is written
                // unless the permission request reports the permission as held.
                MyPermissionsUtils.requestPermissionsTurn(
                    this@SignAddActivity, "用于保存签名文件。", object : MyPermissionsUtils.HavePermissionListener{
                        override fun havePermission() {
                            save()
                        }
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })

        mAdapter = SignColorAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The last item opens a picker for a custom color
                if (position == mAdapter.itemCount - 1) {
                    val colorPicker = ColorPicker(mActivity)

                    colorPicker.setInitColor(findViewById<PaintView>(R.id.paint_view).paintColor)
                    colorPicker.setOnColorPickListener(object : OnColorPickedListener{
                        override fun onColorPicked(color: Int) {
                            findViewById<PaintView>(R.id.paint_view).setPaintColor(color)
                            // The checked item moves to the custom entry only after a color is
                            // actually picked; closing the picker leaves both the paint color and
                            // the checked item unchanged.
                            mAdapter.updateCheckPosition(position)
                        }
                    })
                    colorPicker.show()
                } else if (mAdapter.updateCheckPosition(position)) {
                    findViewById<PaintView>(R.id.paint_view)
                        .setPaintColor(mAdapter.getItem(position))
                }
            }
        })
        findViewById<RecyclerView>(R.id.list1).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.list1).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.list1).adapter = mAdapter
    }

    private fun save() {
        showLoadingC("保存中...")
        // Reading the bitmap and writing the file run on a background thread; every UI update goes
        // back through runOnUiThread.
        thread {
            try {
                val bitmap = findViewById<PaintView>(R.id.paint_view).bitmap
                val path = ImageUtils.saveBitmapPNG(this, bitmap, App.getContext().cacheSignPath);
                runOnUiThread {
                    Toast.makeText(this@SignAddActivity, "签名已保存~", Toast.LENGTH_SHORT).show();

                    val intent = Intent()
                    // The caller reads the saved file's path under the "Path" key.
                    intent.putExtra("Path", path)
                    setResult(RESULT_OK, intent)

                    finish()
                }
            }catch (e: Exception){
                // The loading indicator is hidden and the tip shown back on the UI thread.
                runOnUiThread {
                    hideLoading()
                    showErrorTip(findViewById<QMUIAlphaTextView>(R.id.ib_finish), "保存失败！")
                }
                e.printStackTrace()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_sign_add
    }

    /**
     * Assigned in init; touching it before init runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: SignColorAdapter
}
