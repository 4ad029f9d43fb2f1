/*
 * Builds one bottom-navigation tab as a centred vertical stack: a 24dp square icon above an 11sp
 * name. The owner sets the icon, the text and the text colour; nothing here reacts to selection on
 * its own.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of BottomNavigationWrapper: an icon above the tab name.
 */
public class TabView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mNameView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The icon gets a fixed 24dp square whatever the size of the drawable, which is scaled
        // into it.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(iconSize, iconSize));
        mNameView = new TextView(context);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(@DrawableRes int resId) {
        mIconView.setImageResource(resId);
    }

    public void setTabName(String name) {
        mNameView.setText(name);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it against the view's context
     * on each call.
     */
    public void setTabNameColorRes(@ColorRes int colorRes) {
        mNameView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
