/*
 * Generic mind-map node holding a value, a back-reference to its parent and an ordered, mutable
 * list of children. The children list is created once and exposed directly, so callers such as
 * TreeModel change the tree by editing that list.
 */
package com.velvivan.signature.fast.view.mind.model;

import java.util.LinkedList;

/**
 * 思维导图节点
 */
public class NodeModel<T> {
    private T value;
    private NodeModel<T> parentNode;
    /**
     * Final and shared by reference: getChildNodes hands out this same list, so edits through it
     * change the node itself.
     */
    private final LinkedList<NodeModel<T>> childNodes = new LinkedList<>();

    public NodeModel(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public NodeModel<T> getParentNode() {
        return parentNode;
    }

    public void setParentNode(NodeModel<T> parentNode) {
        this.parentNode = parentNode;
    }

    public LinkedList<NodeModel<T>> getChildNodes() {
        return childNodes;
    }
}
