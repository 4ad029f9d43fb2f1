/*
 * Shows the Tencent IM SDK's pending friend items in a ListView, caching a view holder in each
 * row's tag so findViewById runs only when a row is first inflated. For each row, getView works
 * out a display name, shows the request wording and avatar, and then styles the state label by
 * request type. Only incoming requests get a clickable label, which passes the requester's
 * identifier to the listener given through setmOnClickListener. The list is kept by reference, so
 * the caller's later edits to it show after notifyDataSetChanged.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.imsdk.ext.sns.TIMFutureFriendType;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;

/**
 * 新朋友列表：好友请求。别人加我的请求显示"接受"，点击交给OnClickListener；
 * 我发出的请求显示"等待验证"，已处理的请求显示"已处理"
 */
public class NewFriendsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TIMFriendFutureItem> mList;
    /**
     * Stays null until setmOnClickListener is called; until then, taps on the accept label do
     * nothing.
     */
    private OnClickListener mOnClickListener;

    public NewFriendsAdapter(Context context, ArrayList<TIMFriendFutureItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setmOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (AvatarView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvWording = (TextView) convertView.findViewById(R.id.tv_wording);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TIMFriendFutureItem item = mList.get(position);
        TIMUserProfile profile = item.getProfile();
        // The nickname is used only when a profile exists and its nickname is non-empty; for
        // example, a null profile or a nickname of "" falls back to the identifier.
        String name = profile == null || TextUtils.isEmpty(profile.getNickName()) ? item.getIdentifier() : profile.getNickName();
        holder.tvName.setText(name);
        holder.tvWording.setText(item.getAddWording());
        // The avatar is keyed by the identifier, and a row with no profile passes a null face URL
        // along with the default drawable.
        ContactAvatarUtil.setAvatar(holder.avatarView, item.getIdentifier(), name,
                profile == null ? null : profile.getFaceUrl(),
                ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));

        if (item.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE) {
            holder.tvState.setText("接受");
            holder.tvState.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tvState.setBackgroundResource(R.drawable.bg_round_btn);
            // A new listener is made on each bind so that it captures this row's item; a recycled
            // label would otherwise act on an older request.
            holder.tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.setReciveClick(item.getIdentifier());
                    }
                }
            });
        } else {
            // An outgoing request reads as waiting, and every other type that is not incoming
            // reads as processed.
            holder.tvState.setText(item.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE ? "等待验证" : "已处理");
            holder.tvState.setTextColor(0xFF999999);
            // The background and click listener are cleared because a recycled label may still
            // carry the accept styling and the listener from an incoming row.
            holder.tvState.setBackgroundResource(0);
            holder.tvState.setOnClickListener(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        AvatarView avatarView;
        TextView tvName;
        TextView tvWording;
        TextView tvState;
    }

    public interface OnClickListener {
        /**
         * 接受identifier的好友请求
         */
        void setReciveClick(String identifier);
    }
}
