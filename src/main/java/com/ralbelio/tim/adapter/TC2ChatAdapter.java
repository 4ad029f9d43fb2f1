/*
 * Lists Message items in a RecyclerView. Every row is inflated from layout_item_message and
 * handed, with the click listeners, to TChatViewholder. viewType is ignored, so all messages share
 * one layout and one holder type.
 */
package com.ralbelio.tim.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.tim.R;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.vh.TChatViewholder;

import java.util.List;

/**
 * C2C聊天消息界面适配器
 */

public class TC2ChatAdapter extends BaseRecyclerViewAdapter<Message,TChatViewholder> {
    public TC2ChatAdapter(Context context, @Nullable List<Message> dataList) {
        super(context, dataList);
    }

    @Override
    public TChatViewholder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        return new TChatViewholder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_message, parent, false)
                , listener, listener2);
    }

    @Override
    public void onBindViewHolder(TChatViewholder holder, int position) {
        // Only delegates to super, so binding stays entirely with the base adapter.
        super.onBindViewHolder(holder, position);
    }
}
