package com.ralbelio.cloudoa.widget.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The day's schedule under the calendar. CalendarWrapper asks it whether it is scrolled to the top
 * before a downward drag opens the month again.
 */
public class ScheduleRecyclerView extends RecyclerView {

    public ScheduleRecyclerView(Context context) {
        this(context, null);
    }

    public ScheduleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when the list cannot scroll further up. */
    public boolean isScrollTop() {
        return !canScrollVertically(-1);
    }
}
