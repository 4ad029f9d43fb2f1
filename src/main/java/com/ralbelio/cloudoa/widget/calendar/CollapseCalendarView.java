/*
 * Renders a calendar from a CalendarManager: a header with prev, title and next, a row of seven
 * day names and a column of week rows. populateLayout reads everything from the manager and
 * rebuilds the views. Arrows, vertical drags and horizontal swipes change the manager first, then
 * call populateLayout. populateLayout compares the first day of the month shown with the one it
 * showed last time and calls onNextMonth or onPreMonth when they differ. init must run before any
 * layout call or touch, since every path reads mManager.
 */
package com.ralbelio.cloudoa.widget.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.CalendarManager;
import com.ralbelio.cloudoa.controller.DayBean;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Calendar that shows a month or, collapsed, one week: a header with the month and arrows, the day
 * names and the rows of day cells. A drag up collapses the month to a week, a drag down opens it
 * again, and a horizontal swipe or an arrow moves by a month (or a week). Days whose "yyyy-MM-dd"
 * is in the event list get a dot. Whenever the month shown changes, the listener is told with a
 * day of the new month.
 */
public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);

        void onPreMonth(LocalDate date);

        void onNextMonth(LocalDate date);
    }

    /**
     * Gesture kinds for the touch being tracked. NONE means it has not yet moved past the touch
     * slop in a way classify accepts.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VERTICAL = 1;
    private static final int GESTURE_HORIZONTAL = 2;

    private CalendarManager mManager;
    /**
     * Dates as "yyyy-MM-dd" strings. A null list means no day shows a dot.
     */
    private List<String> mDateEventList;
    private OnDateSelect mListener;
    /** First day of the month last shown; null until the first layout after init. */
    private LocalDate mShownMonth;

    private TextView mTitleView;
    private TextView mPrevView;
    private TextView mNextView;
    private LinearLayout mDayNamesView;
    private LinearLayout mWeeksView;

    /**
     * The platform's scaled distance a finger must move before a drag counts, so small jitter
     * stays a tap.
     */
    private final int mTouchSlop;
    /**
     * Start of the current touch in raw screen coordinates, shared by interception, classification
     * and finishing.
     */
    private float mDownX;
    private float mDownY;
    private int mGesture = GESTURE_NONE;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapseCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        Context context = getContext();
        int padding = dp(8);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // Arrows and title share one style. The title gets 0, which leaves its text empty until
        // populateLayout sets it.
        mPrevView = createHeaderText(R.string.widget_calendar_prev);
        mTitleView = createHeaderText(0);
        mNextView = createHeaderText(R.string.widget_calendar_next);
        header.addView(mPrevView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the title take the space between the two arrows, which keeps
        // them at the ends.
        header.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(mNextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.setPadding(padding, padding, padding, padding);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPrevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prev and next return false when the manager cannot move, and the views are then
                // left as they are.
                if (mManager.prev()) {
                    populateLayout();
                }
            }
        });
        mNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManager.next()) {
                    populateLayout();
                }
            }
        });

        mDayNamesView = new LinearLayout(context);
        mDayNamesView.setOrientation(HORIZONTAL);
        // Seven name cells are made once. populateLayout only changes their text, taken from the
        // dates of the first shown week.
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setTextColor(ContextCompat.getColor(context, R.color.gray));
            mDayNamesView.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mDayNamesView.setPadding(0, 0, 0, padding);
        addView(mDayNamesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Week rows are added here by populateLayout, and their number follows the manager.
        mWeeksView = new LinearLayout(context);
        mWeeksView.setOrientation(VERTICAL);
        addView(mWeeksView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createHeaderText(int textRes) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textView.setPadding(dp(12), 0, dp(12), 0);
        // 0 means no text resource, which is how the title is created without text.
        if (textRes != 0) {
            textView.setText(textRes);
        }
        return textView;
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates. For example, 8dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows manager's calendar. dateEventList is kept, not copied, and read on every layout.
     */
    public void init(CalendarManager manager, List<String> dateEventList) {
        // Setting mShownMonth to null means the first populateLayout records the month without
        // calling the listener, and so does a later init.
        mManager = manager;
        mDateEventList = dateEventList;
        mShownMonth = null;
        populateLayout();
    }

    public void setmDateEventList(List<String> dateEventList) {
        // Rebuilds all cells so dots follow the new list. The month is unchanged, so no month
        // callback follows.
        mDateEventList = dateEventList;
        populateLayout();
    }

    public CalendarManager getManager() {
        return mManager;
    }

    public LocalDate getSelectedDate() {
        // Read from the manager on each call; the view keeps no selection of its own.
        return mManager.getSelectedDay();
    }

    public CalendarManager.State getState() {
        return mManager.getState();
    }

    /** Month of year (1 to 12) the calendar shows; cells of other months are greyed. */
    public int getCurrentMonth() {
        // The shown date comes from the manager, which also moves it for week steps.
        return mManager.getCurrentShowDate().getMonthOfYear();
    }

    public OnDateSelect getSelectListener() {
        return mListener;
    }

    public void setListener(OnDateSelect listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the header and the rows from the manager, then tells the listener if the month shown
     * is no longer the one shown before.
     */
    public void populateLayout() {
        mTitleView.setText(mManager.getHeaderText());
        // Disabled arrows ignore taps, but swipes still call prev and next, which rely on the
        // manager's own return value.
        mPrevView.setEnabled(mManager.hasPrev());
        mNextView.setEnabled(mManager.hasNext());

        List<List<DayBean>> weeks = mManager.getWeeks();
        List<DayBean> firstWeek = weeks.get(0);
        for (int i = 0; i < firstWeek.size(); i++) {
            ((TextView) mDayNamesView.getChildAt(i)).setText(mManager.getDayName(firstWeek.get(i).getDate()));
        }

        // Rows are reused between calls. Missing rows are added, and extra rows are removed from
        // the end. For example, going from a six-row month to a five-row month drops the last row.
        while (mWeeksView.getChildCount() < weeks.size()) {
            mWeeksView.addView(new WeekCellView(getContext()),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        while (mWeeksView.getChildCount() > weeks.size()) {
            mWeeksView.removeViewAt(mWeeksView.getChildCount() - 1);
        }
        for (int row = 0; row < weeks.size(); row++) {
            WeekCellView weekView = (WeekCellView) mWeeksView.getChildAt(row);
            List<DayBean> week = weeks.get(row);
            for (int index = 0; index < week.size(); index++) {
                DayBean day = week.get(index);
                // Joda's LocalDate.toString gives ISO "yyyy-MM-dd", which is matched against the
                // event strings exactly. contains scans the list for every cell.
                boolean hasEvent = mDateEventList != null && mDateEventList.contains(day.getDate().toString());
                ((DayCellView) weekView.getChildAt(index)).setData(day, index, hasEvent, this);
            }
        }

        LocalDate showDate = mManager.getCurrentShowDate();
        // Comparing first days makes week steps inside one month count as no change. A step that
        // crosses into another month counts as a change.
        LocalDate month = showDate.withDayOfMonth(1);
        LocalDate before = mShownMonth;
        mShownMonth = month;
        // Calls only after a real change from a month already shown, and only when a listener is
        // set. The date passed is the manager's shown date, not the first day of the month.
        if (before != null && !before.equals(month) && mListener != null) {
            // A later first day means a move forward. For example, crossing from March into April
            // calls onNextMonth, and the reverse calls onPreMonth.
            if (month.isAfter(before)) {
                mListener.onNextMonth(showDate);
            } else {
                mListener.onPreMonth(showDate);
            }
        }
    }

    /** Takes horizontal swipes from the day cells, so they change the month instead of clicking. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is recorded here because a child cell may go on to consume it and
                // this view's onTouchEvent would then never see it.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - mDownX);
                float dy = Math.abs(ev.getRawY() - mDownY);
                // The intercept bar is stricter than classify: a move must be more than twice as
                // wide as it is tall. With slop 16, dx 40 and dy 15 is taken from the cells, while
                // dx 40 and dy 25 is left to them.
                if (dx > mTouchSlop && dx > 2 * dy) {
                    // Marking the gesture here means onTouchEvent does not reclassify it when the
                    // rest of the stream arrives there.
                    mGesture = GESTURE_HORIZONTAL;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Also fed by CalendarWrapper with the drags it takes from the list. Raw coordinates are used,
     * since those events come in the wrapper's coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, or when CalendarWrapper forwards its
                // events.
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGesture == GESTURE_NONE) {
                    // The first move that passes the slop fixes the gesture kind for the rest of
                    // the touch.
                    mGesture = classify(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mGesture == GESTURE_NONE) {
                    // A quick flick may lift before any move passes the slop, so it is classified
                    // once more from the lift point.
                    mGesture = classify(event);
                }
                finishGesture(event);
                // Reset after finishing so the next touch starts unclassified even if it never
                // sends a down here.
                mGesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mGesture = GESTURE_NONE;
                break;
        }
        // Always consuming keeps the whole gesture here after a down, so the lift is seen and
        // finishGesture can run.
        return true;
    }

    private void startGesture(MotionEvent event) {
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        mGesture = GESTURE_NONE;
    }

    private int classify(MotionEvent event) {
        float dx = Math.abs(event.getRawX() - mDownX);
        float dy = Math.abs(event.getRawY() - mDownY);
        // Ties go to vertical. With slop 16, dx 30 and dy 30 is a vertical drag, while dx 30 and
        // dy 10 falls through to horizontal.
        if (dy > mTouchSlop && dy >= dx) {
            return GESTURE_VERTICAL;
        }
        if (dx > mTouchSlop) {
            return GESTURE_HORIZONTAL;
        }
        return GESTURE_NONE;
    }

    private void finishGesture(MotionEvent event) {
        boolean changed = false;
        if (mGesture == GESTURE_VERTICAL) {
            // Direction is taken from the net movement between down and lift, ignoring any path in
            // between.
            boolean up = event.getRawY() < mDownY;
            CalendarManager.State state = mManager.getState();
            // An upward drag only collapses a month and a downward drag only opens a week.
            // Dragging the same way again does nothing and causes no relayout.
            if ((up && state == CalendarManager.State.MONTH) || (!up && state == CalendarManager.State.WEEK)) {
                mManager.toggleView();
                changed = true;
            }
        } else if (mGesture == GESTURE_HORIZONTAL) {
            // A leftward swipe moves forward and a rightward one moves back. changed follows the
            // manager's answer, so a swipe past the end does nothing.
            changed = event.getRawX() < mDownX ? mManager.next() : mManager.prev();
        }
        // populateLayout runs only after an actual change; it redraws the cells and may call the
        // month listener.
        if (changed) {
            populateLayout();
        }
    }
}
