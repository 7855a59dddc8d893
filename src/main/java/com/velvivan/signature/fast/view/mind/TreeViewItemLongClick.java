/*
 * Callback contract that hands a long-pressed node view to a listener.
 */
package com.velvivan.signature.fast.view.mind;

import android.view.View;

/**
 * 节点长按回调
 */
public interface TreeViewItemLongClick {
    void onLongClick(View view);
}
