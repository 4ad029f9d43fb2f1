/*
 * Vertical container that decides whether a vertical drag should move a collapsible calendar view
 * or go to the schedule list below it. dispatchTouchEvent records where each gesture starts and
 * forwards that down event to the calendar. onInterceptTouchEvent then takes mostly-vertical moves
 * in two cases: a pull down in week state with the list at its top, or a push up in month state.
 * After interception, onTouchEvent forwards move, up and cancel events to the calendar, and
 * mIsScrolling keeps interception on until the gesture ends. attach must be called before the
 * first touch, because down handling dereferences calendarView.
 */
package com.ralbelio.cloudoa.widget.calendar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.controller.CalendarManager;

public class CalendarWrapper extends LinearLayout{
	private static final String TAG = CalendarWrapper.class.getSimpleName();
	private CollapseCalendarView calendarView;
	private ScheduleRecyclerView recyclerView;

	/**
	 * Set by the first intercepted move and cleared on up/cancel; while true, every event is
	 * intercepted without re-checking direction.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Raw screen coordinates of the gesture's down point, as {x, y}, measured against later moves.
	 */
	private float[] mDownPosition = new float[2];
	private int mTouchSlop;

	public CalendarWrapper(Context context) {
		this(context, null);
	}

	public CalendarWrapper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public CalendarWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void attach(CollapseCalendarView calendarView, ScheduleRecyclerView recyclerView) {
		this.calendarView = calendarView;
		this.recyclerView = recyclerView;
	}

	private void init() {
		setOrientation(VERTICAL);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are used so the offsets stay comparable while the calendar's
				// collapse changes child positions.
				mDownPosition[0] = ev.getRawX();
				mDownPosition[1] = ev.getRawY();
				//转发calendarView
				calendarView.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsScrolling) {
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				//需要判断滑动方向：下滑且是recyclerView的头，或月视图上滑时才拦截
				float currentX = ev.getRawX();
				float currentY = ev.getRawY();
				float deltaX = Math.abs(currentX - mDownPosition[0]);
				float deltaY = Math.abs(currentY - mDownPosition[1]);
				// Requires vertical travel beyond the slop and more than twice the horizontal
				// travel; with slop 8 and dx 5, dy 9 is left to children (9 <= 10), dy 12 is
				// examined.
				if (deltaY <= mTouchSlop || deltaY <= 2 * deltaX) {
					return super.onInterceptTouchEvent(ev);
				}

				if ((currentY > mDownPosition[1] && isRecyclerViewTouch())
						|| (currentY < mDownPosition[1] && calendarView.getState() == CalendarManager.State.MONTH)) {
					return true;
				}
				// A vertical move matching neither case stays with the children, so the list
				// scrolls normally.
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isRecyclerViewTouch() {
		// True only in week state with an empty list or one scrolled to its top, so pulling down
		// expands the calendar instead of scrolling the list.
		return calendarView.getState() == CalendarManager.State.WEEK && (recyclerView.getChildCount() == 0 || recyclerView.isScrollTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move, up and cancel are all reported as consumed so the rest of the gesture keeps
		// arriving here; other actions use the default handling.
		boolean consume = true;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownPosition[0] = event.getRawX();
				mDownPosition[1] = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				transferEvent(event);
				mIsScrolling = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 转发event给calendarView
				transferEvent(event);
				// Zeroes the down point and ends interception, so the next gesture is judged from
				// scratch.
				resetScrollingState();
				break;
			default:
				consume = super.onTouchEvent(event);
				break;
		}
		return consume;
	}

	private void transferEvent(MotionEvent event) {
		if (calendarView.getState() == CalendarManager.State.WEEK) {
			calendarView.onTouchEvent(event);
		} else {
			calendarView.onTouchEvent(event);
		}
	}

	private void resetScrollingState() {
		mDownPosition[0] = 0;
		mDownPosition[1] = 0;
		mIsScrolling = false;
	}
}
