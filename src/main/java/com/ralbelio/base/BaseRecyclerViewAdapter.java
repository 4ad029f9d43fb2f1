package com.ralbelio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: the list given is kept, not copied, so a caller
 * that changes it and calls notifyDataSetChanged sees the change. A null list shows no rows.
 * Subclasses create their holders in getViewHolder; the listeners set before the holders are
 * created are passed on to them. VH is bounded by the raw holder type because some adapters use
 * raw holder types (one adapter, several holder classes).
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH>
        implements ItemClickListeners {

    protected Context mContext;
    protected List<T> dataList;
    private OnItemClickListener mItemClickListener;
    private OnItemClickListener2 mItemClickListener2;

    public BaseRecyclerViewAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.dataList = list;
    }

    public abstract VH getViewHolder(ViewGroup parent, int viewType, OnItemClickListener itemClickListener,
                                     OnItemClickListener2 itemClickListener2);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType, mItemClickListener, mItemClickListener2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public List<T> getData() {
        return dataList;
    }

    /**
     * Replaces the whole list (null empties the rows) and redraws.
     */
    public void setList(List<T> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Same as setList; subclasses that keep more than one list read the extra arguments.
     */
    public void setData(List<T> list, Object... objs) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener2) {
        this.mItemClickListener2 = itemClickListener2;
    }
}
