/*
 * Lays nodes out in columns by depth and rows by leaves. One pass records the widest view at each
 * depth and the tallest view overall. Column x positions are then accumulated from those widths. A
 * second, post-order pass gives each leaf one row of height tallest-plus-mDy and centres each
 * parent on its children's rows.
 */
package com.velvivan.signature.fast.view.mind;

import android.graphics.Rect;

import com.velvivan.signature.fast.view.mind.model.NodeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 向右展开的排版：横向按层级，纵向按子树的叶子数
 */
public class RightTreeLayoutManager extends TreeLayoutManager {

    public RightTreeLayoutManager(int dx, int dy) {
        super(dx, dy);
    }

    @Override
    public Rect onTreeLayout(TreeView treeView) {
        Rect bounds = new Rect();
        if (treeView.getTreeModel() == null) {
            return bounds;
        }
        NodeModel<String> root = treeView.getTreeModel().getRootNode();
        // 每层的最大宽度决定下一层的x；所有节点的最大高度决定每个叶子占的行高
        List<Integer> depthWidths = new ArrayList<>();
        // measure always records depth 0, so depthWidths and depthX have at least one entry.
        int rowHeight = measure(treeView, root, 0, depthWidths) + mDy;
        int[] depthX = new int[depthWidths.size()];
        for (int i = 1; i < depthX.length; i++) {
            // Widths 100 and 80 with mDx 40 give columns at x 0 and 140.
            depthX[i] = depthX[i - 1] + depthWidths.get(i - 1) + mDx;
        }
        int leaves = place(treeView, root, 0, 0, depthX, rowHeight);
        // The width ends at the deepest column's right edge; the height covers one row per leaf.
        bounds.set(0, 0, depthX[depthX.length - 1] + depthWidths.get(depthX.length - 1), leaves * rowHeight);
        return bounds;
    }

    private int measure(TreeView treeView, NodeModel<String> node, int depth, List<Integer> depthWidths) {
        NodeView view = treeView.findNodeView(node);
        // A node without a view counts as zero size but still opens its depth entry.
        int width = view == null ? 0 : view.getMeasuredWidth();
        int height = view == null ? 0 : view.getMeasuredHeight();
        if (depthWidths.size() <= depth) {
            depthWidths.add(width);
        } else {
            depthWidths.set(depth, Math.max(depthWidths.get(depth), width));
        }
        for (NodeModel<String> child : node.getChildNodes()) {
            height = Math.max(height, measure(treeView, child, depth + 1, depthWidths));
        }
        return height;
    }

    /**
     * 从第startRow行起摆放子树，返回子树叶子数；节点竖直居中于其子树所占的行
     */
    private int place(TreeView treeView, NodeModel<String> node, int depth, int startRow, int[] depthX, int rowHeight) {
        int leaves = 0;
        for (NodeModel<String> child : node.getChildNodes()) {
            // Each child starts where the rows used by earlier siblings end.
            leaves += place(treeView, child, depth + 1, startRow + leaves, depthX, rowHeight);
        }
        // A node with no children takes one row of its own.
        leaves = Math.max(1, leaves);
        NodeView view = treeView.findNodeView(node);
        if (view != null) {
            // Example: two leaf children fill rows 0 and 1, so the parent's centre is one
            // rowHeight down, between them.
            int centerY = startRow * rowHeight + leaves * rowHeight / 2;
            int top = centerY - view.getMeasuredHeight() / 2;
            view.layout(depthX[depth], top, depthX[depth] + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
        return leaves;
    }
}
