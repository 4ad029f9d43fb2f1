/*
 * The row's click and long-click listeners are set once, in the constructor, not on every bind.
 * Each event reads the holder's adapter position when it fires, so the position stays right after
 * rows move.
 */
package com.ralbelio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of {@link BaseRecyclerViewAdapter}. A tap on the row reaches both listeners with the
 * row's adapter position, and a long press reaches the second one. Subclasses bind a row in
 * {@link #setData(Object)}.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements ItemClickListeners {

    protected Context mContext;

    public BaseViewHolder(View itemView, final OnItemClickListener itemClickListener,
                          final OnItemClickListener2 itemClickListener2) {
        super(itemView);
        mContext = itemView.getContext();
        // When both listeners are null, no click listener is installed at all.
        if (itemClickListener != null || itemClickListener2 != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) when the row has no valid place
                    // in the adapter, for example while it is being removed. The tap is dropped so
                    // -1 never reaches a listener.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(position);
                    }
                    if (itemClickListener2 != null) {
                        itemClickListener2.itemClick(position);
                    }
                }
            });
        }
        if (itemClickListener2 != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press to the view's normal handling.
                        // Returning true below consumes it.
                        return false;
                    }
                    itemClickListener2.itemLongClick(position);
                    return true;
                }
            });
        }
    }

    public abstract void setData(T data);
}
