/*
 * Edits a mind map as a tree view and stores it through LitePal as a tree of items keyed by their
 * parents' timestamps. A new map starts from a default root with three children, while a map
 * passed in the intent is rebuilt recursively from its stored items. Every add, edit, paste or
 * delete is recorded as a step in an undo/redo history, and addOp, back and reback move its index
 * and the two button states together. Saving runs after the ad closes and storage permission is
 * granted. It snapshots the view to a JPG, removes old records when editing, writes the whole tree
 * again with fresh times and returns the result to the caller.
 */
package com.velvivan.signature.fast.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Toast
import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.velvivan.signature.fast.App
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.entity.MindMapItemModel
import com.velvivan.signature.fast.entity.MindMapModel
import com.velvivan.signature.fast.entity.MindMapStepModel
import com.velvivan.signature.fast.util.ImageUtils
import com.velvivan.signature.fast.util.ThisUtils
import com.velvivan.signature.fast.view.EditDialog
import com.velvivan.signature.fast.view.mind.NodeView
import com.velvivan.signature.fast.view.mind.RightTreeLayoutManager
import com.velvivan.signature.fast.view.mind.model.NodeModel
import com.velvivan.signature.fast.view.mind.model.TreeModel
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import java.util.LinkedList
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_create_mind.*
import org.litepal.LitePal

class CreateMindActivity : AdActivity() {
    /**
     * Recorded steps in order. mOpIndex points at the last step still applied, and entries after
     * it are undone steps that reback can replay.
     */
    private val mOps = ArrayList<MindMapStepModel>()
    /**
     * Steps that back has undone. addOp purges them from mOps, so a new edit discards the redo
     * branch.
     */
    private val mOpDelete = ArrayList<MindMapStepModel>()
    /**
     * -1 means no step is applied. setReback lowers it on undo and setBack raises it on redo.
     */
    private var mOpIndex = -1
    /**
     * True when no map arrived in the intent, in which case doSaveFile skips deleting old records.
     */
    private var mIsCreate = false
    /**
     * Cached dialogs are reused, so their sure handlers clear the text after each accepted entry.
     */
    private var mAddChildDialog: EditDialog? = null
    private var mAddDialog: EditDialog? = null
    private var mMindMap = MindMapModel()

