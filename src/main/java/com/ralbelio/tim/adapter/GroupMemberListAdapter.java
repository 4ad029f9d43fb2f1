/*
 * Shows group members in a RecyclerView with one AvatarView per EnterContactBean, using the base
 * adapter's list and click listeners. Each holder draws the member's avatar and name. When an
 * entry has no identifier, it shows a fixed local image with a blank title instead. setNewList
 * replaces the whole list and redraws every row.
 */
package com.ralbelio.tim.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表适配器
 */

public class GroupMemberListAdapter extends BaseRecyclerViewAdapter<EnterContactBean,GroupMemberListAdapter.ViewHolder> {
    public GroupMemberListAdapter(Context context, @Nullable List<EnterContactBean> dataList) {
        super(context, dataList);
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        // The view is inflated without attaching to parent, so the RecyclerView attaches it
        // itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_person_avata,
                parent,false), listener, listener2);
    }

    public void setNewList(ArrayList<EnterContactBean> contacts) {
        // The caller's list is kept, not copied, so later edits to it appear after the next
        // refresh. A null list is replaced with an empty one, so this method never leaves dataList
        // null.
        dataList = contacts ;
        if (dataList == null)
            dataList = new ArrayList<>() ;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends BaseViewHolder<EnterContactBean>{
        AvatarView avatarView;
        public ViewHolder(View itemView, OnItemClickListener listener, OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            // The layout's root must itself be an AvatarView; otherwise this cast throws when the
            // holder is created.
            avatarView = (AvatarView) itemView;
        }

        @Override
        public void setData(EnterContactBean contactBean) {
            // Applied on every bind because holders are recycled across positions.
            avatarView.setTitleTextSize(11);
            String memId = contactBean.getIndetifier() ;
            if (!TextUtils.isEmpty(memId)){
                // The helper receives the member's id, name, image URL and the pic_avatar_default
                // drawable.
                ContactAvatarUtil.setAvatar(avatarView, contactBean.getIndetifier(),
                        contactBean.getUsername(), contactBean.getUserImg(),
                        ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
                avatarView.setTitle(contactBean.getUsername());
                avatarView.setTitleTxtColor(ContextCompat.getColor(mContext, R.color.black));
            }else {
                // The title is cleared so that a recycled view does not keep the previous member's
                // name.
                avatarView.setLocalImg(ContextCompat.getDrawable(mContext, R.drawable.pic_57));
                avatarView.setTitle("");
            }

        }

    }
}
