/*
 * Shows a list of colour ints as swatches, one item_color row per entry, each filled with its
 * colour.
 */
package com.velvivan.signature.fast.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvivan.signature.fast.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public ColorAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_color, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, Integer color) {
        // The Integer is unboxed and used directly as an ARGB background colour.
        holder.getView(R.id.qib_color).setBackgroundColor(color);
    }
}
