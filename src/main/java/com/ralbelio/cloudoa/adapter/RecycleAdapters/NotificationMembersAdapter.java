/*
 * Shows MemberDataBean entries as rows with a user name, an avatar and a label that is visible
 * only when the member has read the item. onCreateViewHolder inflates item_notification_member for
 * each new holder, and bindView fills that holder for each item. The list, Context and click
 * listener passed to the constructor go straight to the base adapter.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.VitoRecycleAdapter;
import com.ralbelio.base.ui.viewholder.VitoViewHolder;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;

public class NotificationMembersAdapter extends VitoRecycleAdapter<MemberDataBean, NotificationMembersAdapter.MyDocuViewHolder> {

    public NotificationMembersAdapter(ArrayList list, Context context, View.OnClickListener onClickListener) {
        super(list, context, onClickListener);
    }

    @Override
    public MyDocuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notification_member, parent, false);
        return new MyDocuViewHolder(view);
    }


    public class MyDocuViewHolder extends VitoViewHolder<MemberDataBean> {

        TextView mTvTitle;
        TextView tv_isRead;
        AvatarView mImageView;

        public MyDocuViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            tv_isRead = (TextView) itemView.findViewById(R.id.tv_isRead);
            mImageView = (AvatarView) itemView.findViewById(R.id.image_view);
        }

        @Override
        public void bindView(MemberDataBean item) {
            // Both branches set visibility, so a reused holder never keeps another member's read
            // label.
            if (item.isRead()) {
                tv_isRead.setVisibility(View.VISIBLE);
            } else {
                tv_isRead.setVisibility(View.GONE);
            }
            mTvTitle.setText(item.getUserName());
            // The avatar is keyed by user id and user name. Its URL comes from
            // ContactAvatarUtil.getImgUrl, called with the current host and an empty second
            // argument, and pic_avatar_default is passed as the last argument.
            ContactAvatarUtil.setAvatar(mImageView, item.getUserId(), item.getUserName(),
                    ContactAvatarUtil.getImgUrl(Comments.getHost(), ""), ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
        }
    }
}
