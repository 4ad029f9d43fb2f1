package com.ralbelio.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows all use one layout. getView inflates the layout when there is no view
 * to recycle; subclasses call it and bind the row. The add and remove methods change the list only:
 * callers call notifyDataSetChanged when they are done.
 */
public class BaseViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    protected int mItemResId;

    public BaseViewAdapter(Context context, int itemResId) {
        this.mContext = context;
        this.mItemResId = itemResId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemResId, parent, false);
        }
        return convertView;
    }

    public void addData(List<T> data) {
        mData.addAll(data);
    }

    public void addData(int position, T data) {
        mData.add(position, data);
    }

    public void removeData(T data) {
        mData.remove(data);
    }
}
