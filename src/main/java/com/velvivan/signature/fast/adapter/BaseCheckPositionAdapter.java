/*
 * Adds a single selected position to a BaseQuickAdapter list. Subclasses read baseCheckPosition
 * while binding rows. updateCheckPosition moves the selection and redraws the old and new rows,
 * and checkData and updateCheckData read or replace the selected item.
 */
package com.velvivan.signature.fast.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends
        BaseQuickAdapter<T, VH> {

    /**
     * Index of the selected row; it is 0 unless a subclass sets it.
     */
    protected int baseCheckPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 更新checkPositon 使用item
     */
    public void updateCheckPositionByData(T data) {
        int pos = getItemPosition(data);
        // An item that is not found gives a negative position, and a position past the end is
        // ignored as well.
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }
        updateCheckPosition(pos);
    }

    /**
     * 更新 checkPosition
     */
    public boolean updateCheckPosition(int position) {
        // Returns false without redrawing when the position is unchanged or beyond the last item,
        // and true after moving.
        if (baseCheckPosition == position) {
            return false;
        }
        if (position > getItemCount() - 1) {
            return false;
        }
        int lastCheckPosition = baseCheckPosition;
        baseCheckPosition = position;
        // Both rows are redrawn so the old one loses its selected look and the new one gains it.
        notifyItemChanged(lastCheckPosition);
        notifyItemChanged(baseCheckPosition);

        return true;
    }

    public void updateCheckData(T data) {
        if (baseCheckPosition >= 0) {
            setData(baseCheckPosition, data);
        }
    }

    public int getBaseCheckPosition() {
        return baseCheckPosition;
    }


    public T checkData() {
        // Checked against the data size, so null comes back when no valid row is selected.
        if (baseCheckPosition < 0 || baseCheckPosition >= getDefItemCount()) {
            return null;
        }

        return getItem(baseCheckPosition);
    }
}
