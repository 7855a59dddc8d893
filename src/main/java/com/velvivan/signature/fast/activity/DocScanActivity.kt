/*
 * Runs a full-screen back-camera capture for document scanning. Once camera and storage
 * permissions are held, initCamera opens the camera and stacks a live preview and a touch-focus
 * overlay in one container, and it does this again on each resume. A tap on the overlay hands the
 * point, the camera and the focus callback to the overlay; the focus mark is then cleared by that
 * callback or by a three-second timeout. Taking a photo freezes the preview, stores the JPEG bytes
 * and swaps the shutter for cancel and confirm buttons, and cancel restarts the preview. Confirm
 * writes the bytes to a file on a worker thread, rotates and re-saves the image, then opens
 * CropActivity with the result and closes this screen.
 */
package com.velvivan.signature.fast.activity

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import android.graphics.BitmapFactory
import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.doris.media.picker.widget.LoadingView
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.view.camera.BitmapUtils
import com.velvivan.signature.fast.view.camera.CameraPreview
import com.velvivan.signature.fast.view.camera.OverCameraView
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * 文档扫描拍照界面
 */
class DocScanActivity : AdActivity() {

    /**
     * Set only in initCamera. Elsewhere an unset field counts as "no permission yet", so flash and
     * shutter refuse to act until the camera has been opened once.
     */
    private lateinit var mCamera: Camera

    /**
     * Used only to post and cancel the focus timeout, so the timeout clears the overlay on the
     * main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * True from the shutter press until cancelTakePhoto. While it is set, touches on the overlay
     * start no new focus, so a frozen picture is not refocused.
     */
    private var mIsTakePhoto: Boolean = false

