/*
 * Shows a friend row with an avatar, name, description, checkbox and arrow. Binding fills only the
 * name, from getIdentify, and hides the checkbox and the arrow.
 */
package com.ralbelio.tim.vh;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.tim.R;
import com.ralbelio.tim.model.inf.TFriendProfile;

public class TFriendViewholder extends BaseViewHolder<TFriendProfile> {
    private AvatarView mImageAvatarView;
    private TextView mNameView;
    private TextView mDesTextView;
    private AppCompatCheckBox mCheckBox;
    private ImageView mArrowView;

    public TFriendViewholder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener onItemCLickListener, BaseRecyclerViewAdapter.OnItemClickListener2 onItemClickListener2) {
        super(itemView, onItemCLickListener, onItemClickListener2);
        mImageAvatarView = (com.ralbelio.base.widget.AvatarView) itemView.findViewById(R.id.item_image_avatar);
        mNameView = (TextView) itemView.findViewById(R.id.item_name);
        mDesTextView = (TextView) itemView.findViewById(R.id.item_desc);
        mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.item_checkbox);
        mArrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
    }

    @Override
    public void setData(TFriendProfile data) {
        mNameView.setText(data.getIdentify());
        // Both controls are hidden on every bind, so a recycled row never keeps a visible checkbox
        // or arrow; the avatar and description are left untouched.
        mCheckBox.setVisibility(View.GONE);
        mArrowView.setVisibility(View.GONE);
    }
}
