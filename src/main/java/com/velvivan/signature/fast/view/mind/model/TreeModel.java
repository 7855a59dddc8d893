/*
 * Tree wrapper that keeps one fixed root and links nodes under a given parent. addNode sets the
 * parent link and appends each child, while removeNode only drops the child from its parent's
 * list.
 */
package com.velvivan.signature.fast.view.mind.model;

/**
 * 思维导图树，持有根节点
 */
public class TreeModel<T> {
    private final NodeModel<T> rootNode;

    public TreeModel(NodeModel<T> rootNode) {
        this.rootNode = rootNode;
    }

    public NodeModel<T> getRootNode() {
        return rootNode;
    }

    /**
     * 给父节点添加子节点
     */
    @SafeVarargs
    public final void addNode(NodeModel<T> parent, NodeModel<T>... children) {
        for (NodeModel<T> child : children) {
            child.setParentNode(parent);
            // contains uses NodeModel's equals, which is not overridden, so this skips only the
            // same node object already in the list and keeps re-adding from duplicating it.
            if (!parent.getChildNodes().contains(child)) {
                parent.getChildNodes().add(child);
            }
        }
    }

    /**
     * 从父节点移除子节点，子节点仍记住父节点以便恢复
     */
    public void removeNode(NodeModel<T> parent, NodeModel<T> child) {
        // If the child is absent the list is left unchanged.
        parent.getChildNodes().remove(child);
    }
}
