/*
 * One day cell of the calendar grid, made of a text day view and a dot image. setData restyles
 * both from a DayBean each time the cell is bound. Text is gray for days outside calendarView's
 * current month and black otherwise, and white when the day is selected. The background and the
 * dot drawable follow selection, and today gets its own background when it is not selected. An
 * enabled cell asks the calendar's manager to select its date; only if that succeeds does it
 * rebuild the calendar layout and notify the select listener.
 */
package com.ralbelio.cloudoa.widget.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.DayBean;

import org.joda.time.LocalDate;

public class DayCellView extends RelativeLayout {
	private static final String TAG = DayCellView.class.getSimpleName();

	private Context mContext;

	private DayView mDayView;
	private ImageView mDotView;

	public DayCellView(Context context) {
		this(context, null);
	}

	public DayCellView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DayCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
		setListener();
	}

	@TargetApi(21)
	public DayCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		initView();
		setListener();
	}

	private void initView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_day_cell, this);
		mDayView = (DayView) contentView.findViewById(R.id.tvDayView);
		mDotView = (ImageView) contentView.findViewById(R.id.iv_dot);
		// Initial backgrounds only; setData replaces both on every bind.
		setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_calendar_cell));
		mDotView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_calendar_cell_dot));
	}

	private void setListener() {
	}

	public void setData(final DayBean day, int dayIndex, boolean isShowEvent, final CollapseCalendarView calendarView) {
		if (day.getDate().getMonthOfYear() != calendarView.getCurrentMonth()) {
			mDayView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray01));
		} else {
			mDayView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		}

		// Placed after the month check so a selected day's white text overrides gray or black.
		if (day.isSelected()) {
			mDayView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		}

		// isShowEvent comes from the caller and is independent of the DayBean.
		if (isShowEvent) {
			mDotView.setVisibility(VISIBLE);
		} else {
			mDotView.setVisibility(GONE);
		}

		mDayView.setText(day.getText());
		mDayView.setCurrent(day.isToday());


		// Selection wins over today, so a selected today cell shows the selected background; plain
		// days get no background.
		if (day.isSelected()) {
			setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_calendar_cell));
		} else if (day.isToday()) {
			setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_calendar_cell_current));
		} else {
			setBackgroundDrawable(null);
		}

		// Mirrors the bean's selection into the view's own selected state.
		setSelected(day.isSelected());

		if (day.isSelected()) {
			mDotView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dot_select));
		} else {
			mDotView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dot_normal));
		}


		final boolean enables = day.isEnabled();
		setEnabled(enables);
		// A disabled day has its listener cleared, so a listener from an earlier bind of this cell
		// cannot fire for it.
		if (enables) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalDate date = day.getDate();
					// The layout is rebuilt and the listener notified only when the manager
					// accepts the selection.
					if (calendarView.getManager().selectDay(date)) {
						calendarView.populateLayout();
						if (calendarView.getSelectListener() != null) {
							calendarView.getSelectListener().onDateSelected(date);
						}
					}
				}
			});
		} else {
			setOnClickListener(null);
		}
	}
}
