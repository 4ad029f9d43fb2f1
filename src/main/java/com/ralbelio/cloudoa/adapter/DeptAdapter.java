/*
 * Binds a flat list of departments, each row showing the name and a member count, such as "(12人)"
 * for a count of 12, with the sub-department button always visible. In mode -1 the button carries
 * its department as tag and forwards clicks to the listener given to the constructor, so that
 * listener reads the tapped department from the view's tag.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DepartmentBean;

public class DeptAdapter extends BaseViewAdapter<DepartmentBean> {

    private int mMode;
    private View.OnClickListener mOnClickListener;

    public DeptAdapter(Context context, int layoutResId, View.OnClickListener onClickListener) {
        super(context, layoutResId);
        this.mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
        }
        DepartmentBean item = getItem(position);
        TextView name = ViewFindUtils.hold(convertView, R.id.item_name);
        TextView mBtndeal = ViewFindUtils.hold(convertView, R.id.item_sub_dept);
        TextView tvinfo = ViewFindUtils.hold(convertView, R.id.item_info);
        AvatarView imageView = ViewFindUtils.hold(convertView, R.id.item_image_avatar);
        View itemDivider = ViewFindUtils.hold(convertView, R.id.item_divider);
        CheckBox mCheckBox = ViewFindUtils.hold(convertView, R.id.item_checkbox);
        name.setText(item.getName());
        tvinfo.setText("(" + item.getUserCount() + "人)");
        tvinfo.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        // -1: selection mode
        if (mMode == -1) {
            // The tag tells the shared listener which department was tapped, and the row's own
            // click is cleared so only the button reacts.
            mBtndeal.setTag(item);
            convertView.setOnClickListener(null);
            mBtndeal.setOnClickListener(mOnClickListener);
        } else {
            // Outside mode -1 the button's listener is removed, since a recycled row may still
            // hold it from selection mode.
            mBtndeal.setOnClickListener(null);
        }
        itemDivider.setVisibility(View.VISIBLE);
        mBtndeal.setVisibility(View.VISIBLE);
        return convertView;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
}
