/*
 * Loads the image whose path arrives in the intent, shrinks it with Luban until it is below
 * ActivityManagerUtil.memorySize, and shows it in a CustomDoodleView inside fl_sign. The radio
 * group switches between four modes: freehand brush or eraser, signature library, seal library and
 * typed text. The last three modes place bitmaps on the doodle view through createDoodleBitmap.
 * Saving starts when adCloseCallBack calls save. onSaved then writes a JPG on a worker thread,
 * records PDF page data when the file name matches a pattern, posts the path to
 * HomeFragment.signatureLive and finishes. mDoodleView exists only once the bitmap is loaded, so
 * every tool uses null-safe calls.
 */
package com.velvivan.signature.fast.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.SignatureColorAdapter
import com.velvivan.signature.fast.adapter.SignatureSignAdapter
import com.velvivan.signature.fast.adapter.SignatureTypefaceAdapter
import com.velvivan.signature.fast.entity.PdfSignModel
import com.velvivan.signature.fast.fragment.HomeFragment
import com.velvivan.signature.fast.fragment.SignFragment
import com.velvivan.signature.fast.util.ActivityManagerUtil
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.view.CustomDoodleView
import com.velvivan.signature.fast.view.doodle.DoodleColor
import com.velvivan.signature.fast.view.doodle.DoodlePen
import com.velvivan.signature.fast.view.doodle.DoodleShape
import com.velvivan.signature.fast.view.doodle.DoodleText
import com.velvivan.signature.fast.view.doodle.IDoodleListener
import com.velvivan.signature.fast.view.doodle.core.IDoodle
import com.velvivan.signature.fast.view.doodle.core.IDoodleSelectableItem
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper

import com.github.gzuliyujiang.colorpicker.ColorPicker
import com.github.gzuliyujiang.colorpicker.OnColorPickedListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_signature.*

