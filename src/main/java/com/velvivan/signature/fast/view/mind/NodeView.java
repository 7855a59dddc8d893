/*
 * A rounded text node whose look depends on two things: whether it is the root (no parent) and
 * whether it is selected. Every restyle goes through setFocus.
 */
package com.velvivan.signature.fast.view.mind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.velvivan.signature.fast.view.mind.model.NodeModel;

/**
 * 思维导图节点视图
 */
public class NodeView extends TextView {
    private NodeModel<String> mTreeNode;

    public NodeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Padding and max width are given in dp and converted with the display density. Text
        // longer than 200dp wraps.
        int h = (int) (12 * density);
        int v = (int) (8 * density);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setMaxWidth((int) (200 * density));
        // No node is set yet, so the first style is always the non-root, unfocused one.
        setFocus(false);
    }

    public NodeModel<String> getTreeNode() {
        return mTreeNode;
    }

    public void setTreeNode(NodeModel<String> treeNode) {
        mTreeNode = treeNode;
        setText(treeNode.getValue());
        // Restyles once the node is known, because root or not depends on it; isSelected keeps the
        // current focus state.
        setFocus(isSelected());
    }

    /**
     * 根节点实心，其余节点描边；选中节点以绿色显示
     */
    public void setFocus(boolean focus) {
        setSelected(focus);
        float density = getResources().getDisplayMetrics().density;
        boolean root = mTreeNode != null && mTreeNode.getParentNode() == null;
        int color = focus ? Color.parseColor("#46AF22") : Color.parseColor("#3D7EFF");
        // A new drawable is built on each call: the root is filled in the stroke color with white
        // text, others are white with dark text.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6 * density);
        bg.setStroke((int) (1.5f * density), color);
        bg.setColor(root ? color : Color.WHITE);
        setBackground(bg);
        setTextColor(root ? Color.WHITE : Color.parseColor("#333333"));
    }
}
