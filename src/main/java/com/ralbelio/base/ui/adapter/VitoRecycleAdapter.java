package com.ralbelio.base.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralbelio.base.ui.viewholder.VitoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns (kept, not copied). Every row view carries its
 * position as its tag and gets the one click listener given to the constructor, so the listener
 * finds the row with {@code getItem((Integer) v.getTag())}. Subclasses create the holders in
 * onCreateViewHolder.
 */
public abstract class VitoRecycleAdapter<T, VH extends VitoViewHolder<T>> extends RecyclerView.Adapter<VH> {

    protected List<T> mList;
    protected Context mContext;
    protected View.OnClickListener mOnClickListener;

    public VitoRecycleAdapter(ArrayList<T> list, Context ctx, View.OnClickListener clickListener) {
        this.mList = list;
        this.mContext = ctx;
        this.mOnClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mPosition = position;
        holder.mOnClickListener = mOnClickListener;
        holder.itemView.setTag(position);
        if (mOnClickListener != null) {
            holder.itemView.setOnClickListener(mOnClickListener);
        }
        holder.bindView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public List<T> getData() {
        return mList;
    }

    /**
     * Replaces the list and redraws.
     */
    public void setData(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends the rows to the end of the current list.
     */
    public void addData(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the current list and redraws.
     */
    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }
}
