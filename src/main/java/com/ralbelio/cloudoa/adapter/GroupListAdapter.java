/*
 * Lists groups in the shared fg_item_friend_common row. Each ViewHolder hides the row's checkbox,
 * description and arrow once, when it is made. setData then sets only the picture and the group's
 * name.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;

import java.util.List;

/**
 * 我的群组列表：群头像和群名称
 */
public class GroupListAdapter extends BaseRecyclerViewAdapter<TIMGroupBaseInfo, GroupListAdapter.ViewHolder> {

    public GroupListAdapter(Context context, List<TIMGroupBaseInfo> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        // The two click listeners are passed on to BaseViewHolder with the inflated row.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fg_item_friend_common, parent, false),
                listener, listener2);
    }

    static class ViewHolder extends BaseViewHolder<TIMGroupBaseInfo> {
        private AvatarView avatarView;
        private TextView nameView;

        ViewHolder(View itemView, OnItemClickListener listener, OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatarView = (AvatarView) itemView.findViewById(R.id.item_image_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            // setData never shows these views again, so hiding them once per holder is enough for
            // every group the holder is later bound to.
            itemView.findViewById(R.id.item_checkbox).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_desc).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }

        @Override
        public void setData(TIMGroupBaseInfo data) {
            // Every group gets the same local picture; this is set again on each bind, so a
            // recycled row cannot keep another image.
            avatarView.setLocalImg(R.drawable.head_group);
            nameView.setText(data.getGroupName());
        }
    }
}
