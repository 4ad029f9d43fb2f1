/*
 * Puts a plain ListView and a header container in one frame, with the container added second so it
 * draws over the list's top edge. The user's adapter never goes to the ListView directly. The
 * inner SectionAdapter turns it into rows: a header row wherever getHeaderId changes, then item
 * rows for groups not in mCollapsedHeaderIds. The observer rebuilds those rows whenever the user's
 * adapter reports a change, and every scroll recomputes which header is pinned and how far the
 * next one pushes it up. Clicks are mapped from row numbers back to adapter positions before
 * listeners see them.
 */
package com.ralbelio.cloudoa.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list whose items are grouped under section headers: the adapter's getHeaderId groups
 * neighbouring positions, and each group is shown below its header row. When a group's header row
 * has scrolled off the top, a copy of it stays pinned there until the next header pushes it out.
 * Items of a collapsed group are left out while its header stays.
 * <p>
 * Item clicks reach the listener with the adapter's own position; header clicks reach the header
 * listener with the position of the group's first item.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * itemPosition is the group's first adapter position. currentlySticky is true only when the
     * click came from the pinned copy, not from a header row in the list.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }

    /** Header ids whose items are hidden. */
    protected final Set<Long> mCollapsedHeaderIds = new HashSet<>();

    private final ListView mList;
    private final FrameLayout mStickyContainer;
    private final SectionAdapter mSectionAdapter = new SectionAdapter();
    private StickyListHeadersAdapter mAdapter;
    private OnHeaderClickListener mOnHeaderClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * The view last returned by getHeaderView for the pinned container. It is passed back as
     * convertView so the adapter can rebind it instead of inflating again.
     */
    private View mStickyHeader;
    /** First item position of the group the pinned header shows, or -1. */
    private int mStickyItemPosition = -1;

    /**
     * Forwards the user adapter's notifications to the row adapter, whose overrides rebuild the
     * row mapping before the ListView hears of the change.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mSectionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mSectionAdapter.notifyDataSetInvalidated();
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mList = new ListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until a header needs pinning. It is added after the list, so it is drawn on top.
        mStickyContainer = new FrameLayout(context);
        mStickyContainer.setVisibility(GONE);
        addView(mStickyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                // Row numbers count header rows, so they are mapped back to adapter positions, and
                // a header row maps to its group's first item. With groups A (items 0, 1) and B
                // (item 2), the rows are A-header, 0, 1, B-header, 2, so row 3 maps to item 2.
                int itemPosition = mSectionAdapter.itemOf(row);
                if (mSectionAdapter.isHeader(row)) {
                    if (mOnHeaderClickListener != null) {
                        // A header row inside the list is never the pinned copy, hence false.
                        mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, view, itemPosition,
                                mAdapter.getHeaderId(itemPosition), false);
                    }
                } else if (mOnItemClickListener != null) {
                    // The id comes from the ListView, and for item rows SectionAdapter.getItemId
                    // gives the user adapter's own item id.
                    mOnItemClickListener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
            }
        });
        mStickyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mStickyItemPosition is -1 while nothing is pinned, so a click then reaches no
                // listener.
                if (mOnHeaderClickListener != null && mStickyItemPosition >= 0) {
                    mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, mStickyHeader,
                            mStickyItemPosition, mAdapter.getHeaderId(mStickyItemPosition), true);
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Detaches the old adapter so its notifications no longer rebuild rows for the new one.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Drops the pinned view so it is not handed as convertView to a new adapter whose header
        // views may differ.
        mStickyHeader = null;
        mStickyContainer.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Rows are built before the ListView gets the row adapter, so its first getCount is
        // already right. A null adapter leaves zero rows.
        mSectionAdapter.rebuild();
        mList.setAdapter(mSectionAdapter);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Shows the rows again after mCollapsedHeaderIds changed. */
    protected void refreshSections() {
        // The rebuild happens inside the row adapter's notifyDataSetChanged override, so the
        // user's adapter is not involved.
        mSectionAdapter.notifyDataSetChanged();
    }

    /**
     * Pins the header of the group at the top row, unless that row is the group's own header still
     * fully in view. The next group's header row pushes the pinned one up as it arrives.
     */
    private void updateStickyHeader(int firstRow) {
        // Nothing is pinned when there is no adapter, the row is past the last row, no row views
        // exist, or the first row is a header whose top is at or below the list's top edge,
        // because the real header is then fully visible.
        if (mAdapter == null || firstRow >= mSectionAdapter.getCount() || mList.getChildCount() == 0
                || (mSectionAdapter.isHeader(firstRow) && mList.getChildAt(0).getTop() >= 0)) {
            mStickyContainer.setVisibility(GONE);
            mStickyItemPosition = -1;
            return;
        }
        int headerRow = firstRow;
        // Walks back to the group's header row. Row 0 is a header whenever rows exist, so the loop
        // stops there at the latest.
        while (!mSectionAdapter.isHeader(headerRow)) {
            headerRow--;
        }
        int itemPosition = mSectionAdapter.itemOf(headerRow);
        // The current pinned view goes in as convertView. Only when the adapter returns a
        // different view is the container's child replaced.
        View header = mAdapter.getHeaderView(itemPosition, mStickyHeader, mStickyContainer);
        if (header != mStickyHeader) {
            mStickyContainer.removeAllViews();
            mStickyContainer.addView(header);
            mStickyHeader = header;
        }
        mStickyItemPosition = itemPosition;
        mStickyContainer.setVisibility(VISIBLE);

        float translation = 0;
        int stickyHeight = mStickyContainer.getHeight();
        // Child 1 is the view of row firstRow + 1, since child 0 is the first visible row.
        // isHeader is false past the end, so this look-ahead is bounded.
        if (mSectionAdapter.isHeader(firstRow + 1) && mList.getChildCount() > 1) {
            int nextTop = mList.getChildAt(1).getTop();
            // When the next group's header reaches into the pinned header, the container moves up
            // by the overlap. A 60 px container with the next header at top 45 gets translation
            // -15, and at top 60 or more it stays at 0.
            if (nextTop < stickyHeight) {
                translation = nextTop - stickyHeight;
            }
        }
        mStickyContainer.setTranslationY(translation);
    }

    /**
     * The rows the inner list shows: a header row before each group, then the group's items unless
     * the group is collapsed.
     */
    private final class SectionAdapter extends BaseAdapter {
        /** Item position of each row; for a header row, the group's first item. */
        private final List<Integer> mRowItems = new ArrayList<>();
        /**
         * Parallel to mRowItems, with one entry per row, so both lists always have the same
         * length.
         */
        private final List<Boolean> mRowIsHeader = new ArrayList<>();

        /**
         * A group starts at position 0 and wherever getHeaderId differs from the previous
         * position's, so equal ids that are not neighbours form separate groups. The header row is
         * always added, and the new group's collapsed state then decides its item rows. Ids A, A,
         * B with A collapsed give rows A-header, B-header, item 2.
         */
        void rebuild() {
            mRowItems.clear();
            mRowIsHeader.clear();
            if (mAdapter == null) {
                return;
            }
            boolean collapsed = false;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                long headerId = mAdapter.getHeaderId(i);
                if (i == 0 || headerId != mAdapter.getHeaderId(i - 1)) {
                    mRowItems.add(i);
                    mRowIsHeader.add(true);
                    collapsed = mCollapsedHeaderIds.contains(headerId);
                }
                if (!collapsed) {
                    mRowItems.add(i);
                    mRowIsHeader.add(false);
                }
            }
        }

        boolean isHeader(int row) {
            return row < mRowIsHeader.size() && mRowIsHeader.get(row);
        }

        int itemOf(int row) {
            return mRowItems.get(row);
        }

        @Override
        public void notifyDataSetChanged() {
            // Rows are recomputed before the ListView is notified, so the counts it reads
            // afterwards already match.
            rebuild();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            rebuild();
            super.notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return mRowItems.size();
        }

        @Override
        public Object getItem(int row) {
            return isHeader(row) ? null : mAdapter.getItem(itemOf(row));
        }

        @Override
        public long getItemId(int row) {
            // A header row's id is its group's header id.
            return isHeader(row) ? mAdapter.getHeaderId(itemOf(row)) : mAdapter.getItemId(itemOf(row));
        }

        @Override
        public int getViewTypeCount() {
            // One extra view type is used for header rows. With no adapter it returns 1, because
            // ListView needs at least one view type.
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            // Header rows take the index just past the user's types, for example 2 when the
            // adapter has types 0 and 1, so header and item views are never recycled into each
            // other.
            return isHeader(row) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(itemOf(row));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // The user's adapter may disable some items, so the ListView has to ask isEnabled row
            // by row.
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            // Header rows are always enabled so they can be clicked.
            return isHeader(row) || mAdapter.isEnabled(itemOf(row));
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int itemPosition = itemOf(row);
            return isHeader(row) ? mAdapter.getHeaderView(itemPosition, convertView, parent)
                    : mAdapter.getView(itemPosition, convertView, parent);
        }
    }
}