import org.jetbrains.anko.startActivity

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SignatureActivity : AdActivity(), CustomDoodleView.Listener {
    companion object {
        fun show(context: Context, path: String) {
            // Passes the image path under the "Path" extra, which init reads back.
            context.startActivity<SignatureActivity>("Path" to path)
        }
    }

    /**
     * Set in init. Its last path segment is reused as the file name of the saved result.
     */
    private lateinit var mImgPath: String
    /**
     * Stays null until the image is decoded, which may happen after several asynchronous
     * compression passes; until then every tool call is a no-op.
     */
    private var mDoodleView: CustomDoodleView? = null
    /**
     * Current typed-text color and brush color; each custom color picker opens with the matching
     * value.
     */
    var mTextColor = Color.BLACK
    var mGraffitiColor = Color.BLACK
    private val mSelectColor = Color.parseColor("#42A3FD")
    /**
     * Brush and eraser sizes are kept separately and map to the shared seek bar as progress = size
     * - 10, so size 10 is progress 0.
     */
    private var mGraffitiSize = 10f
    private var mEraserSize = 10f

    /**
     * Item 0 is the empty-string "+" placeholder added by loadData; the remaining items are
     * signature file paths.
     */
    private lateinit var mSignAdapter: SignatureSignAdapter

    private lateinit var mSealAdapter: SignatureSignAdapter

    private lateinit var mTypefaceAdapter: SignatureTypefaceAdapter

    private lateinit var mTextColorAdapter: SignatureColorAdapter

    private lateinit var mGraffitiColorAdapter: SignatureColorAdapter

    override fun getContentViewId() = R.layout.activity_signature

    /**
     * The order matters: the adapters must be created by initSignLib, initSealLib and initText
     * before loadData, because loadData's UI callback calls setNewInstance on those lateinit
     * adapters.
     */
    override fun init() {
        //获取图片位置
        mImgPath = intent.getStringExtra("Path") ?: ""
        // A missing or deleted file ends the screen. The return keeps the rest of init from wiring
        // views for an image that cannot load.
        if (mImgPath.isEmpty() || !File(mImgPath).exists()) {
            Toast.makeText(this, "图片错误或已被删除！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        topBar.setTitle("签字")
        topBar.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
            //保存图片
            showVip()
        }
        //压缩图片
        showLoadingC()
        val file = File(mImgPath)
        val fileLength = file.length()
        Log.d("testXX", "---------SignatureActivity fileLength:${fileLength}    filePath:${mImgPath}")
        // Files at or above memorySize go through Luban asynchronously; smaller ones are decoded
        // right here on the main thread and shown at once.
        if (fileLength >= ActivityManagerUtil.memorySize) {
            doCompress(mImgPath)
        } else {
            initDoodleView(ImageUtils.getBitmapFromFile(file))
            hideLoading()
        }
        // Each mode shows exactly one tool panel. Graffiti turns edit mode off so touches draw
        // strokes, while the other modes keep it on so placed items can be selected and moved.
        rg_signature.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_graffiti -> {
                    mDoodleView?.setEditMode(false)
                    mDoodleView?.setPen(DoodlePen.BRUSH)
                    recycler_signLib.visibility = View.GONE
                    recycler_sealLib.visibility = View.GONE
                    cl_text.visibility = View.GONE
                    cl_graffiti.visibility = View.VISIBLE
                    //如果笔刷没选中就先选中画笔
                    if (!qib_graffiti.isSelected) {
                        qib_graffiti.callOnClick()
                    }
                }
                R.id.rb_signLib -> {
                    mDoodleView?.setEditMode(true)
                    mDoodleView?.setPen(DoodlePen.BITMAP)
                    recycler_signLib.visibility = View.VISIBLE
                    recycler_sealLib.visibility = View.GONE
                    cl_text.visibility = View.GONE
                    cl_graffiti.visibility = View.GONE
                }
                R.id.rb_sealLib -> {
                    mDoodleView?.setEditMode(true)
                    mDoodleView?.setPen(DoodlePen.BITMAP)
                    recycler_signLib.visibility = View.GONE
                    recycler_sealLib.visibility = View.VISIBLE
                    cl_text.visibility = View.GONE
                    cl_graffiti.visibility = View.GONE
                }
                R.id.rb_text -> {
                    mDoodleView?.setEditMode(true)
                    mDoodleView?.setPen(DoodlePen.BITMAP)
                    recycler_signLib.visibility = View.GONE
                    recycler_sealLib.visibility = View.GONE
                    cl_text.visibility = View.VISIBLE
                    cl_graffiti.visibility = View.GONE
                }
            }
        }
        //初始化签名库
        initSignLib()
        //初始化印章库
        initSealLib()
        //初始化打字组件
        initText()
        //加载签名等数据
        loadData()
        //初始化涂鸦组件
        initGraffiti()
    }

    /**
     * 压缩图片
     */
    private fun doCompress(path: String) {
        // ignoreBy(100) tells Luban to leave files under 100 KB as they are. Output goes to
        // cacheTempPath, which onDestroy deletes. When a result is still too large, its own output
        // is fed back into this method, and the loading indicator stays up across all passes.
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(App.getContext().cacheTempPath)
            .filter(CompressionFilter)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    val fileLength = file.length()
                    Log.d("testXX", "---------fileLength:${fileLength}    filePath:${file.absolutePath}")
                    // A zero-length result means compression produced nothing usable, and an
                    // oversized file handed back unchanged (a GIF) can't be shrunk by another pass,
                    // so loading stops here and the doodle view is never created.
                    if (fileLength <= 0 || fileLength >= ActivityManagerUtil.memorySize
                        && file.absolutePath == File(path).absolutePath) {
                        hideLoading()
                        Toast.makeText(this@SignatureActivity, "加载图片失败！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // A new file that is still at or above the limit gets another pass, for
                    // example a first pass that halves the size but stays over the limit.
                    if (fileLength >= ActivityManagerUtil.memorySize) {
                        doCompress(file.absolutePath)
                    } else {
                        initDoodleView(ImageUtils.getBitmapFromFile(file))
                        hideLoading()
                    }
                }

                // On failure the doodle view is never created, so the editing tools stay inert.
                override fun onError(e: Throwable) {
                    hideLoading()
                    Toast.makeText(this@SignatureActivity, "加载图片失败：${e.message}", Toast.LENGTH_SHORT).show()
                }
            }).launch()
    }

    /**
     * 初始化
     * 涂鸦绘制区
     */
    private fun initDoodleView(bm: Bitmap) {
        // The listener's onReady sets the starting state: bitmap pen, edit mode, hand-write shape,
        // size 10 and the current brush color.
        mDoodleView = CustomDoodleView(this, bm, object : IDoodleListener {

            override fun onReady(doodle: IDoodle?) {
                mDoodleView?.setPen(DoodlePen.BITMAP)
                mDoodleView?.setEditMode(true)
                mDoodleView?.setShape(DoodleShape.HAND_WRITE)
                mDoodleView?.setSize(10f)
                mDoodleView?.setColor(DoodleColor(mGraffitiColor))
            }

            // The JPG goes into imgSignaturePath, named after the source image's file name. Saving
            // and savePdfSignData run on a background thread, and only the UI work returns to the
            // main thread.
            override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap, callback: Runnable) {
                showLoadingC("正在保存")
                thread {
                    val path: String =
                        ImageUtils.saveBitmapJPG(
                            mContext,
                            doodleBitmap,
                            App.getContext().imgSignaturePath,
                            mImgPath.substring(mImgPath.lastIndexOf("/") + 1)
                        )
                    //保存pdf签字数据
                    savePdfSignData(path)
                    runOnUiThread {
                        hideLoading()
                        HomeFragment.signatureLive.postValue(path)
                        Toast.makeText(this@SignatureActivity, "保存成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        })
        // This activity receives the view's selectItem and delItem callbacks.
        mDoodleView?.let {
            it.setListener(this)
            fl_sign.addView(it)
        }
    }

    /**
     * Expects an 8-part underscore file name that starts with "pdf_img". For example,
     * "pdf_img_a_800_600_1240_1754_b.jpg" gives scaleWidth 800, scaleHeight 600, pageWidth 1240
     * and pageHeight 1754; parts 2 and 7 are not read. Any other name saves nothing, and a
     * non-numeric size part throws inside the try, so no model is stored.
     */
    fun savePdfSignData(path: String) {
        val startIndex = path.lastIndexOf("/") + 1
        val endIndex = path.lastIndexOf(".")
        val fileName = path.substring(startIndex, endIndex)
        val split = fileName.split("_")
        if (split.size == 8 && "pdf" == split[0] && "img" == split[1]) {
            try {
                val model = PdfSignModel()
                model.path = path
                model.pageWidth = split[5].toInt()
                model.pageHeight = split[6].toInt()
                model.scaleWidth = split[3].toInt()
                model.scaleHeight = split[4].toInt()
                model.save()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Selecting a text item loads its text into the editor and shows the text panel. Deselecting
     * any item hides the panel and the keyboard.
     */
    override fun selectItem(selectableItem: IDoodleSelectableItem, isSelect: Boolean) {
        if (isSelect) {
            if (selectableItem is DoodleText) {
                et_content.setText(selectableItem.text)
                cl_text.visibility = View.VISIBLE
            }
        } else {
            cl_text.visibility = View.GONE
            //隐藏键盘
            QMUIKeyboardHelper.hideKeyboard(cl_text)
        }
    }

    /**
     * Does nothing when no item is selected.
     */
    override fun delItem() {
        val selectItem = mDoodleView?.selectItem ?: return
        mDoodleView?.removeItem(selectItem)
    }

    /**
     * 初始化签名列表
     */
    private fun initSignLib() {
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // setup has to run during init.
        val addLive = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A result with a missing or empty "Path" extra is ignored.
                val path = if (result.data?.getStringExtra("Path").isNullOrEmpty()) {
                    return@registerForActivityResult
                } else {
                    result.data?.getStringExtra("Path")
                } ?: return@registerForActivityResult
                // Inserted at index 1, right after the "+" placeholder, so the newest signature
                // comes first, as loadData's newest-first sort does.
                mSignAdapter.addData(1, path)
                val map: HashMap<String, String> = HashMap()
                map["Type"] = "Sign"
                map["Path"] = path
                // Tells SignFragment about the new signature as a map with Type "Sign" and its
                // Path.
                SignFragment.addSignLive.postValue(map)
                showLoadingC()
                // The file is decoded off the main thread; only placement on the doodle view
                // happens back on the UI thread.
                thread {
                    val bitmap = BitmapFactory.decodeFile(path)
                    runOnUiThread {
                        hideLoading()
                        mDoodleView?.createDoodleBitmap(bitmap)
                    }
                }
            }
        }

        mSignAdapter = SignatureSignAdapter()
        mSignAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                addLive.launch(Intent(mContext, SignAddActivity::class.java))
            } else {
                val item = mSignAdapter.getItem(position)
                showLoadingC()
                thread {
                    val bitmap = BitmapFactory.decodeFile(item)
                    runOnUiThread {
                        hideLoading()
                        mDoodleView?.createDoodleBitmap(bitmap)
                    }
                }
            }

        }
        recycler_signLib.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recycler_signLib.adapter = mSignAdapter
    }

    /**
     * Kept as a field, unlike the signature launcher, which is local to initSignLib.
     */
    private lateinit var mSealature: ActivityResultLauncher<Intent>
    /**
     * 初始化印章列表
     */
    private fun initSealLib() {
        mSealature = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // The seal result is read from the lowercase "path" key, unlike the signature
                // library's "Path".
                val path = data?.getStringExtra("path").toString()
                mSealAdapter.addData(1, path)
                showLoadingC()
                thread {
                    val bitmap = BitmapFactory.decodeFile(path)
                    runOnUiThread {
                        hideLoading()
                        mDoodleView?.createDoodleBitmap(bitmap)
                    }
                }
            }
        }

        mSealAdapter = SignatureSignAdapter()
        mSealAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                // Position 0 is the "+" placeholder, which opens AddarrowaActivity for a new seal.
                mSealature.launch(Intent(mContext, AddarrowaActivity::class.java))
            } else {
                val item = mSealAdapter.getItem(position)
                showLoadingC()
                thread {
                    val bitmap = BitmapFactory.decodeFile(item)
                    runOnUiThread {
                        hideLoading()
                        mDoodleView?.createDoodleBitmap(bitmap)
                    }
                }
            }
        }
        recycler_sealLib.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recycler_sealLib.adapter = mSealAdapter
    }

    private fun initText() {
        // The editor starts filled with today's year, month and day written with Chinese unit
        // characters.
        val format = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        et_content.setText(format.format(Calendar.getInstance().time))

        fl_content.setOnClickListener {
            QMUIKeyboardHelper.showKeyboard(et_content, false)
            //定位光标到编辑状态，确保光标是可见状态
            et_content.setSelection(et_content.length())
        }

        // Renders the edit text itself into a bitmap and scales it 15 times with filtering before
        // placing it; a 40×20 view bitmap becomes 600×300. Empty text shows an error tip instead.
        qib_textSure.setOnClickListener {
            if (et_content.length() > 0) {
                et_content.clearFocus()
                //将文本贴层
                QMUIKeyboardHelper.hideKeyboard(et_content)
                val viewBitmap = ImageUtils.getViewBitmap(et_content)
                val matrix = Matrix()
                matrix.setScale(15f, 15f)
                val bitmap =
                    Bitmap.createBitmap(viewBitmap, 0, 0, viewBitmap.width, viewBitmap.height, matrix, true)
                mDoodleView?.createDoodleBitmap(bitmap)
            } else {
                showErrorTip(topBar, "请输入文字")
            }
        }

        mTypefaceAdapter = SignatureTypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener { _, _, position ->
            if (mTypefaceAdapter.updateCheckPosition(position)) {
                et_content.typeface = mTypefaceAdapter.getTypeface()
            }

        }


        recycler_typeface.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_typeface.adapter = mTypefaceAdapter

        mTextColorAdapter = SignatureColorAdapter()
        // The footer button opens a color picker. A picked custom color is applied to the text,
        // and updateCheckPosition(-1) clears the check in the list.
        mTextColorAdapter.addFooterView(customColorBtn(View.OnClickListener {
            //弹出颜色对话框
            val picker = ColorPicker(mActivity)
            picker.setInitColor(mTextColor)
            picker.setOnColorPickListener(object : OnColorPickedListener {
                override fun onColorPicked(pickedColor: Int) {
                    mTextColor = pickedColor
                    et_content.setTextColor(mTextColor)
                    mTextColorAdapter.updateCheckPosition(-1)
                }
            })
            picker.show()
        }), -1, LinearLayout.HORIZONTAL)
        mTextColorAdapter.setOnItemClickListener { _, _, position ->
            if (mTextColorAdapter.updateCheckPosition(position)) {
                mTextColor = mTextColorAdapter.getItem(position)
                et_content.setTextColor(mTextColor)
            }
        }
        recycler_textColor.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_textColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_textColor.adapter = mTextColorAdapter
    }

    /**
     * The three lists are created on the calling thread with their first entries: the empty "+"
     * placeholder for signatures and seals, and "系统" for typefaces. A worker thread then appends
     * files and fonts and hands all three lists to the adapters on the UI thread. A missing
     * directory makes listFiles return null, leaving only the placeholder.
     */
    private fun loadData() {
        val signData = ArrayList<String>()
        //添加（+）按钮
        signData.add("")
        val sealData = ArrayList<String>()
        //添加（+）按钮
        sealData.add("")
        val typefaceData = ArrayList<String>()
        typefaceData.add("系统")
        thread {
            //加载手写签名
            val listFiles = File(App.getContext().cacheSignPath).listFiles()
            // Sorts newest first by modification time; sorting is skipped for zero or one file.
            if (listFiles != null && listFiles.size > 1) {
                listFiles.sortByDescending { it -> it.lastModified() }
            }
            listFiles?.forEach {
                signData.add(it.absolutePath)
            }
            //加载印章数据
            val listFiles1 = File(App.getContext().cacheSealPath).listFiles()
            if (listFiles1 != null && listFiles1.size > 1) {
                listFiles1.sortByDescending { it -> it.lastModified() }
            }
            listFiles1?.forEach {
                sealData.add(it.absolutePath)
            }
            //加载字体
            val list = assets.list("typeface")
            // The "typeface/" prefix turns each bare asset name into a full asset path.
            list?.forEach {
                typefaceData.add("typeface/${it}")
            }

            runOnUiThread {
                mSignAdapter.setNewInstance(signData)
                mSealAdapter.setNewInstance(sealData)
                mTypefaceAdapter.setNewInstance(typefaceData)
            }
        }
    }

    /**
     * Brush and eraser are mutually exclusive. The selected button is tinted mSelectColor and the
     * other gets a transparent filter, and clicking the selected button again returns early. The
     * brush starts selected.
     */
    private fun initGraffiti() {
        qib_graffiti.isSelected = true
        qib_graffiti.setColorFilter(mSelectColor)
        qib_graffiti.setOnClickListener {
            if (qib_graffiti.isSelected) return@setOnClickListener
            qib_graffiti.isSelected = true
            qib_graffiti.setColorFilter(mSelectColor)
            qib_eraser.isSelected = false
            qib_eraser.setColorFilter(Color.TRANSPARENT)
            //调整滑块位置
            sb_graffiti.progress = (mGraffitiSize - 10).toInt()
            //使用画笔
            mDoodleView?.setPen(DoodlePen.BRUSH)
            //附加画笔大小
            mDoodleView?.size = mGraffitiSize
        }
        qib_eraser.setOnClickListener {
            if (qib_eraser.isSelected) return@setOnClickListener
            qib_eraser.isSelected = true
            qib_eraser.setColorFilter(mSelectColor)
            qib_graffiti.isSelected = false
            qib_graffiti.setColorFilter(Color.TRANSPARENT)
            //调整滑块位置
            sb_graffiti.progress = (mEraserSize - 10).toInt()
            //使用橡皮檫
            mDoodleView?.setPen(DoodlePen.ERASER)
            //附加画笔大小
            mDoodleView?.size = mEraserSize
        }

        // Size is applied only when the user releases the slider; onProgressChanged does nothing.
        // The stored size is progress + 10, so progress 5 gives size 15, saved for whichever tool
        // is selected.
        sb_graffiti.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (qib_eraser.isSelected) {
                    mEraserSize = seekBar.progress + 10f
                    // Compares before setting so an unchanged size is not pushed to the view
                    // again.
                    if (mDoodleView?.size != mEraserSize) {
                        mDoodleView?.size = mEraserSize
                    }
                } else {
                    mGraffitiSize = seekBar.progress + 10f
                    //附加画笔大小
                    if (mDoodleView?.size != mGraffitiSize) {
                        mDoodleView?.size = mGraffitiSize
                    }
                }
            }

        })

        // Built the same way as the text colors, but picks here set the doodle pen color.
        mGraffitiColorAdapter = SignatureColorAdapter()
        mGraffitiColorAdapter.addFooterView(customColorBtn(View.OnClickListener {
            //自定义颜色
            val picker = ColorPicker(mActivity)
            picker.setInitColor(mGraffitiColor)
            picker.setOnColorPickListener(object : OnColorPickedListener {
                override fun onColorPicked(pickedColor: Int) {
                    //设置画笔颜色
                    mGraffitiColor = pickedColor
                    mDoodleView?.setColor(DoodleColor(mGraffitiColor))
                    mGraffitiColorAdapter.updateCheckPosition(-1)
                }
            })
            picker.show()
        }), -1, LinearLayout.HORIZONTAL)
        mGraffitiColorAdapter.setOnItemClickListener { adapter, view, position ->
            if (mGraffitiColorAdapter.updateCheckPosition(position)) {
                mGraffitiColor = mGraffitiColorAdapter.getItem(position)
                mDoodleView?.setColor(DoodleColor(mGraffitiColor))
            }
        }
        recycler_graffitiColor.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_graffitiColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_graffitiColor.adapter = mGraffitiColorAdapter
    }

    /**
     * 自定义颜色
     */
    private fun customColorBtn(clickListener: View.OnClickListener): View {
        // Builds the "自定义颜色" footer view used by both color lists, with 15dp padding on the right
        // only.
        val textView = QMUIAlphaTextView(mContext)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.textSize = 14f
        textView.text = "自定义颜色"
        textView.setTextColor(Color.parseColor("#49A7FC"))
        textView.setPadding(0, 0, QMUIDisplayHelper.dp2px(mContext, 15), 0)
        textView.setOnClickListener(clickListener)
        return textView
    }

    /**
     * Posting to topBar's queue runs save after the current callback returns. Save reaches
     * onSaved, which writes the file and finishes; when mDoodleView is still null, nothing is
     * saved.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            mDoodleView?.save()
        }
    }

    /**
     * Resets the shared LiveData values to an empty map and an empty string, replacing the last
     * posted signature map and path. After super.onDestroy, the compression output folder is
     * deleted.
     */
    override fun onDestroy() {
        SignFragment.addSignLive.postValue(HashMap())
        HomeFragment.signatureLive.postValue("")
        super.onDestroy()
        //删除压缩的缓存
        FileUtils.deleteFolder(App.getContext().cacheTempPath)
    }
}
