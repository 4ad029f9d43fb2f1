/*
 * Shows each friend in the list it is given; that list is read in place and not copied, so callers
 * change it and then call notifyDataSetChanged. getView inflates item_friend_list only when there
 * is no view to recycle, and keeps the row's three child views in a ViewHolder stored as the
 * view's tag. Whether a letter header shows depends only on the friend just before the row.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.FriendInfoBean;

import java.util.ArrayList;

/**
 * 我的好友列表：按首字母排好序的好友，每个字母的第一个好友上方显示该字母
 */
public class FriendListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FriendInfoBean> mList;

    public FriendListAdapter(Context context, ArrayList<FriendInfoBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list, not as an error.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list, parent, false);
            holder = new ViewHolder();
            holder.tvInitial = (TextView) convertView.findViewById(R.id.tv_initial);
            holder.avatarView = (AvatarView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // A recycled view already holds its children in the tag, so findViewById is not needed
            // again.
            holder = (ViewHolder) convertView.getTag();
        }

        FriendInfoBean bean = mList.get(position);
        String initial = bean.getInitial();
        // With initials A, A, B, headers show at rows 0 and 2 and are hidden at row 1. An unsorted
        // list would repeat letters. Initials after the first row must not be null, because equals
        // is called on them.
        if (position == 0 || !initial.equals(mList.get(position - 1).getInitial())) {
            holder.tvInitial.setVisibility(View.VISIBLE);
            holder.tvInitial.setText(initial);
        } else {
            // Both branches set the visibility, because a recycled row still has the header state
            // of the friend it showed before.
            holder.tvInitial.setVisibility(View.GONE);
        }
        holder.tvName.setText(bean.getNick());
        // The default drawable is passed along with the identifier, nick and URL for
        // ContactAvatarUtil to use.
        ContactAvatarUtil.setAvatar(holder.avatarView, bean.getIdentifier(), bean.getNick(), bean.getAvatarUrl(),
                ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvInitial;
        AvatarView avatarView;
        TextView tvName;
    }
}
