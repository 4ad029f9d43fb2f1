package com.ralbelio.base.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of {@link com.ralbelio.base.ui.adapter.VitoRecycleAdapter}. Before each bindView the
 * adapter sets the row's position and the adapter's click listener here.
 */
public abstract class VitoViewHolder<T> extends RecyclerView.ViewHolder {

    public int mPosition;
    public View.OnClickListener mOnClickListener;

    public VitoViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T itemBean);
}
