package me.zhouzhuo.zzletterssidebar.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for the zz-letters-sidebar library, which no registry here serves: a RecyclerView that
 * lays its rows out in a vertical list, as the letter side bar scrolls it.
 */
public class ZzRecyclerView extends RecyclerView {
    public ZzRecyclerView(Context context) {
        this(context, null);
    }

    public ZzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
