/*
 * Binds one Conversation to a list row. The constructor hands the click listeners to
 * BaseViewHolder and looks up the row's child views once. setData runs on every bind and picks the
 * avatar source, formats the time and caps the unread count, setting every view each time so that
 * nothing from a recycled row survives.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.model.Conversation;
import com.ralbelio.tim.utils.TimeUtil;

/**
 * 会话列表的一行：头像、名称、最后一条消息的摘要和时间、未读数
 */
public class TConversationViewHolder extends BaseViewHolder<Conversation> {
    private AvatarView avatarView;
    private TextView nameView;
    private TextView lastMessageView;
    private TextView timeView;
    private TextView unreadView;

    public TConversationViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener onItemClickListener,
                                   BaseRecyclerViewAdapter.OnItemClickListener2 onItemClickListener2) {
        super(itemView, onItemClickListener, onItemClickListener2);
        // Views are looked up once here, not on each bind; setData relies on all five ids existing
        // in the row layout, otherwise it throws NullPointerException.
        avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
        nameView = (TextView) itemView.findViewById(R.id.name);
        lastMessageView = (TextView) itemView.findViewById(R.id.last_message);
        timeView = (TextView) itemView.findViewById(R.id.message_time);
        unreadView = (TextView) itemView.findViewById(R.id.unread_num);
    }

    @Override
    public void setData(Conversation data) {
        // The contact's picture or name disc when the conversation has a contact, otherwise the
        // conversation's default avatar (system peers, groups).
        int defaultAvatar = data.getDefaultAvatar();
        // A default avatar id of 0 means none, so no drawable is loaded and null is passed on to
        // the avatar view.
        Drawable defaultDrawable = defaultAvatar == 0 ? null : ContextCompat.getDrawable(mContext, defaultAvatar);
        EnterContactBean contactBean = data.getContactBean();
        if (contactBean != null) {
            ContactAvatarUtil.setAvatar(avatarView, contactBean.getIndetifier(), contactBean.getUsername(),
                    contactBean.getUserImg(), defaultDrawable);
        } else {
            avatarView.setLocalImg(defaultDrawable);
        }

        nameView.setText(data.getName());
        lastMessageView.setText(data.getLastMessageSummary());
        long time = data.getLastMessageTime();
        // A time of 0 or less shows an empty string rather than a formatted epoch date, and
        // setting it explicitly clears any time left over from a recycled row.
        timeView.setText(time > 0 ? TimeUtil.getTimeStr(time) : "");

        long unreadNum = data.getUnreadNum();
        // Zero and negative counts hide the badge. Because rows are recycled, both branches set
        // the visibility.
        if (unreadNum <= 0) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
            // A count of 100 shows as "99+", while 99 shows as "99".
            unreadView.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
        }
    }
}
