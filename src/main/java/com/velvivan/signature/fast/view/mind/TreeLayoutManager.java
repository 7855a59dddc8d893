/*
 * Base for tree layouts holding the spacing; TreeView also uses mDx/2 as its centering margin.
 */
package com.velvivan.signature.fast.view.mind;

import android.graphics.Rect;

/**
 * 思维导图排版
 */
public abstract class TreeLayoutManager {
    /** 层与层之间的水平间距 */
    protected final int mDx;
    /** 相邻节点之间的垂直间距 */
    protected final int mDy;

    public TreeLayoutManager(int dx, int dy) {
        mDx = dx;
        mDy = dy;
    }

    /**
     * 摆放树中每个节点视图（已测量），坐标从0开始，返回内容范围
     */
    public abstract Rect onTreeLayout(TreeView treeView);
}
