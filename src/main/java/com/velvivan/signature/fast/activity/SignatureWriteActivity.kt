/*
 * Lets the user draw a signature, choose its stroke colour from a horizontal list and its width
 * from a seek bar, then saves the drawing as a PNG and returns its path to the caller. init wires
 * up the listeners once, and the tip text stays visible until the drawing has an undoable step.
 * save checks that the drawing is not empty, then asks for permission, then writes the file on a
 * background thread. It posts the toast, the result and finish back to the UI thread.
 */
package com.velvivan.signature.fast.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.ColorAdapter
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.util.ThisUtils
import com.velvivan.signature.fast.view.sign.PaintView
import com.qmuiteam.qmui.arch.SwipeBackLayout

import kotlinx.android.synthetic.main.activity_signature_write.*

import kotlin.concurrent.thread

class SignatureWriteActivity : AdActivity(), View.OnClickListener {
    private val colors = ThisUtils.getSignColor()
    /**
     * The default file name is the current time in milliseconds; a "name" extra replaces it.
     */
    var name = System.currentTimeMillis().toString()
    override fun init() {
        // Swipe-back is turned off only when the content root is a SwipeBackLayout, so edge swipes
        // are not taken as a back gesture while drawing.
        if (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) is SwipeBackLayout) {
            (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }
        if(intent.hasExtra("name")){
            // If the extra exists but holds no string, toString turns the null into the text
            // "null".
            name = intent.getStringExtra("name").toString()
        }
        paint_view.setStepCallback(object : PaintView.StepCallback {
            override fun onOperateStatusChanged(status: Boolean) {
                // The tip reappears whenever no stroke is left to undo, for example after
                // clearing.
                tv_tips.visibility = if (!paint_view.canUndo()) View.VISIBLE else View.GONE
            }
        })

        paint_view.setOnTouchListener { _, _ ->
            if (paint_view.canUndo()) {
                tv_tips.visibility = View.GONE
            }
            // Returning false leaves the touch unconsumed, so PaintView still gets it and draws.
            false
        }
        ib_finish.setOnClickListener(this)
        ib_close.setOnClickListener(this)
        ib_clear.setOnClickListener(this)
        sb_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The width changes only when the thumb is released, not while dragging; for example,
            // progress 10 gives width 15.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // stroke width starts at 5 when the bar is at 0
                paint_view.setPaintWidth(sb_size.progress + 5)
            }
        })
        list1.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ColorAdapter(colors)
        list1.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            updateColor(position)
        }
        showSecondPageAd(bannerView)
    }

    override fun onClick(v: View?) {
        if (v == ib_close) {
            finish()
        } else if (v == ib_finish) {
            save()
        } else if (v == ib_clear) {
            paint_view.reset()
        }
    }

    private fun updateColor(position: Int) {
        // Picking the colour already in use skips the re-tint.
        if (paint_view.paintColor != colors[position]) {
            paint_view.paintColor = colors[position]
            (sb_size.progressDrawable as LayerDrawable).getDrawable(2)
                .colorFilter = PorterDuffColorFilter(colors[position], PorterDuff.Mode.SRC)
            sb_size.thumb.colorFilter =
                PorterDuffColorFilter(colors[position], PorterDuff.Mode.SRC_ATOP)
            sb_size.invalidate()
        }
    }

    private fun save() {
        // An empty drawing shows a tip and returns before any permission request.
        if (paint_view.isEmpty()) {
            showNormalTip(qib_back, "您还没有签名！")
            return
        } else {
            MyPermissionsUtils.requestPermissionsTurn(this, "用于保存签名文件。", object :
                MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    // Reading and encoding the bitmap happen off the main thread; UI work goes
                    // back through runOnUiThread.
                    thread {
                        try {
                            var bitmap = paint_view.bitmap
                            // With name "abc", the file is cacheSignPath followed by "/abc.png".
                            var path = App.getContext().cacheSignPath+"/${name}.png"
                            ImageUtils.saveBitmap(bitmap, path)
                            runOnUiThread {
                                Toast.makeText(this@SignatureWriteActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                                val intent = Intent()
                                intent.putExtra("path", path)
                                // The caller gets RESULT_OK and the saved file path under the
                                // "path" key.
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        } catch (e: Exception) {
                            // On failure the activity stays open, so the user can try again.
                            e.printStackTrace()
                            showSuccessTip(qib_back, "保存失败！")
                        }
                    }
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    override fun getContentViewId() = R.layout.activity_signature_write
}
