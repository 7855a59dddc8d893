/*
 * Shows the device's images, videos or audio in a four-column grid so the user can pick some, then
 * hands the picked items back to the caller. init reads the picker options from the intent, sets
 * the title and the adapter, and asks for storage access. Granted access leads to loadMedia, which
 * chooses a MediaLoader call by type; each loader callback fills the adapter and then
 * updateContentState switches between the grid and the empty view. confirmSelection checks the
 * count against the minimum before returning a result. The adapter, parameter and title fields are
 * set in init and read by every later step, so init must run first.
 */
package com.velvivan.signature.fast.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.PickerMediaAdapter
import com.velvivan.signature.fast.entity.MediaModel
import com.velvivan.signature.fast.entity.PickerMediaParameter
import com.velvivan.signature.fast.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : AdActivity() {

    companion object {
        /**
         * Type codes compared with parameter.type; any value other than these two, such as 0 or 3,
         * is treated as audio.
         */
        private const val PICKER_TYPE_IMAGE = 1
        private const val PICKER_TYPE_VIDEO = 2
    }

    private lateinit var adapter: PickerMediaAdapter
    private lateinit var parameter: PickerMediaParameter
    /**
     * Used in the top bar title, every tip and the empty view text, so it must be set before any
     * of them is shown.
     */
    private lateinit var title: String

    override fun getContentViewId(): Int = R.layout.activity_picker_media

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            confirmSelection()
        }
        // A missing extra falls back to a default PickerMediaParameter, so parameter is never null
        // after this line.
        parameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()
        title = when (parameter.type) {
            PICKER_TYPE_IMAGE -> "图片"
            PICKER_TYPE_VIDEO -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择$title")
        val selectedMedia = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        val temp = arrayListOf<MediaModel>()
        // The adapter receives this limit and calls the listener below when a pick would go past
        // it.
        val max = parameter.max
        // The adapter keeps its own list and fills it later through setList; a previous selection
        // is passed only when the caller sent a non-empty one.
        adapter = if (selectedMedia.isNullOrEmpty()) {
            PickerMediaAdapter(temp, max)
        } else {
            PickerMediaAdapter(temp, max, selectedMedia)
        }
        adapter.setMaxExceededListener(object : PickerMediaAdapter.MaxExceededListener {
            override fun onMaxExceeded() {
                // Images take one unit word and all other types the other, e.g. max 9 with type 1
                // gives a tip of the form "最多9张" followed by the title.
                val unit = if (parameter.type == PICKER_TYPE_IMAGE) "张" else "个"
                showNormalTip(findViewById(R.id.topBar), "最多${parameter.max}${unit}$title")
            }
        })
        findViewById<RecyclerView>(R.id.recyclerPickerMedia).apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setHasFixedSize(true)
        }
        XXPermissions
            .with(this)
            .apply {
                permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>?,
                        all: Boolean
                    ) {
                        // all is true only when every requested permission was granted; a partial
                        // grant shows the same hint as a denial.
                        if (all) {
                            loadMedia()
                        } else {
                            showStoragePermissionHint()
                        }
                    }

                    override fun onDenied(
                        permissions: MutableList<String>?,
                        never: Boolean
                    ) {
                        showStoragePermissionHint()
                    }
                })
            }
        // The ad is shown whatever the permission outcome.
        showSecondPageAd(findViewById<FrameLayout>(R.id.frameContainer))
    }

    // Reloads the media list once storage access has been granted
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Checked again here because the user may come back from the settings screen without
        // granting access.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    private fun updateContentState() {
        // Only the branch with items makes the grid visible; when nothing is found the empty view
        // shows a message instead.
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
            findViewById<RecyclerView>(R.id.recyclerPickerMedia).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(false, "暂无$title", null, null, null)
        }
    }

    private fun loadAudio() {
        MediaLoader.loadAudio(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                // The loaded list replaces the adapter's contents before the empty state is
                // decided, so the item count is current.
                adapter.setList(list)
                updateContentState()
            }
        })
    }

    private fun loadMedia() {
        when (parameter.type) {
            PICKER_TYPE_IMAGE -> loadImages()
            PICKER_TYPE_VIDEO -> loadVideos()
            else -> {
                loadAudio()
            }
        }
    }

    private fun loadImages() {
        MediaLoader.loadImages(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateContentState()
            }
        })
    }

    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateContentState()
            }
        })
    }

    private fun confirmSelection() {
        // An empty selection is rejected before the minimum is checked, so even with min 0 at
        // least one item is needed.
        if (adapter.getSelectedMedia().isEmpty()) {
            showNormalTip(findViewById(R.id.topBar), "请选择$title")
        } else {
            adapter.getSelectedMedia().size.let {
                // With min 3 and 2 items picked, a tip naming the minimum is shown and the picker
                // stays open.
                if (it < parameter.min) {
                    val unit = if (parameter.type == PICKER_TYPE_IMAGE) "张" else "个"
                    showNormalTip(findViewById(R.id.topBar), "最少${parameter.min}${unit}$title")
                } else {
                    setResult(PickerMediaParameter.RESULT_OK, Intent().apply {
                        // The result reuses the input key "PickerMediaOptions", but here it
                        // carries the list of selected media rather than the options.
                        putExtra("PickerMediaOptions", adapter.getSelectedMedia())
                    })
                    finish()
                }
            }
        }
    }

    private fun showStoragePermissionHint() {
        // The arguments are: no loading spinner, the message, an empty detail text, the button
        // label and its click handler.
        findViewById<QMUIEmptyView>(R.id.emptyView).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权",
            View.OnClickListener {
                // The button opens the permission request again; the result arrives through
                // turnSystemPermissionBack rather than the callback above.
                XXPermissions.startPermissionActivity(
                    this,
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            })
    }

}