    override fun getContentViewId(): Int = R.layout.activity_create_mind
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        // Saving does not start here: showVipAd leads to adCloseCallBack, which requests storage
        // permission and then calls save.
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
            showVipAd()
        }
        showSecondPageAd(bannerView)
        // Both history buttons start disabled because mOps is empty. back, reback and
        // doOnBackPressed all rely on their enabled state.
        qib_back.isEnabled = false
        qib_reback.isEnabled = false
        qib_back.setOnClickListener { back() }
        qib_reback.setOnClickListener { reback() }
        qib_add_child.setOnClickListener { addChild() }
        qib_add.setOnClickListener { add() }
        initTreeView()
    }

    private fun initTreeView() {
        //树排版
        val layoutManager = RightTreeLayoutManager(
            QMUIDisplayHelper.dp2px(
                applicationContext,
                40
            ), QMUIDisplayHelper.dp2px(applicationContext, 40)
        )
        tree_view.setTreeLayoutManager(layoutManager)
        // A MindMapModel under the key Mind selects edit mode. Without it, a default root with
        // three children is built.
        val mind = intent.getParcelableExtra<MindMapModel>("Mind")
        if (mind != null) {
            topBar.setTitle("编辑思维导图")
            mIsCreate = false
            mMindMap = mind
            readMind()
        } else {
            topBar.setTitle("新建思维导图")
            mIsCreate = true
            //参数就是节点里要显示的内容
            val rootModel = NodeModel<String>("主题内容")
            //TreeModel()的参数是树的根节点
            val treeModel = TreeModel(rootModel)
            //增加子node 参数依次是父节点，子节点
            treeModel.addNode(
                rootModel,
                NodeModel<String>("内容1")
            )
            treeModel.addNode(
                rootModel,
                NodeModel<String>("内容2")
            )
            treeModel.addNode(
                rootModel,
                NodeModel<String>("内容3")
            )
            //设置树
            tree_view.setTreeModel(treeModel)
        }
        //长按事件
        tree_view.setTreeViewItemLongClick { view ->
            if (view is NodeView) {
                itemOp(view)
            }
        }
        tree_view.focusMidLocation()
    }

    /**
     * 读取思维导图
     */
    private fun readMind() {
        val rootModel = NodeModel<String>(mMindMap.mainTheme)
        tree_view.treeModel = TreeModel(rootModel)
        // Children are looked up by their parent's time as a string, matching how doSaveFile and
        // saveItem set mindMapTime.
        val items = ThisUtils.getMindMapItems("${mMindMap.time}")
        addSubNode(rootModel, items)
    }

    private fun addSubNode(
        rootModel: NodeModel<String>,
        items: ArrayList<MindMapItemModel>
    ) {
        System.out.println("items.size=${items.size}")
        for (item in items) {
            val nodeModel = NodeModel<String>(item.secondaryTheme)
            // The parent is assigned before tree_view.addNode, which receives only the node, so
            // the tree knows where to attach it. The recursion then rebuilds the node's own
            // children.
            nodeModel.parentNode = rootModel
            tree_view.addNode(nodeModel)
            val subItems = ThisUtils.getMindMapItems("${item.time}")
            addSubNode(nodeModel, subItems)
        }
    }

    /**
     * 添加子级
     */
    private fun addChild() {
        // Reuses the cached dialog when it is hidden. Otherwise a new one is built, and its
        // handler returns false on empty input.
        if (mAddChildDialog != null && !mAddChildDialog!!.isShowing) {
            mAddChildDialog!!.show()
        } else {
            mAddChildDialog = EditDialog(mContext).setTitleValue("插入子级")
                .setOnSureListener { dialog, content ->
                    var result = true
                    if (content.isEmpty()) {
                        Toast.makeText(this, "请输入子级内容！", Toast.LENGTH_SHORT).show()
                        result = false
                    } else {
                        dialog.setText("")
                        val item = tree_view.addSubNode(content)
                        // The new node goes under the focused node. It is recorded as an add step
                        // at level 2, so back can delete it.
                        addOp(MindMapStepModel(item, 2, 0))
                    }
                    result
                }
            mAddChildDialog!!.show()
        }
    }

    /**
     * 恢复子级子级添加
     */
    private fun addChild(
        rootModel: NodeModel<String>,
        childNodes: LinkedList<NodeModel<String>>?
    ) {
        // Rebuilds a subtree as fresh NodeModel copies of the given values; back uses it when it
        // restores a deleted node.
        if (childNodes.isNullOrEmpty()) return
        for (model in childNodes) {
            val child = NodeModel<String>(model.value)
            child.parentNode = rootModel
            tree_view.addNode(child)
            addChild(child, model.childNodes)
        }
    }

    /**
     * 添加同级
     */
    private fun add() {
        // The root has no parent, so no sibling can be inserted beside it.
        if (tree_view.currentFocusNode.parentNode == null) {
            showErrorTip(topBar, "该级不支持此操作！")
            return
        }
        if (mAddDialog != null && !mAddDialog!!.isShowing) {
            mAddDialog!!.show()
        } else {
            mAddDialog = EditDialog(mContext).setTitleValue("插入同级")
                .setOnSureListener { dialog, content ->
                    var result = true
                    if (content.isEmpty()) {
                        Toast.makeText(this, "请输入同级内容！", Toast.LENGTH_SHORT).show()
                        result = false
                    } else {
                        dialog.setText("")
                        val item = tree_view.addNode(content)
                        addOp(MindMapStepModel(item, 1, 0))
                    }
                    result
                }
            mAddDialog!!.show()
        }
    }

    /**
     * 添加操作
     */
    private fun addOp(model: MindMapStepModel) {
        // Drops undone steps before appending. Example: ops A,B,C with C undone (index 1) plus a
        // new step D gives A,B,D with index 2 and redo disabled.
        mOps.removeAll(mOpDelete.toSet())
        mOpDelete.clear()
        mOps.add(model)
        mOpIndex = mOps.size - 1
        qib_back.isEnabled = true
        qib_reback.isEnabled = false
    }

    /**
     * 撤销操作
     */
    private fun back() {
        // Undoes the step at mOpIndex, moves it to mOpDelete and lowers the index. Back is
        // disabled once the index drops below zero.
        val model = mOps[mOpIndex]
        when (model.action) {
            0 -> {//add
                tree_view.deleteNode(model.models)
                mOpDelete.add(model)
                setReback()
            }
            1 -> {//update
                val oldValue = model.models.value as String
                val item = tree_view.changeNodeValue(model.models, model.updateValue)
                // The swap returns the node now holding the old text. The step is replaced with
                // one holding the text just removed, so reback can swap again. The same object
                // goes into mOpDelete, so addOp can purge it.
                val model = MindMapStepModel(item, oldValue, 0, 1)
                mOps[mOpIndex] = model
                mOpDelete.add(model)
                setReback()
            }
            2 -> {
                // Undoing a delete copies the children aside and clears them, re-adds the bare
                // node, then lets addChild rebuild the subtree below it.
                val childNodes = LinkedList<NodeModel<String>>()
                childNodes.addAll(model.models.childNodes)
                model.models.childNodes.clear()
                tree_view.addNode(model.models)
                addChild(model.models, childNodes)
                mOpDelete.add(model)
                setReback()
            }
        }
        if (mOpIndex < 0) {
            qib_back.isEnabled = false
        }
    }

    /**
     * 恢复操作
     */
    private fun reback() {
        // Redo raises the index first, so the replayed step is the one just after the last applied
        // step.
        setBack()
        val model = mOps[mOpIndex]
        mOpDelete.remove(model)
        when (model.action) {
            0 -> {//add
                // Sibling and child adds are restored the same way, by re-adding the stored node.
                when (model.levels) {
                    1 -> {//同级恢复
                        tree_view.addNode(model.models)
                    }
                    2 -> {//子级恢复
                        tree_view.addNode(model.models)
                    }
                }
            }
            1 -> {//update
                val oldValue = model.models.value as String
                val item = tree_view.changeNodeValue(model.models, model.updateValue)
                val model = MindMapStepModel(item, oldValue, 0, 1)
                mOps[mOpIndex] = model
            }
            2 -> {//delete
                tree_view.deleteNode(model.models)
            }
        }
        // Once the index reaches the last recorded step, there is nothing left to redo.
        if (mOpIndex >= mOps.size - 1) {
            qib_reback.isEnabled = false
        }
    }

    /**
     * 恢复操作
     */
    private fun setReback() {
        mOpIndex--
        qib_reback.isEnabled = true
    }

    /**
     * 退回操作
     */
    private fun setBack() {
        mOpIndex++
        qib_back.isEnabled = true
    }

    /**
     * 节点操作
     */
    private fun itemOp(nodeView: NodeView) {
        val model = nodeView.treeNode
        val value = model.value as String
        val radius = QMUIDisplayHelper.dp2px(mContext, 5)
        // Twice the node height. For a 100px node, the popup shifts up by the radius plus 200px
        // when it is shown below the node.
        val offsetY = (nodeView.height / 0.5f).toInt()
        // Action cells are 45dp by 30dp, nine and six times the 5dp radius.
        QMUIPopups.quickAction(mContext, radius * 9, radius * 6)
            .shadow(false)
            .arrow(false)
            .borderColor(Color.TRANSPARENT)
            .bgColor(Color.parseColor("#959595"))
            .radius(radius)
            .offsetYIfTop(radius)
            .offsetYIfBottom(-radius - offsetY)
            .skinManager(QMUISkinManager.defaultInstance(mContext))
            .edgeProtection(radius * 2)
            .addAction(
                QMUIQuickAction.Action().textColorAttr(R.attr.actionMenuTextColor).text("编辑")
                    .onClick { quickAction, action, position ->
                        quickAction.dismiss()
                        update(model)
                    })
            .addAction(QMUIQuickAction.Action().textColorAttr(R.attr.actionMenuTextColor)
                .text("删除")
                .onClick { quickAction, action, position ->
                    quickAction.dismiss()
                    // The root check reads the focused node rather than the long-pressed one. The
                    // delete is recorded as action 2, so back can restore the subtree.
                    if (tree_view.currentFocusNode.parentNode == null) {
                        showErrorTip(topBar, "该级不支持此操作！")
                    } else {
                        tree_view.deleteNode(model)
                        addOp(MindMapStepModel(model, 0, 2))
                    }
                })
            .addAction(QMUIQuickAction.Action().textColorAttr(R.attr.actionMenuTextColor)
                .text("复制")
                .onClick { quickAction, action, position ->
                    quickAction.dismiss()
                    // Copies the text captured when the menu opened.
                    App.getContext().copyText(value)
                })
            .addAction(QMUIQuickAction.Action().textColorAttr(R.attr.actionMenuTextColor)
                .text("粘贴")
                .onClick { quickAction, action, position ->
                    quickAction.dismiss()
                    val pValue = App.getContext().getCopyText()
                    if (pValue.isEmpty()) {
                        Toast.makeText(this, "无可粘贴内容", Toast.LENGTH_SHORT).show()
                    } else {
                        val item = tree_view.changeNodeValue(model, pValue)
                        // Paste overwrites the node text and records the previous text as an
                        // update step.
                        addOp(MindMapStepModel(item, value, 0, 1))
                    }
                })
            .show(nodeView)
    }

    /**
     * 修改
     */
    private fun update(model: NodeModel<String>) {
        // Captured before editing, so the update step can restore it on undo.
        val oldValue = model.value
        EditDialog(mContext).setTitleValue("编辑").setContentValue(oldValue)
            .setOnSureListener { dialog, content ->
                var result = true
                if (content.isEmpty()) {
                    Toast.makeText(this, "请输入修改内容！", Toast.LENGTH_SHORT).show()
                    result = false
                } else {
                    val item = tree_view.changeNodeValue(model, content)
                    addOp(MindMapStepModel(item, oldValue, 0, 1))
                }
                result
            }
            .show()
    }

    /**
     * 保存
     */
    fun save() {
        // Asks for a name only when the title is empty. A map that already has a title keeps it.
        if (mMindMap.title.isEmpty()) {
            EditDialog(mContext).setTitleValue("保存").setContentHint("在此输入思维导图名称")
                .setOnSureListener { dialog, content ->
                    var result = true
                    if (content.isEmpty()) {
                        Toast.makeText(this, "请输入思维导图名称！", Toast.LENGTH_SHORT).show()
                        result = false
                    } else {
                        doSaveFile(content)
                    }
                    result
                }
                .show()
        } else {
            doSaveFile(mMindMap.title)
        }
    }

    private fun doSaveFile(name: String) {
        showLoadingC("正在保存")
        // The snapshot, deletes and inserts run off the UI thread. The result and finish happen
        // back on the UI thread.
        thread {
            val cachePath = ImageUtils.saveBitmapJPG(
                mContext,
                ImageUtils.getViewBitmap(tree_view),
                App.getContext().cacheImgPath
            )
            val treeModel = tree_view.treeModel
            val rootNode = treeModel.rootNode
            // Old items must be removed before mMindMap.time is overwritten, because they are
            // found by the old time.
            if (!mIsCreate) {
                //编辑时先删除旧数据
                val items = ThisUtils.getMindMapItems("${mMindMap.time}")
                if (items.isNotEmpty()) {
                    clearItem(items)
                }
                LitePal.delete(MindMapModel::class.java, mMindMap.id)
            }
            mMindMap.title = name
            // A fresh time is set before any child is saved, because the children copy it as their
            // mindMapTime.
            mMindMap.time = uniqueTime()
            mMindMap.mainTheme = rootNode.value as String
            mMindMap.img = cachePath
            mMindMap.save()
            val childNodes = rootNode.childNodes
            childNodes.forEach { model ->
                val item = MindMapItemModel()
                item.time = uniqueTime()
                item.secondaryTheme = model.value as String
                item.mindMapTime = mMindMap.time
                item.save()
                saveItem(item, model)
            }
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                val intent = Intent()
                intent.putExtra("Mind", mMindMap)
                // Passes back the launch position, or -1 when none was given, together with the
                // saved map.
                intent.putExtra("Position", getIntent().getIntExtra("Position", -1))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Starts at zero, so the first call returns the current clock.
     */
    private var mLastTime = 0L

    /** Items are keyed by their parent's time, so no two saved times may be equal. */
    private fun uniqueTime(): Long {
        // Example: two calls in the same millisecond 5000 return 5000 then 5001. A clock that
        // moves backwards still yields increasing values.
        mLastTime = maxOf(System.currentTimeMillis(), mLastTime + 1)
        return mLastTime
    }

    /**
     * Deletes each item after recursively deleting every item keyed by its time, which removes the
     * whole subtree.
     */
    private fun clearItem(items: ArrayList<MindMapItemModel>) {
        for (item in items) {
            val subItems = ThisUtils.getMindMapItems("${item.time}")
            clearItem(subItems)
            LitePal.delete(MindMapItemModel::class.java, item.id)
        }
    }

    /**
     * 子节点存储
     */
    private fun saveItem(
        parent: MindMapItemModel,
        nodeModel: NodeModel<String>
    ) {
        val childNodes = nodeModel.childNodes
        childNodes.forEach { model ->
            val item = MindMapItemModel()
            item.time = uniqueTime()
            item.secondaryTheme = model.value as String
            // Each child is keyed by its parent item's time, forming the tree that readMind and
            // clearItem walk.
            item.mindMapTime = parent.time
            item.save()
            saveItem(item, model)
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            // Posted to the top bar, so the permission request runs on a later pass of the UI
            // queue. save runs only from the havePermission callback.
            MyPermissionsUtils.requestPermissionsTurn(
                this, "用于保存思维导图至本地。",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        save()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    override fun doOnBackPressed() {
        // An enabled undo button means applied edits exist, so leaving asks for confirmation.
        // After everything is undone, the activity closes without asking.
        if (qib_back.isEnabled) {
            QMUIDialog.MessageDialogBuilder(this).setMessage("思维导图还未保存确定要退出吗?").addAction(
                "取消"
            ) { dialog, index -> dialog.dismiss() }.addAction(
                "确定"
            ) { dialog, index ->
                dialog.dismiss()
                super.doOnBackPressed()
            }.show()
        } else {
            super.doOnBackPressed()
        }
    }
}
