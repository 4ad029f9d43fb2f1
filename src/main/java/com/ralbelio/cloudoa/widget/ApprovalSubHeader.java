/*
 * Builds a one-line header with a title on the left and a red delete label on the right, on the
 * common background colour. The delete label starts hidden. A caller shows it, together with its
 * click action, through delete, and sets the text through setTitle.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;

/**
 * Title row of one sub-table: its title and, for rows that may be removed, a delete action.
 */
public class ApprovalSubHeader extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mDeleteView;

    public ApprovalSubHeader(Context context) {
        this(context, null);
    }

    public ApprovalSubHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_color));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.darkGrey));
        // Width 0 with weight 1 lets the title take all the space the delete label leaves, which
        // keeps the delete label at the right end. A long title is squeezed rather than pushing
        // the label out.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mDeleteView = new TextView(context);
        mDeleteView.setText(R.string.widget_sub_delete);
        mDeleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDeleteView.setTextColor(ContextCompat.getColor(context, R.color.red02));
        // Starts GONE so a plain header takes no room for the action until delete(true, ...) is
        // called.
        mDeleteView.setVisibility(GONE);
        addView(mDeleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Shows the delete action with listener when show is true, and hides it otherwise.
     */
    public void delete(boolean show, View.OnClickListener listener) {
        // GONE rather than INVISIBLE, so a hidden action gives its width back to the title.
        mDeleteView.setVisibility(show ? VISIBLE : GONE);
        // The listener is replaced on every call, even when hiding, so passing null removes the
        // previous action.
        mDeleteView.setOnClickListener(listener);
    }
}
