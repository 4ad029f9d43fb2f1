/*
 * Horizontal row that inflates its day slots from a layout and sizes them as squares. onMeasure
 * gives each visible child a side of one seventh of the available width and makes the row exactly
 * one child tall. onLayout then places the visible children left to right from x=0, top aligned,
 * at their measured widths. For example, a width of 700 gives 100×100 children and a row 100 tall.
 */
package com.ralbelio.cloudoa.widget.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

public class WeekCellView extends LinearLayout {
	private static final String TAG = WeekCellView.class.getSimpleName();

	private Context mContext;

	public WeekCellView(Context context) {
		this(context, null);
	}

	public WeekCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeekCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
		setListener();
	}

	private void initView() {
		LayoutInflater.from(mContext)
				.inflate(R.layout.layout_week_cell, this);
	}

	private void setListener() {
	}

	@TargetApi(21)
	public WeekCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		initView();
		setListener();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childMaxHeight = 0;
		// 每个子view为宽度的七分之一的正方形
		int childWidth = (int) ((measuredWidthSize + 0.0) / 7);

		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Replaces each visible child's layout params on every measure pass, so params set in
			// the layout file do not survive.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth, childWidth, 1);
			child.setLayoutParams(layoutParams);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY));
			childMaxHeight = Math.max(childMaxHeight, child.getMeasuredHeight());
		}

		// Row height is always childWidth, whatever heightMeasureSpec asks for.
		setMeasuredDimension(measuredWidthSize, childWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCnt = getChildCount();
		// An empty row lays out nothing.
		if (childCnt <= 0) {
			return;
		}

		int measuredWidth = getMeasuredWidth();
		int avgChildWidth = (int) ((measuredWidth + 0.0) / childCnt);
		int tempLft = 0;

		for (int i = 0; i < childCnt; i++) {
			View chidView = getChildAt(i);
			if (chidView.getVisibility() == GONE) {
				continue;
			}

			int childMeasuredWidth = chidView.getMeasuredWidth();
			// The running left edge grows by the previous child's width only when that child is
			// visible; with 154-wide children, child i starts at 154·i.
			if (i > 0) {
				View temp = getChildAt(i - 1);
				if (temp.getVisibility() != GONE) tempLft += temp.getMeasuredWidth();
			}

			// Every child is top aligned at y=0 and keeps its measured size.
			chidView.layout(tempLft, 0, tempLft + childMeasuredWidth, chidView.getMeasuredHeight());
		}
	}
}
