/*
 * Builds a seal image from a live preview view, `sealview`, that carries three text lines, and
 * returns the saved PNG path to the caller. `init` sets up the top bar and a five-tab grid that
 * shows one option panel at a time, then wires the text inputs, the alpha bars, the style controls
 * and the typeface list. All of these write straight into `sealview`. Two index fields route the
 * shared controls: `type` picks the line the size, spacing and span bars edit, and `texttype`
 * picks the line the typeface list edits. Saving renders `sealview` to a bitmap, stores the file
 * path in `imagpath`, and then `savemodel` sets the result and finishes the activity.
 */
package com.velvivan.signature.fast.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.SignColorAdapter
import com.velvivan.signature.fast.adapter.SignatureTypefaceAdapter
import com.velvivan.signature.fast.adapter.TypeAdapter
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.util.ThisUtils
import com.velvivan.signature.fast.view.InputDialog
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_addarrows.*
import org.jetbrains.anko.internals.AnkoInternals

class AddarrowaActivity : AdActivity() {
    /**
     * Position in the typeface list last applied to the first text line, kept so the list can
     * re-check it when the user switches back to that line; it starts at 0, which is the "系统"
     * entry that `inittext` always adds first.
     */
    private var typeface1 = 0
    private var typeface2 = 0
    private var typeface3 = 0
    /**
     * Which text line (0, 1 or 2) the next typeface pick applies to; it is set by taps on
     * `recycler_text`.
     */
    private var texttype = 0
    /**
     * Which text line (0, 1 or 2) the three `sbtittle` bars read and write; it is set by taps on
     * `recycler_sign_arrows` and starts on the first line.
     */
    private var type = 0
    override fun getContentViewId(): Int {
        return R.layout.activity_addarrows
    }
    /**
     * This is assigned at the start of `init`, before its click listener can run, so the lambda's
     * reads of it never see it uninitialised.
     */
    private lateinit var madapter: TypeAdapter
    override fun init() {
        topBar.setTitle("预览")
        topBar.addLeftBackImageButton().setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val button: Button = topBar.addRightTextButton("保存", R.id.top_bar_right_text)
        button.setTextColor(Color.parseColor("#71B6FF"))
        button.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val dialog = InputDialog(mActivity, "文件名", "请输入印章名称", null)
                dialog.setListener( object : InputDialog.Listener {
                    override fun onSure(content: String?) {
                        // The file name is the typed text plus ".png". Because `content` is
                        // nullable, Kotlin string concatenation turns a null value into
                        // "null.png". Whatever path `saveBitmapPNG` returns is kept for the
                        // result.
                        imagpath = ImageUtils.saveBitmapPNG(
                                    mActivity,
                                    ImageUtils.getViewBitmap(sealview),
                                    App.getContext()
                                        .getCacheSealPath(),
                                    content + ".png"
                                )
                       // This has to run after `imagpath` is assigned, because `savemodel` copies
                       // `imagpath` into the result Intent and closes the screen.
                       savemodel()
                        dialog.dismiss()
                    }
                })
                dialog.show();
            }
        })

         madapter = TypeAdapter()
        rvtype.layoutManager = GridLayoutManager(mActivity, 4)
        rvtype.adapter = madapter
        // Every tap hides all five panels first and then shows the one for the tapped position, so
        // at most one panel is visible. Positions 0 to 3 map to `type1` to `type4`, and position 4
        // maps to `rvyz`; any other position leaves every panel hidden.
        madapter.setOnItemClickListener { adapter, view, position ->
            madapter.updateCheckPosition(position)
            setgone()
            when (position) {
                0 -> type1.visibility = View.VISIBLE
                1 -> type2.visibility = View.VISIBLE
                2 -> type3.visibility = View.VISIBLE
                3 -> type4.visibility = View.VISIBLE
                4 -> rvyz.visibility = View.VISIBLE
            }
        }
        inittitle()
        initeffect()
        initstyle()
        inittext()
    }

    private fun inittext() {
        val typefaceAdapter = SignatureTypefaceAdapter()
        typefaceAdapter.setOnItemClickListener { adapter, view, position ->
            if (typefaceAdapter.updateCheckPosition(position)) {
                when (texttype) {
                    0 -> {
                        // The typeface comes from the adapter after the check update, and the
                        // tapped position is saved into the field that matches `texttype`. For
                        // example, with `texttype` 1 and a tap on row 3, the second line gets that
                        // typeface and `typeface2` becomes 3.
                        sealview!!.setTypeface1(typefaceAdapter.getTypeface())
                       typeface1=position
                    }
                    1-> {
                        sealview!!.setTypeface2(typefaceAdapter.getTypeface())
                        typeface2=position
                    }
                    2-> {
                        sealview!!.setTypeface3(typefaceAdapter.getTypeface())
                        typeface3=position
                    }
                }

            }
        }
        recycler_typeface.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recycler_typeface.adapter = typefaceAdapter

        val typeAdapter = TypeAdapter()
        recycler_text.layoutManager = GridLayoutManager(mActivity, 3)
        recycler_text.adapter = typeAdapter
        typeAdapter.setOnItemClickListener { adapter, view, position ->
            typeAdapter.updateCheckPosition(position)
            texttype=position
            when (texttype) {
                0 -> {
                    typefaceAdapter.updateCheckPosition(typeface1)
                }
                1-> {

                    typefaceAdapter.updateCheckPosition(typeface2)
                }
                2-> {
                    typefaceAdapter.updateCheckPosition(typeface3)
                }
            }


        }
        //字体列表
        val typefaceData = arrayListOf<String>()
        // Index 0 is this system entry; asset fonts follow it as "typeface/<name>" paths, so asset
        // entries start at index 1.
        typefaceData.add("系统")
        // Listing assets runs on a worker thread. The finished list is handed to the adapter
        // inside `runOnUiThread`, because adapter and view updates must happen on the main thread.
        thread {
            // 签名列表
            File(App.getContext().getCacheSignPath()).listFiles()?.let {
                if (it.size > 1) {
                    it.sortByDescending { file -> file.lastModified() }
                }
            }
            File(App.getContext().getCacheSealPath()).listFiles()?.let {
                if (it.size > 1) {
                    it.sortByDescending { file -> file.lastModified() }
                }
            }
            // `assets.list` can return null, and the safe call then leaves the list with only the
            // system entry.
            val typeList = assets.list("typeface")
            typeList?.forEach { typefaceData.add("typeface/$it") }
            runOnUiThread {
                typefaceAdapter.setNewInstance(typefaceData)

            }
        }
        // The line-selector tabs are filled right away, while the typeface list fills later from
        // the worker thread.
        typeAdapter.setNewInstance(ThisUtils.getTextType())
    }

    private fun initstyle() {
        //尺寸
        sbtittle1_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // Progress maps one-to-one to a float size for the line selected by `type`; for
            // example, progress 24 sets 24.0f.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                when(type){
                    0->sealview.firstTextSize=progress*1.0f
                    1->sealview.secondTextSize=progress*1.0f
                    2->sealview.threedTextSize=progress*1.0f
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        //间距
        sbtittle2_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // Spacing uses the same one-to-one mapping as size and is routed by `type`.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                when(type){
                    0->sealview.firstTextmagin=progress*1.0f
                    1->sealview.secondTextmagin=progress*1.0f
                    2->sealview.threedTextmagin=progress*1.0f
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        sbtittle3_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // Span is scaled by 0.01, so progress 150 sets 1.5f on the selected line.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                when(type){
                    0->sealview.firstTextspan=progress*0.01f
                    1->sealview.secondTextspan=progress*0.01f
                    2->sealview.threedTextspan=progress*0.01f
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        val typeAdapter = TypeAdapter()
        recycler_sign_arrows.layoutManager = GridLayoutManager(mActivity, 3)
        recycler_sign_arrows.adapter = typeAdapter
        typeAdapter.setOnItemClickListener { adapter, view, position ->
           typeAdapter.updateCheckPosition(position)
            // `type` must be updated before the bars are moved. `SeekBar` calls
            // `onProgressChanged` when progress changes, and those callbacks write back into the
            // line that `type` selects, so updating it later would overwrite the previous line
            // with the new line's values.
            type=position
            when (type) {
                0 -> {
                  // The bars are loaded from the chosen line's current values. Size and spacing
                  // are truncated by `toInt`, and the write-back then stores the truncated value;
                  // for example, 24.7f shows as 24 and becomes 24.0f. `SeekBar` also clamps values
                  // to the bar's range.
                  sbtittle1_size.progress = sealview.firstTextSize.toInt()
                  sbtittle2_size.progress = sealview.firstTextmagin.toInt()
                  // Multiplying by 100 and rounding reverses the 0.01 span scaling, so 1.5f
                  // returns to progress 150 and an uneven float such as 0.005f rounds to 1.
                  sbtittle3_size.progress = Math.round(sealview.firstTextspan * 100)
                }
                1-> {
                    sbtittle1_size.progress = sealview.secondTextSize.toInt()
                    sbtittle2_size.progress = sealview.secondTextmagin.toInt()
                    sbtittle3_size.progress = Math.round(sealview.secondTextspan * 100)
                }
                2-> {
                    sbtittle1_size.progress = sealview.threedTextSize.toInt()
                    sbtittle2_size.progress = sealview.threedTextmagin.toInt()
                    sbtittle3_size.progress = Math.round(sealview.threedTextspan * 100)
                }
            }


        }
        typeAdapter.setNewInstance(ThisUtils.getTextType())

        val colorAdapter = SignColorAdapter()
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            if (colorAdapter.updateCheckPosition(position)) {
                sealview?.let {
                    it.setColor(colorAdapter.getItem(position))
                }
            }
        }
        recycler_sign_color.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_sign_color.adapter = colorAdapter


    }

    private fun initeffect() {
        // Each of the four effect bars passes its raw progress, unscaled, to its own alpha setter
        // on `sealview`.
        effect1.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.setAlpha1(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        effect2.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.setAlpha2(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        effect3.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.setAlpha3(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        effect4.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.setAlpha4(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    private fun inittitle() {
        title_input.addTextChangedListener(object : TextWatcher {
            // When the text is empty, "" is passed. Any other text is passed through `toString()`,
            // and a null `Editable` would become the string "null" through Kotlin's nullable
            // `toString`. The same rules apply to the second and third title inputs below.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 0) {
                    sealview.setTextFirst("")
                } else {
                    sealview.setTextFirst(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        title2_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 0) {
                    sealview.setTextSecond("")
                } else {
                    sealview.setTextSecond(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        title3_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 0) {
                    sealview.setTextThreed("")
                } else {
                    sealview.setTextThreed(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
    /**
     * This holds the path returned by the PNG save; it stays empty until the save dialog is
     * confirmed.
     */
    var imagpath=""
    /**
     * The result Intent carries the saved path under the "path" extra with `RESULT_OK`, so a
     * caller that started this screen for a result can read the file location after it closes.
     */
    fun savemodel() {
        //保存数据
        var intent = Intent()
        intent.putExtra("path", imagpath)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun inittitle3() {
        sbtittle3_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.threedTextSize = progress * 1.0f
                Log.i("8989", "onProgressChanged: " + progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    private fun inittitle2() {
        sbtittle2_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.secondTextSize = progress * 1.0f
                Log.i("8989", "onProgressChanged: " + progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    private fun inittitle1() {
        sbtittle1_size.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sealview.firstTextSize = progress * 1.0f
                Log.i("8989", "onProgressChanged: " + progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    /**
     * Hides all five option panels; the tab listener calls this before showing the chosen panel.
     */
    private fun setgone() {
        type1.visibility = View.GONE
        type2.visibility = View.GONE
        type3.visibility = View.GONE
        type4.visibility = View.GONE
        rvyz.visibility = View.GONE
    }

    companion object {
        /**
         * A null context does nothing. Otherwise the activity is started with the list under the
         * "Path" extra, through Anko's start helper.
         */
        fun show(context: Context?, imgs: List<String?>) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, AddarrowaActivity::class.java, arrayOf("Path" to imgs))
            }
        }
    }
}