    /**
     * 聚焦处理相关
     */
    private lateinit var mOverCameraView: OverCameraView
    private lateinit var mRunnable: Runnable
    /**
     * Runs when a focus attempt started from the overlay ends, whether or not it succeeded. It
     * also cancels the pending three-second timeout so the mark is not cleared a second time.
     */
    private val mAutoFocusCallback: Camera.AutoFocusCallback = object : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            //设置聚焦区域不可见
            mOverCameraView.setFoucuing(false)
            mOverCameraView.disDrawTouchFocusRect()
            mHandler.removeCallbacks(mRunnable)
        }
    }

    override fun init() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_back).setOnClickListener { finish() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setOnClickListener { switchFlash() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).setOnClickListener { takePhoto() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).setOnClickListener { cancelTakePhoto() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure).setOnClickListener { sureTakePhoto() }

        // The permission prompt shows by default and initCamera hides it, so it stays visible only
        // while the camera has not been opened.
        findViewById<LoadingView>(R.id.loading_camera).showTipBtn("未授予相关权限", "去授权")
        findViewById<LoadingView>(R.id.loading_camera).setBtnClickListener {
            // Asks for camera and all-files access; the listener opens the camera directly once
            // permission is there.
            MyPermissionsUtils.requestPermissionsTurn(this, "用于拍摄需要扫描的文件并保存，实现文档扫描。",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        initCamera()
                    }
                }, Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA)
        }
        showSecondPageAd(findViewById(R.id.bannerView))
    }

    /**
     * Storage passes with either all-files access or the older write permission, so a grant of
     * WRITE_EXTERNAL_STORAGE alone is enough here.
     */
    private fun hasPermission() = XXPermissions.isGranted(mContext, Permission.CAMERA) && (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE) || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE))

    override fun onResume() {
        super.onResume()
        if (!hasPermission()) {
            return
        }
        initCamera()
    }

    fun initCamera() {
        findViewById<LoadingView>(R.id.loading_camera).hide()
        // The back camera is opened on every call, including each onResume, so a camera still
        // held from an earlier call is released first. The same facing is used when rotating the
        // saved picture.
        if (this::mCamera.isInitialized) {
            mCamera.release()
        }
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
        mOverCameraView = OverCameraView(mContext)
        // The listener returns false, so the touch is left unconsumed. Only ACTION_DOWN starts
        // focusing.
        mOverCameraView.setOnTouchListener { _, event ->
            if (event == null) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //未在聚焦且未拍照时，按触摸点聚焦
                    if (!mOverCameraView.isFoucuing() && !mIsTakePhoto) {
                        mOverCameraView.setTouchFoucusRect(mCamera, mAutoFocusCallback, event.x, event.y)
                        // A new runnable is stored for each tap, so the focus callback removes the
                        // one that belongs to the latest tap.
                        mRunnable = Runnable {
                            mOverCameraView.setFoucuing(false)
                            mOverCameraView.disDrawTouchFocusRect()
                        }
                        //设置聚焦动画的超时时间
                        mHandler.postDelayed(mRunnable, 3000)
                    }
                }
            }
            false
        }
        // Clearing the container keeps repeated calls from stacking previews. The overlay is added
        // last so it draws above the preview and receives the touches.
        findViewById<FrameLayout>(R.id.fl_doc_scan).removeAllViews()
        findViewById<FrameLayout>(R.id.fl_doc_scan).addView(CameraPreview(mContext, mCamera))
        findViewById<FrameLayout>(R.id.fl_doc_scan).addView(mOverCameraView)
    }

    private fun switchFlash() {
        if (!this::mCamera.isInitialized) {
            showErrorTip(findViewById<QMUIAlphaImageButton>(R.id.qib_flash), "请先授权")
            return
        }
        // The button's selected state is the only record of the flash setting. It is flipped
        // first, then read back to pick both the icon and the flash mode.
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected

        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_doc_scan_flash_open)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_doc_scan_flash_close)
        }

        try {
            val parameters = mCamera.parameters
            // Torch mode keeps the light on throughout the preview, rather than firing only at
            // capture.
            parameters.flashMode = if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            mCamera.parameters = parameters
        } catch (e: Exception) {
            val toast = Toast.makeText(this, "该设备不支持闪光灯！", Toast.LENGTH_SHORT)
            toast.show()
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_doc_scan_flash_close)
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // The camera is opened here only if hasPermission now passes; otherwise the prompt stays.
        if (hasPermission()) {
            initCamera()
        }
    }

    override fun isStatusTextBlack(): Boolean = false

    override fun getContentViewId(): Int = R.layout.activity_doc_scan

    /**
     * Set only inside the picture callback, which is also where the confirm button becomes
     * visible, so sureTakePhoto reads it after a capture.
     */
    private lateinit var mImageData: ByteArray

    private fun takePhoto() {
        if (!this::mCamera.isInitialized) {
            showErrorTip(findViewById<QMUIAlphaImageButton>(R.id.qib_flash), "请先授权")
            return
        }
        mIsTakePhoto = true
        // Flash is locked while a picture is pending or shown; cancelTakePhoto enables it again.
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isEnabled = false
        // Only the JPEG callback is supplied. The preview is stopped so the captured frame stays
        // on screen for review.
        mCamera.takePicture(null, null, null) { data, _ ->
            findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).visibility = View.INVISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_sure).visibility = View.VISIBLE
            mImageData = data
            mCamera.stopPreview()
        }
    }

    fun cancelTakePhoto() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).visibility = View.VISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).visibility = View.INVISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure).visibility = View.INVISIBLE
        // Restarts the preview that was stopped in the picture callback. This runs both for the
        // cancel button and after a failed save.
        mCamera.startPreview()
        mIsTakePhoto = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isEnabled = true
    }

    private fun sureTakePhoto() {
        showLoadingC()
        // Writing, decoding and re-saving run off the UI thread, and each outcome posts back to
        // hide the loading view.
        thread {
            var pictureFos: FileOutputStream? = null
            // The same file name is reused for the rotated copy, which is saved to the same image
            // directory.
            val fImage = File(App.getContext().getImgPath(), ImageUtils.getJpgName())
            try {
                pictureFos = FileOutputStream(fImage)
                pictureFos.write(mImageData)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (pictureFos != null) {
                    try {
                        pictureFos.close()
                        // The image is rotated for the back camera, the same facing that
                        // initCamera opens.
                        val bitmapSrc = BitmapUtils.setTakePicktrueOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, BitmapFactory.decodeFile(fImage.absolutePath))
                        val path = ImageUtils.saveBitmapJPG(mContext, bitmapSrc, App.getContext().getImgPath(), fImage.getName())
                        runOnUiThread {
                            hideLoading()
                            // The screen finishes after handing the path to CropActivity, so
                            // leaving the crop screen does not return here.
                            CropActivity.show(mContext, path)
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        runOnUiThread {
                            hideLoading()
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                            cancelTakePhoto()
                        }
                    }
                } else {
                    runOnUiThread {
                        hideLoading()
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                        cancelTakePhoto()
                    }
                }
            }
        }
    }

}
