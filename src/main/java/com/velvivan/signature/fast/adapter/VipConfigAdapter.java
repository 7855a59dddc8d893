/*
 * Lists VIP purchase options, each bound from a VipGoodsModel, and highlights the row at
 * baseCheckPosition. The selected look comes from setSelected on the row layout and its name, unit
 * and price views, which their drawables and colours respond to.
 */
package com.velvivan.signature.fast.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipConfigAdapter() {
        super(R.layout.item_price_vip_center);
        // The first option starts out selected.
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VipGoodsModel item) {
        // 优惠活动
        boolean showDis = !TextUtils.isEmpty(item.getPaperWork());
        helper.setVisible(R.id.tvDiscountDesc, showDis);
        helper.setText(R.id.tvDiscountDesc, item.getPaperWork());

        helper.setText(R.id.tvVipName, item.getAccName());
        helper.setText(R.id.tvVipPrice, item.getProductPrice());
        // A non-empty original price is shown struck through with a ¥ prefix, for example "30"
        // becomes "¥30".
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            helper.setText(R.id.tvOriginalPrice, "¥" + item.getProductOriginalPrice());
            TextView tvOrigin = helper.getView(R.id.tvOriginalPrice);
            tvOrigin.setPaintFlags(tvOrigin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.tvOriginalPrice, "");
        }

        // Compared by the item's position, so redrawing the rows after updateCheckPosition moves
        // the highlight.
        boolean checked = baseCheckPosition == getItemPosition(item);
        helper.getView(R.id.vipLayout).setSelected(checked);
        helper.getView(R.id.tvVipName).setSelected(checked);
        helper.getView(R.id.tvVipPriceUnit).setSelected(checked);
        helper.getView(R.id.tvVipPrice).setSelected(checked);
    }
}
