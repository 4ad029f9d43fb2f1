/*
 * Reserves a strip of mSpace pixels under each child in getItemOffsets and paints that strip in
 * onDraw. ItemDecoration.onDraw runs before the children draw, so the colour shows only in the
 * reserved gap.
 */
package com.ralbelio.base.ui.viewholder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of {@code space} pixels below every row of a vertical list, filled with a colour resource.
 */
public class VitoSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mColorRes;
    private final int mSpace;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VitoSpaceItemDecoration(int colorRes, int space) {
        this.mColorRes = colorRes;
        this.mSpace = space;
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the first row has no gap above it and the last row
        // gets one below it.
        outRect.set(0, 0, 0, mSpace);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The colour is looked up from the parent's context on each draw because the constructor
        // has no context, so colorRes must be a colour resource id.
        mPaint.setColor(ContextCompat.getColor(parent.getContext(), mColorRes));
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Rows lie below the child's margin, so the strip starts after bottomMargin; with a
            // 10px margin and mSpace 4 it covers child bottom +10 to +14.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mSpace, mPaint);
        }
    }
}
