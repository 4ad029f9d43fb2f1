package com.ralbelio.base;

/**
 * The two row listeners of {@link BaseRecyclerViewAdapter}. Both the adapter and
 * {@link BaseViewHolder} implement this, so adapters and holders name the listeners by their simple
 * names, and {@code BaseRecyclerViewAdapter.OnItemClickListener} is the same type.
 */
public interface ItemClickListeners {

    /**
     * A tap on a row, with the row's adapter position.
     */
    interface OnItemClickListener {
        void itemClick(int position);
    }

    /**
     * A tap and a long press on a row, with the row's adapter position.
     */
    interface OnItemClickListener2 {
        void itemClick(int position);

        void itemLongClick(int position);
    }
}
