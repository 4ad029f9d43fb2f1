package me.zhouzhuo.zzletterssidebar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the zz-letters-sidebar library, which no registry here serves: the holder of one
 * row of a BaseSortRecyclerViewAdapter. A row may hold a TextView with the id R.id.tv_letter,
 * where the adapter shows the letter that opens each group of rows.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
