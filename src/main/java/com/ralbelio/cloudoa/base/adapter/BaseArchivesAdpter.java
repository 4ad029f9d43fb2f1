/*
 * Base for RecyclerView adapters whose rows all use the layout_item_archives layout. The
 * framework-facing getViewHolder inflates that layout and hands the view to the abstract overload,
 * so a subclass only wraps a ready view in its own BaseListViewHolder subtype together with the
 * click listeners.
 */
package com.ralbelio.cloudoa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.base.viewholder.BaseListViewHolder;

import java.util.List;

public abstract class BaseArchivesAdpter<T, VH extends BaseListViewHolder> extends BaseRecyclerViewAdapter<T, VH> {

    public BaseArchivesAdpter(Context context, List<T> list) {
        super(context, list);
    }

    @Override
    public VH getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_archives,
                parent, false);
        return getViewHolder(itemView, listener, clickListener2);
    }

    public abstract VH getViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                                        BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2);
}
