/*
 * Adds collapse and expand by header id to the sticky-header list. Each call edits the inherited
 * set of collapsed ids, and the list rebuilds its rows only when the set actually changed, so the
 * group's items leave or come back while its header stays.
 */
package com.ralbelio.cloudoa.widget.stickylistheaders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Sticky-header list whose groups can be collapsed to their header and expanded again by header
 * id. Groups start expanded.
 */
public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

    public ExpandableStickyListHeadersListView(Context context) {
        this(context, null);
    }

    public ExpandableStickyListHeadersListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableStickyListHeadersListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void collapse(long headerId) {
        // Set.add returns false for an id that is already collapsed, so a repeated call skips the
        // rebuild.
        if (mCollapsedHeaderIds.add(headerId)) {
            refreshSections();
        }
    }

    public void expand(long headerId) {
        // remove returns false for an id that was not collapsed, including ids never seen, so
        // nothing is rebuilt then.
        if (mCollapsedHeaderIds.remove(headerId)) {
            refreshSections();
        }
    }

    public boolean isHeaderCollapsed(long headerId) {
        return mCollapsedHeaderIds.contains(headerId);
    }
}
