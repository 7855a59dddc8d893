/*
 * Keeps one NodeView per model node and adds or removes views as subtrees change. In onLayout, the
 * layout manager places the measured views from zero, and each is then shifted by the drag offset.
 * Lines are drawn before the children, so they pass under the nodes. One focused node is styled
 * through NodeView.setFocus and is where addNode(String) and addSubNode attach. Dragging starts
 * when a touch moves past the touch slop. It moves the children directly and adds to the offset,
 * so the next layout applies the same shift again. Nothing is laid out until both a layout manager
 * and a model are set.
 */
package com.velvivan.signature.fast.view.mind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.velvivan.signature.fast.view.mind.model.NodeModel;
import com.velvivan.signature.fast.view.mind.model.TreeModel;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 思维导图：每个节点一个NodeView，由TreeLayoutManager排版，父子之间画连线，可拖动
 */
public class TreeView extends ViewGroup {
    private TreeModel<String> mTreeModel;
    private TreeLayoutManager mTreeLayoutManager;
    private TreeViewItemLongClick mTreeViewItemLongClick;
    private NodeModel<String> mFocusNode;
    /**
     * Keys are compared by reference, so each NodeModel instance gets its own view whatever
     * NodeModel's equals does.
     */
    private final Map<NodeModel<String>, NodeView> mNodeViews = new IdentityHashMap<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mLinePath = new Path();
    /** 拖动偏移 */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Set by focusMidLocation and cleared by the first layout that has a non-zero width.
     */
    private boolean mCenterPending;
    /**
     * The last content bounds from the layout manager, measured before the drag offset.
     */
    private Rect mBounds = new Rect();
    private final int mTouchSlop;
    /**
     * The down point is kept for the slop test. mLastX/mLastY track the last applied position for
     * move deltas.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipChildren(true);
        // 保存为JPG时透明背景会变黑
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        // 2dp-wide connector lines.
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.parseColor("#3D7EFF"));
        // Distance in pixels a touch must move before it counts as a drag instead of a tap on a
        // node.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTreeLayoutManager(TreeLayoutManager treeLayoutManager) {
        mTreeLayoutManager = treeLayoutManager;
        requestLayout();
    }

    public TreeModel<String> getTreeModel() {
        return mTreeModel;
    }

    public void setTreeModel(TreeModel<String> treeModel) {
        // Starts from scratch, so treeModel must be non-null. Views are rebuilt first so the
        // root's view exists when it gets focus.
        mTreeModel = treeModel;
        removeAllViews();
        mNodeViews.clear();
        addNodeViews(treeModel.getRootNode());
        setCurrentFocusNode(treeModel.getRootNode());
        requestLayout();
    }

    public void setTreeViewItemLongClick(TreeViewItemLongClick treeViewItemLongClick) {
        mTreeViewItemLongClick = treeViewItemLongClick;
    }

    /**
     * 将导图移到视图中间
     */
    public void focusMidLocation() {
        // Deferred, because centering needs both the view size and the content bounds from layout.
        mCenterPending = true;
        requestLayout();
    }

    public NodeModel<String> getCurrentFocusNode() {
        return mFocusNode;
    }

    private void setCurrentFocusNode(NodeModel<String> node) {
        // Clears the old style first. A node with no view, or a null node, is skipped.
        NodeView old = findNodeView(mFocusNode);
        if (old != null) {
            old.setFocus(false);
        }
        mFocusNode = node;
        NodeView view = findNodeView(node);
        if (view != null) {
            view.setFocus(true);
        }
    }

    /**
     * 添加节点（其父节点已设置），连同其子树
     */
    public void addNode(NodeModel<String> node) {
        NodeModel<String> parent = node.getParentNode();
        // The contains check means re-adding a deleted node, which still holds its parent,
        // restores it at the end of the child list without adding it twice.
        if (parent != null && !parent.getChildNodes().contains(node)) {
            parent.getChildNodes().add(node);
        }
        // Nodes that already have a view are skipped; the recursion still covers their children.
        addNodeViews(node);
        requestLayout();
    }

    /**
     * 给当前选中节点添加同级节点
     */
    public NodeModel<String> addNode(String value) {
        NodeModel<String> node = new NodeModel<>(value);
        // Needs a focused node; the new sibling shares its parent and goes to the end of that
        // parent's child list.
        node.setParentNode(mFocusNode.getParentNode());
        addNode(node);
        return node;
    }

    /**
     * 给当前选中节点添加子节点
     */
    public NodeModel<String> addSubNode(String value) {
        NodeModel<String> node = new NodeModel<>(value);
        node.setParentNode(mFocusNode);
        addNode(node);
        return node;
    }

    /**
     * 删除节点及其子树；节点仍记住父节点，便于恢复
     */
    public void deleteNode(NodeModel<String> node) {
        NodeModel<String> parent = node.getParentNode();
        // The root has no parent, so it cannot be deleted.
        if (parent == null) {
            return;
        }
        // Only the parent's list changes. The node keeps its parent and children, so addNode(node)
        // can restore the whole subtree.
        parent.getChildNodes().remove(node);
        boolean focusRemoved = removeNodeViews(node);
        if (focusRemoved) {
            setCurrentFocusNode(parent);
        }
        requestLayout();
    }

