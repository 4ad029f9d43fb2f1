/*
 * Shows mChildList as one group: the group count is fixed at 1, the group object is the list
 * itself, and ids are plain positions. Until setData is called, the list is null and the group has
 * no children.
 */
package com.ralbelio.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * ExpandableListView adapter with one group whose children are the items of one list. Group and
 * child views are inflated from the two layouts when there is no view to recycle; subclasses call
 * the getGroupView/getChildView here and bind the views.
 */
public class SingleGroupExpandableAdapter<T> extends BaseExpandableListAdapter {

    protected Context mContext;
    /**
     * The list is kept as given, not copied. Changes made to the caller's list show after
     * notifyDataSetChanged.
     */
    protected List<T> mChildList;
    protected int mGroupLayoutResId;
    protected int mChildLayoutResId;

    public SingleGroupExpandableAdapter(Context context, int groupLayoutResId, int childLayoutResId) {
        this.mContext = context;
        this.mGroupLayoutResId = groupLayoutResId;
        this.mChildLayoutResId = childLayoutResId;
    }

    /**
     * Replaces the children and redraws.
     */
    public void setData(List<T> list) {
        this.mChildList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // There is always one group, even for a null or empty list, so the group header still
        // shows.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildList == null ? 0 : mChildList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChildList;
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        // There is no null check here, because children are asked for only below getChildrenCount,
        // which is 0 while the list is null.
        return mChildList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list is replaced, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayoutResId, parent, false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mChildLayoutResId, parent, false);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so a child click listener fires for each row.
        return true;
    }
}
