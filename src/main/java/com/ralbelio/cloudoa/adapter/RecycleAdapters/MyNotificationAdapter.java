/*
 * Binds NotificationBean items to rows that show a type label, a tag, an unread dot, a title, a
 * time and a second text line. getViewHolder inflates list_view_notification. The inner holder
 * resolves its six views once in its constructor, and setData writes to each of them on every
 * bind. clearData empties the list returned by getData and refreshes every row.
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
import com.ralbelio.cloudoa.data.NotificationBean;

import java.util.List;

public class MyNotificationAdapter extends BaseRecyclerViewAdapter<NotificationBean, MyNotificationAdapter.MyNotificationViewHolder> {
    public MyNotificationAdapter(Context context, @Nullable List<NotificationBean> data) {
        super(context, data);

    }

    @Override
    public MyNotificationViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
        return new MyNotificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_view_notification, parent, false),
                onItemClickListener, onItemClickListener2
        );
    }

    public class MyNotificationViewHolder extends BaseViewHolder<NotificationBean> {

        TextView mTypeView;
        TextView mTagView;
        ImageView mIvPoint;
        TextView mTitleView;
        TextView mDateView;
        TextView mContentView;

        public MyNotificationViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
            super(itemView, onItemClickListener, onItemClickListener2);
            mTypeView = (TextView) itemView.findViewById(R.id.tv_type);
            mTagView = (TextView) itemView.findViewById(R.id.tv_tag);
            mIvPoint = (ImageView) itemView.findViewById(R.id.iv_red_point);
            mTitleView = (TextView) itemView.findViewById(R.id.notification_title);
            mDateView = (TextView) itemView.findViewById(R.id.notification_time);
            mContentView = (TextView) itemView.findViewById(R.id.notification_content);

        }

        @Override
        public void setData(NotificationBean data) {
            // The type name is only a default. A showbar of "0" or "1" replaces it with a fixed
            // bulletin-board or notification-bar label, while null or any other value leaves the
            // type name in place.
            mTypeView.setText(data.getTypeName());
            if(data.getShowbar()!=null){
                switch (data.getShowbar()) {
                    case "0":
                        mTypeView.setText("公告栏");
                        break;
                    case "1":
                        mTypeView.setText("通知栏");
                        break;

                }
            }
            // The pinned tag shows only when top_flag is exactly "1". Otherwise the text is
            // cleared, so a reused row does not keep the tag of an earlier item.
            if ("1".equals(data.getTop_flag())){
                mTagView.setText("置顶");
            }else{
                mTagView.setText("");
            }
            // Read state is held as the string "true". Any other value, including null, counts as
            // unread and shows the red dot. Visibility is set in both branches because rows are
            // reused.
            if ("true".equals(data.getIsRead())) {
                mTitleView.setText(data.getNoticeTitle());
                mIvPoint.setVisibility(View.GONE);
            } else {
                mIvPoint.setVisibility(View.VISIBLE);
                mTitleView.setText(data.getNoticeTitle());
            }

            mDateView.setText(data.getCreateTime());
            mContentView.setVisibility(View.VISIBLE);
            // The second text line shows the creator's name, not a message body, and is made
            // visible on every bind.
            mContentView.setText(data.getCreateUserName());
        }
    }

    /**
     * Calls notifyDataSetChanged after clearing the list, so the rows on screen match the now
     * empty data.
     */
    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }


}