    public NodeModel<String> changeNodeValue(NodeModel<String> node, String value) {
        node.setValue(value);
        NodeView view = findNodeView(node);
        if (view != null) {
            view.setText(value);
        }
        // New text changes the measured size, so the whole tree is laid out again.
        requestLayout();
        return node;
    }

    /**
     * Package-private so layout managers can look up views; a null node gives null.
     */
    NodeView findNodeView(NodeModel<String> node) {
        return node == null ? null : mNodeViews.get(node);
    }

    private void addNodeViews(NodeModel<String> node) {
        if (!mNodeViews.containsKey(node)) {
            NodeView view = new NodeView(getContext());
            view.setTreeNode(node);
            // Clicking a node focuses it.
            view.setOnClickListener(v -> setCurrentFocusNode(node));
            view.setOnLongClickListener(v -> {
                if (mTreeViewItemLongClick != null) {
                    mTreeViewItemLongClick.onLongClick(v);
                }
                // The long click is always consumed, even with no listener, so no click follows
                // it.
                return true;
            });
            mNodeViews.put(node, view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        for (NodeModel<String> child : node.getChildNodes()) {
            addNodeViews(child);
        }
    }

    /**
     * @return 被删除的子树中是否包含当前选中节点
     */
    private boolean removeNodeViews(NodeModel<String> node) {
        boolean focus = node == mFocusNode;
        NodeView view = mNodeViews.remove(node);
        if (view != null) {
            removeView(view);
        }
        for (NodeModel<String> child : node.getChildNodes()) {
            // Uses |=, not ||, so every child is still visited and removed after the focus is
            // found.
            focus |= removeNodeViews(child);
        }
        return focus;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no limit so each node takes its natural size, capped by
        // NodeView's max width. The group itself takes the size its parent allows.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTreeLayoutManager == null || mTreeModel == null) {
            return;
        }
        // Content is always placed from zero, so the offsets added below carry the drag across
        // every relayout.
        mBounds = mTreeLayoutManager.onTreeLayout(this);
        if (mCenterPending && getWidth() > 0) {
            mCenterPending = false;
            // Runs before the offsets are applied, so root positions read in centerContent are
            // still unshifted.
            centerContent();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.offsetLeftAndRight(mOffsetX);
            child.offsetTopAndBottom(mOffsetY);
        }
    }

    private void centerContent() {
        int margin = mTreeLayoutManager.mDx / 2;
        if (mBounds.width() + 2 * margin <= getWidth()) {
            // Fits with a margin on each side: width 1000, content 600 and mDx 40 give an offset
            // of 200. Wider content starts at the margin.
            mOffsetX = (getWidth() - mBounds.width()) / 2;
        } else {
            mOffsetX = margin;
        }
        NodeView root = findNodeView(mTreeModel.getRootNode());
        if (mBounds.height() <= getHeight() || root == null) {
            mOffsetY = (getHeight() - mBounds.height()) / 2;
        } else {
            // 内容比视图高时让根节点处于竖直中间
            mOffsetY = getHeight() / 2 - (root.getTop() + root.getBottom()) / 2;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mTreeModel != null) {
            // Lines are drawn before super.dispatchDraw, so nodes paint over their ends.
            drawLines(canvas, mTreeModel.getRootNode());
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 父节点右侧中点到子节点左侧中点的曲线
     */
    private void drawLines(Canvas canvas, NodeModel<String> node) {
        NodeView from = findNodeView(node);
        for (NodeModel<String> child : node.getChildNodes()) {
            NodeView to = findNodeView(child);
            if (from != null && to != null) {
                float x1 = from.getRight();
                float y1 = (from.getTop() + from.getBottom()) / 2f;
                float x2 = to.getLeft();
                float y2 = (to.getTop() + to.getBottom()) / 2f;
                float mx = (x1 + x2) / 2f;
                mLinePath.reset();
                mLinePath.moveTo(x1, y1);
                // Both control points sit at the middle x, at the start and end y, so the curve
                // leaves the parent and enters the child horizontally.
                mLinePath.cubicTo(mx, y1, mx, y2, x2, y2);
                canvas.drawPath(mLinePath, mLinePaint);
            }
            // The recursion runs even when the parent has no view, so deeper lines are still
            // drawn.
            drawLines(canvas, child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the event and the rest of the gesture are taken from the
                // node views, which receive a cancel.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Reached when the down lands on empty space. Returning true keeps the rest of the
                // gesture here, and the ancestors are told not to take it.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // After a takeover, mLastX still holds the down point, so the first delta includes
                // the slop distance and the content catches up with the finger.
                int dx = (int) (event.getX() - mLastX);
                int dy = (int) (event.getY() - mLastY);
                // Only the whole-pixel part is applied, so a move of 2.7 shifts 2 and carries 0.7
                // into the next event.
                mLastX += dx;
                mLastY += dy;
                mOffsetX += dx;
                mOffsetY += dy;
                // Shifting children directly is cheaper than a relayout; the offsets are saved
                // above for the next one.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(dx);
                    getChildAt(i).offsetTopAndBottom(dy);
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                mDragging = false;
                return true;
        }
    }
}
