/*
 * Text view for a calendar cell's day number. setCurrent only switches its typeface style between
 * bold and normal.
 */
package com.ralbelio.cloudoa.widget.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Day number of a calendar cell. Today's number is drawn bold.
 */
public class DayView extends TextView {

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrent(boolean current) {
        // A null typeface with a style selects the platform default typeface in that style, so any
        // typeface set earlier on this view is replaced.
        setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
    }
}
