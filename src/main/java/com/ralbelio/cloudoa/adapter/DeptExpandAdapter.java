/*
 * Shows departments under one sticky header, with a check box per row in mode -1 that adds or
 * removes a whole department through the shared ContactController. Checked departments are kept in
 * a local set, and each bind restores the box from it while the change listener is detached.
 * Checking only takes effect while the controller reports it is connected; otherwise the box is
 * reverted and a toast is shown.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.widget.stickylistheaders.StickyListHeadersAdapter;

public class DeptExpandAdapter extends BaseViewAdapter<DepartmentBean> implements StickyListHeadersAdapter {

    private int mMode;

    /**
     * Name and image for the single header, fixed at construction.
     */
    private String mGroupName;
    private int mGroupDrawable;

    private int mChildLayout;

    /**
     * Departments whose whole membership was added; lookups rely on DepartmentBean's equals and
     * hashCode.
     */
    private final Set<DepartmentBean> mCheckedDepts = new HashSet<DepartmentBean>();

    public DeptExpandAdapter(Context context, int itemLayoutResId, String groupName, int groupImg) {
        super(context, itemLayoutResId);
        mGroupName = groupName;
        mGroupDrawable = groupImg;
        mChildLayout = itemLayoutResId;
    }

    /**
     * Every position returns the same id, so all rows fall under the single header built by
     * getHeaderView.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    private class HeadViewHolder {
        AvatarView mImageView;
        TextView mNameView;
        ImageView mArrowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder headViewHolder = null;
        if (convertView == null) {
            headViewHolder = new HeadViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_expand, parent, false);
            headViewHolder.mImageView = (AvatarView) convertView.findViewById(R.id.item_image);
            headViewHolder.mNameView = (TextView) convertView.findViewById(R.id.item_name);
            headViewHolder.mArrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
            convertView.setTag(headViewHolder);
        } else {
            headViewHolder = (HeadViewHolder) convertView.getTag();
        }
        // Only image and name come from fields; the header arrow is always shown.
        headViewHolder.mImageView.setLocalImg(mGroupDrawable);
        headViewHolder.mNameView.setText(mGroupName);
        headViewHolder.mArrowView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ChildViewHolder {
        ImageView mImageView;
        TextView mNameView;
        ImageView mArrowView;
        CheckBox mCheckBox;
    }

    /**
     * One listener is shared by all rows; the department is read from the box's tag, which getView
     * sets before attaching the listener.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DepartmentBean dept = (DepartmentBean) buttonView.getTag();
            if (isChecked) {
                if (ContactController.getInstance().isConnected()) {
                    ContactController.getInstance().addWholeDept(dept);
                    mCheckedDepts.add(dept);
                } else {
                    // When not connected the box is unchecked again, which re-enters this listener
                    // with isChecked false; that call does nothing more while still disconnected.
                    ToastShow.toastShort("没关联完呢");
                    buttonView.setChecked(false);
                }
            } else {
                // While disconnected an uncheck is not recorded, so the department stays in the
                // set and the next bind shows it checked again.
                if (ContactController.getInstance().isConnected()) {
                    ContactController.getInstance().removeWholeDept(dept);
                    mCheckedDepts.remove(dept);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mChildLayout, parent, false);
            childViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_image_avatar);
            childViewHolder.mNameView = (TextView) convertView.findViewById(R.id.item_name);
            childViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        //获取当前数据
        DepartmentBean data = mData.get(position);
        // Views are looked up again on every bind; the arrow field is only filled here, since the
        // first-inflation branch does not set it.
        childViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_image_avatar);
        childViewHolder.mNameView = (TextView) convertView.findViewById(R.id.item_name);
        childViewHolder.mNameView.setText(data.getName());
        childViewHolder.mImageView.setImageResource(R.drawable.pic_kuozhan);
        childViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
        // The listener is detached before setChecked so that restoring state on a recycled row
        // does not call addWholeDept or removeWholeDept.
        childViewHolder.mCheckBox.setOnCheckedChangeListener(null);
        childViewHolder.mCheckBox.setTag(data);
        childViewHolder.mCheckBox.setChecked(mCheckedDepts.contains(data));
        childViewHolder.mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        childViewHolder.mArrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
        childViewHolder.mArrowView.setVisibility(View.INVISIBLE);
        // -1: selection mode
        if (mMode == -1) {
            childViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.mCheckBox.setVisibility(View.GONE);
        }
        // The first row hides its divider and every other row shows it, because a recycled view
        // may come from either position.
        if (position == 0) {
            View divider = ViewFindUtils.find(convertView, R.id.v_cutoff);
            divider.setVisibility(View.GONE);
        } else {
            ViewFindUtils.find(convertView, R.id.v_cutoff).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
}
