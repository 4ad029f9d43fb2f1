/*
 * Renders a single-group expandable list of departments, each child row showing the department
 * name, its used storage and its storage quota. The owner first hands in used-size records through
 * setUsedSpaceData and the two quota strings through setDefaultSpaceData. getChildView then
 * matches each department id against those records and against the logged-in user's top
 * department. The group row only swaps its arrow drawable by expansion state, while layout
 * inflation and the child list come from the base adapter.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.SingleGroupExpandableAdapter;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.data.SpaceUsedSizeBean;

import java.util.ArrayList;

public class CompanyExpandAdapter extends SingleGroupExpandableAdapter<DepartmentBean> {
    /**
     * Used-size records keyed by relatedId; they must be set before any child row is bound, since
     * getChildView iterates this list without a null check.
     */
    private ArrayList<SpaceUsedSizeBean> mSpaceList;
    /**
     * Related ids of mSpaceList, rebuilt on each setUsedSpaceData, so a department missing here
     * shows zero usage.
     */
    private ArrayList<String> mSpaceIdList;
    private String mOrgSpace;
    private String mComSpace;

    public CompanyExpandAdapter(Context context, int groupLayoutResId, int childLayoutResId) {
        super(context, groupLayoutResId, childLayoutResId);
    }

    /**
     * Holders are created only for freshly inflated rows and stored as the view tag, so recycled
     * rows skip the findViewById lookups.
     */
    private class ParentViewHolder {
        ImageView ivArrow;
    }

    private class ChildViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvUsedSize;
        TextView tvTotalSize;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder = null;
        if (convertView == null) {
            convertView = super.getGroupView(position, isExpanded, convertView, parent);
            holder = new ParentViewHolder();
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.ivArrow.setBackgroundResource(R.drawable.click_indicator);
        } else {
            holder.ivArrow.setBackgroundResource(R.drawable.click_indicator2);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            holder = new ChildViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvUsedSize = (TextView) convertView.findViewById(R.id.tv_used_size);
            holder.tvTotalSize = (TextView) convertView.findViewById(R.id.tv_total_size);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mChildList.get(childPosition).getName());
        holder.ivIcon.setImageResource(R.drawable.pic_74);
        // When several records share one relatedId, the last match wins; the size text comes from
        // Android's Formatter using the adapter's context.
        for (SpaceUsedSizeBean bean : mSpaceList) {
            String s1 = mChildList.get(childPosition).getId();
            String s2 = bean.getRelatedId();
            if (s1.equals(s2)) {
                holder.tvUsedSize.setText(Formatter.formatFileSize(mContext, bean.getUsedSize()));
            }
        }
        // There is no record for this department at all, so any text left by a recycled row is
        // overwritten with a literal zero.
        if (!mSpaceIdList.contains(mChildList.get(childPosition).getId())) {
            holder.tvUsedSize.setText("0B");
        }
        // The company quota goes to the row whose id equals the top department of the user's first
        // department. Every other row gets the organisation quota, and so does every row when
        // login data or its department list is missing.
        if (LoginResult.getInstance().getLoginData() != null
                && LoginResult.getInstance().getLoginData().getDepts() != null
                && LoginResult.getInstance().getLoginData().getDepts().size() > 0
                && mChildList.get(childPosition).getId().equals(LoginResult.getInstance().getLoginData().getDepts().get(0).getDeptTop())) {
            holder.tvTotalSize.setText(mComSpace);
        } else {
            holder.tvTotalSize.setText(mOrgSpace);
        }
        return convertView;
    }

    public void setUsedSpaceData(ArrayList<SpaceUsedSizeBean> spaceList) {
        mSpaceList = spaceList;
        mSpaceIdList = new ArrayList<>();
        for (SpaceUsedSizeBean bean : mSpaceList) {
            mSpaceIdList.add(bean.getRelatedId());
        }
    }

    /**
     * Both strings are shown verbatim; until this is called they are null and the total column
     * stays empty.
     */
    public void setDefaultSpaceData(String orgSpace, String comSpace) {
        this.mOrgSpace = orgSpace;
        this.mComSpace = comSpace;
    }
}
