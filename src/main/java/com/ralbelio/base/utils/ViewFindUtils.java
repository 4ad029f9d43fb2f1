package com.ralbelio.base.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View look-ups without casts.
 */
public final class ViewFindUtils {

    private ViewFindUtils() {
    }

    /**
     * A child of a recycled list row, remembered in the row view's tag (the row's tag is then taken),
     * so later calls on the same row do not search the tree again.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
