/*
 * Binds group members to a RecyclerView whose rows are AvatarViews. BaseRecyclerViewAdapter asks
 * getViewHolder for each new row and passes both click listeners into the holder. The holder's
 * setData then draws either the placeholder entry or a member's avatar and name, with the image
 * URL built from the host returned by Comments.getHost() and the bean's userImg.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.List;

/**
 * 群成员头像列表：头像下为姓名。userId为"-1"的一项是添加成员的按钮
 */
public class GroupMemberAdapter extends BaseRecyclerViewAdapter<ContactPersonBean, GroupMemberAdapter.ViewHolder> {

    public GroupMemberAdapter(Context context, List<ContactPersonBean> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        // The inflated root is handed to the holder, which casts it to AvatarView, so
        // item_person_avata must have an AvatarView as its root. attachToRoot is false because
        // RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_person_avata, parent, false),
                listener, listener2);
    }

    static class ViewHolder extends BaseViewHolder<ContactPersonBean> {
        private AvatarView avatarView;

        ViewHolder(View itemView, OnItemClickListener listener, OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatarView = (AvatarView) itemView;
        }

        @Override
        public void setData(ContactPersonBean data) {
            // Set on every bind because holders are reused across rows.
            avatarView.setTitleTextSize(11);
            if ("-1".equals(data.getUserId())) {
                // The placeholder has no user id and passes pic_57 in both drawable slots, so it
                // shows that picture instead of a loaded avatar.
                ContactAvatarUtil.setAvatar(avatarView, null, ContextCompat.getDrawable(mContext, R.drawable.pic_57),
                        ContextCompat.getDrawable(mContext, R.drawable.pic_57));
                // Clearing the title is needed because a reused holder may still show the previous
                // member's name.
                avatarView.setTitle("");
            } else {
                ContactAvatarUtil.setAvatar(avatarView, data.getUserId(), data.getUserName(),
                        ContactAvatarUtil.getImgUrl(Comments.getHost(), data.getUserImg()),
                        ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
                avatarView.setTitle(data.getUserName());
                // The colour is set only for members, since the placeholder's title is empty.
                avatarView.setTitleTxtColor(ContextCompat.getColor(mContext, R.color.black));
            }
        }
    }
}
