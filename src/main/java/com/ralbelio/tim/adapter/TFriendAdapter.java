/*
 * Lists friend profiles in a RecyclerView. Each row is inflated from fg_item_friend_common and
 * bound by TFriendViewholder with the base adapter's click listeners. The view type is never
 * consulted, so every row uses the same layout.
 */
package com.ralbelio.tim.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.tim.R;
import com.ralbelio.tim.model.inf.TFriendProfile;
import com.ralbelio.tim.vh.TFriendViewholder;

import java.util.List;

/**
 * 好友列表适配器
 */

public class TFriendAdapter extends
        BaseRecyclerViewAdapter<TFriendProfile,TFriendViewholder> {
    public TFriendAdapter(Context context,  @Nullable List<TFriendProfile> dataList) {
        super(context, dataList);
    }

    @Override
    public TFriendViewholder getViewHolder(ViewGroup parent, int viewType,
                                           OnItemClickListener listener, OnItemClickListener2 listener2) {
        // Inflated against parent but not attached, letting the RecyclerView attach the row and
        // apply the parent's layout params.
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.fg_item_friend_common, parent, false);
        return new TFriendViewholder(itemView, listener, listener2);
    }
}
