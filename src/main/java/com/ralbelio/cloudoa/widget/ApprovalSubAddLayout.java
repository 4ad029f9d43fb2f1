/*
 * Builds a fixed add-row control: a centred blue text label on a white background with 12dp
 * padding on every side. Callers attach the action through setClickListener and can run it from
 * code through performClickWrapper.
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
 * The "add a row" control under the sub-tables of an approval form. A tap, or
 * performClickWrapper, runs the click listener with this view.
 */
public class ApprovalSubAddLayout extends LinearLayout {

    public ApprovalSubAddLayout(Context context) {
        this(context, null);
    }

    public ApprovalSubAddLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The 12dp are converted to pixels for the current screen density, so the control's height
        // follows the density rather than a fixed pixel count.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView addView = new TextView(context);
        addView.setText(R.string.widget_sub_add);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView.setTextColor(ContextCompat.getColor(context, R.color.blue));
        addView(addView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The listener is set on the whole layout rather than on the label, so a tap anywhere inside
     * the padded area counts.
     */
    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * This goes through the normal click path, so the listener runs only if one has been set and
     * the view is clickable.
     */
    public void performClickWrapper() {
        performClick();
    }
}
