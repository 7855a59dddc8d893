/*
 * Loads an image from a file path, lets the user rotate, flip and crop it, and passes the cropped
 * JPEG on to SignatureActivity. init reads the path and shows the loading indicator. It then
 * either decodes the file directly or, when the file size reaches ActivityManagerUtil.memorySize
 * bytes, sends it through doCompress first. Each edit reads the bitmap currently in
 * crop_image_view, builds a transformed copy on a background thread, and posts it back to the UI
 * thread. showLoadingC and hideLoading surround every such step.
 */
package com.velvivan.signature.fast.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.util.ActivityManagerUtil
import com.velvivan.signature.fast.util.ImageUtils
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_crop.*
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CropActivity : AdActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_crop
    }

    override fun init() {
        // A null or empty extra finishes the activity before any view is set up.
        val path = intent.getStringExtra("Path")
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        topBar.setTitle("裁剪调整")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener {
            crop()
        }
        val ll = findViewById<FrameLayout>(R.id.bannerView)
        showSecondPageAd(ll)

        showLoadingC()

        val file = File(path)
        val fileLength = file.length()
        Log.d("testXX", "---------原图 fileLength:$fileLength    filePath:$path")
        // The limit is checked against the file's size on disk, not its decoded size. On the
        // compress branch the loading indicator stays up until a Luban callback hides it.
        if (fileLength >= ActivityManagerUtil.memorySize) {
            doCompress(path)
        } else {
            crop_image_view.setImageToCrop(ImageUtils.getBitmapFromFile(file))
            hideLoading()
        }

        qtv_rotateLeft.setOnClickListener {
            rotate(-90f)
        }
        qtv_rotateRight.setOnClickListener {
            rotate(90f)
        }
        // A scale of (-1, 1) mirrors left to right, and (1, -1) mirrors top to bottom.
        qtv_flipHorizontal.setOnClickListener {
            flip(-1f, 1f)
        }
        qtv_flipVertical.setOnClickListener {
            flip(1f, -1f)
        }
    }

    private fun doCompress(filePath: String) {

        // The filter keeps empty paths and GIF paths from being compressed. All results and errors
        // come back through the listener below.
        Luban.with(this)
            .load(filePath)
            .ignoreBy(100)
            .setTargetDir(App.getContext().cacheTempPath)
            .filter { path ->
                !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif")
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    val fileLength = file.length()
                    Log.d("testXX", "---------fileLength:$fileLength    filePath:${file.absolutePath}")

                    // An empty output file is treated as a load failure.
                    if (fileLength <= 0) {
                        hideLoading()
                        val toast =
                            Toast.makeText(this@CropActivity, "加载图片失败！", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    } else if (fileLength >= ActivityManagerUtil.memorySize) {
                        // Still too large to load, compress the result again
                        doCompress(file.absolutePath)
                    } else {
                        // This checks the synthetic view lookup before use, because the callback
                        // runs asynchronously.
                        if (crop_image_view != null) {
                            crop_image_view.setImageToCrop(ImageUtils.getBitmapFromFile(file))
                        }
                        hideLoading()
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    val toast =
                        Toast.makeText(
                            this@CropActivity,
                            "加载图片失败：${e.message}",
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                }
            }).launch()
    }

    /**
     * The angle is in degrees, so -90 turns left and 90 turns right. For quarter turns, width and
     * height swap: an 800x600 bitmap becomes 600x800.
     */
    private fun rotate(rotate: Float) {
        showLoadingC()
        thread {
            val matrix = Matrix()
            matrix.setRotate(rotate)
            val originBit = crop_image_view.bitmap
            val bp = Bitmap.createBitmap(
                originBit, 0, 0,
                originBit.width, originBit.height, matrix, true
            )
            runOnUiThread {
                hideLoading()
                crop_image_view.setImageToCrop(bp)
            }
        }
    }

    /**
     * Negative scales are shifted back into bounds by createBitmap, so the bitmap keeps its size
     * and only its pixels are mirrored.
     */
    private fun flip(x: Float, y: Float) {
        showLoadingC()
        thread {
            val matrix = Matrix()
            matrix.setScale(x, y)
            val originBit = crop_image_view.bitmap
            val bp = Bitmap.createBitmap(
                originBit, 0, 0,
                originBit.width, originBit.height, matrix, true
            )
            runOnUiThread {
                hideLoading()
                crop_image_view.setImageToCrop(bp)
            }
        }
    }

    /**
     * Cropping and saving the JPEG run off the UI thread. The activity finishes after starting
     * SignatureActivity, so going back skips it.
     */
    private fun crop() {
        showLoadingC()
        thread {
            val crop = crop_image_view.crop()
            val filePath = ImageUtils.saveBitmapJPG(mContext, crop, App.getContext().cacheTempPath)
            runOnUiThread {
                hideLoading()
                SignatureActivity.show(mContext, filePath)
                finish()
            }
        }
    }

    companion object {
        /**
         * Stores the path under the same "Path" key that init reads.
         */
        fun show(context: Context, path: String) {
            context.startActivity<CropActivity>("Path" to path)
        }
    }

}
