/*
 * Shows the menu as a list of drawable resource ids, one icon per row. Only the row whose id is
 * the online-service icon shows an unread-count badge, taken from mMsgNum. updateMsgNum changes
 * the count and redraws that row.
 */
package com.velvivan.signature.fast.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvivan.signature.fast.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int mMsgNum = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
        TextView tv_item = holder.getView(R.id.tv_item);
        if (item == R.mipmap.icon_set_online_server) {
            // 在线客服的未读消息数目
            if (mMsgNum > 0) {
                tv_item.setVisibility(View.VISIBLE);
                // Counts above 99 are capped for display: 7 shows "7", and 150 shows "99+".
                tv_item.setText(mMsgNum > 99 ? "99+" : mMsgNum + "");
            } else {
                tv_item.setVisibility(View.GONE);
            }
        } else {
            tv_item.setVisibility(View.GONE);
        }
    }

    public void updateMsgNum(int msgNum) {
        // An unchanged count skips the redraw.
        if (mMsgNum == msgNum) {
            return;
        }
        mMsgNum = msgNum;
        notifyItemChanged(getItemPosition(R.mipmap.icon_set_online_server));
    }
}
