/*
 * Supplies RecyclerView rows for Conversation items, creating each TConversationViewHolder from
 * the fg_item_conversation layout with the base adapter's two click listeners.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.fragments.chat.TConversationViewHolder;
import com.ralbelio.tim.model.Conversation;

import java.util.List;

public class TConversationAdapter extends BaseRecyclerViewAdapter<Conversation, TConversationViewHolder> {

    public TConversationAdapter(Context mContext, @Nullable List<Conversation> data) {
        super(mContext, data);
    }

    @Override
    public TConversationViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        // Inflating with attachToRoot false takes layout params from the parent but leaves adding
        // the row to RecyclerView.
        return new TConversationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fg_item_conversation, parent, false), listener, listener2);
    }
}
