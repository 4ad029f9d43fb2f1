/*
 * Binds NotificationListData items to rows with a title, content, time, creator name and three
 * icons. getViewHolder inflates item_list_notification. The holder finds its seven views once and
 * sets each of them in setData on every bind. To tell whether the current user created an item, it
 * compares the creator with the logged-in user held by the LoginResult singleton.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.NotificationListData;

import java.util.List;

public class MyNotificationListAdapter extends BaseRecyclerViewAdapter<NotificationListData, MyNotificationListAdapter.MyNotificationViewHolder> {
    public MyNotificationListAdapter(Context context, @Nullable List<NotificationListData> data) {
        super(context, data);
    }

    @Override
    public MyNotificationViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
        return new MyNotificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_notification, parent, false),
                onItemClickListener, onItemClickListener2
        );
    }

    public class MyNotificationViewHolder extends BaseViewHolder<NotificationListData> {

        TextView mTitleView;
        ImageView mIvPoint;
        ImageView mIvUser;
        TextView mContentView;
        TextView mDateView;
        TextView mUserView;
        ImageView mIvUrgent;

        public MyNotificationViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
            super(itemView, onItemClickListener, onItemClickListener2);
            mTitleView = itemView.findViewById(R.id.tv_title);
            mIvPoint = itemView.findViewById(R.id.iv_red_point);
            mIvUser = itemView.findViewById(R.id.iv_user);
            mContentView = itemView.findViewById(R.id.notification_content);
            mDateView = itemView.findViewById(R.id.notification_time);
            mUserView = itemView.findViewById(R.id.notification_user);
            mIvUrgent =  itemView.findViewById(R.id.iv_urgent);

        }

        @Override
        public void setData(NotificationListData data) {
            // Login data must already be loaded, and getCREATE_USER must be non-null, because
            // equals is called on it. A match with the current user's id picks the own-user icon;
            // any other creator gets the other-user icon.
            if (data.getCREATE_USER().equals(LoginResult.getInstance().getLoginData().getUserId())) {
                mIvUser.setBackgroundResource(R.drawable.user);
            } else {
                mIvUser.setBackgroundResource(R.drawable.user_others);
            }
            // An urgency value of "0" shows the urgent icon. Any other value, or null, hides it.
            if ("0".equals(data.getNotifyUrgent())){
                mIvUrgent.setVisibility(View.VISIBLE);
            }else{
                mIvUrgent.setVisibility(View.GONE);
            }
            mTitleView.setText(data.getNotifyTitle());
            // In this list an ISREAD of "0" hides the red dot, so "0" marks an item as read. Any
            // other value, or null, shows the dot. The content text is set the same way in both
            // branches.
            if ("0".equals(data.getISREAD())){
                mContentView.setText(data.getNotifyContent());
                mIvPoint.setVisibility(View.GONE);
            }else{
                mIvPoint.setVisibility(View.VISIBLE);
                mContentView.setText(data.getNotifyContent());
            }

            // The time and creator-name lines are written on every bind, and the name line is made
            // visible each time.
            mDateView.setText(data.getCreateTime());
            mUserView.setVisibility(View.VISIBLE);
            mUserView.setText(data.getCREATE_USERNAME());

        }
    }

    /**
     * Empties the same list the rows are drawn from, then calls notifyDataSetChanged so the view
     * redraws as an empty list.
     */
    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }


}
