/*
 * onMeasure and onLayout use the same wrap rule: a chip starts a new line when it would cross the
 * right padding, unless it is the first chip on its line. Each chip gets 4 dp of spacing to its
 * right and below. mSelected holds the one highlighted chip, and a second tap on it makes
 * onChipClicked drop it from both mChips and the view.
 */
package com.doodle.android.chips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doodle.android.chips.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-material-chips library, which no registry here serves: shows one chip
 * per contact, wrapping onto new lines. A tap selects a chip, a second tap removes it.
 */
public class ChipsView extends ViewGroup {
    private static final int COLOR_CHIP = 0xFFE0E0E0;
    private static final int COLOR_CHIP_SELECTED = 0xFF1E88E5;

    private final List<Chip> mChips = new ArrayList<>();
    private final int mSpacing;
    private Chip mSelected;

    public ChipsView(Context context) {
        this(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = dp(4);
    }

    /** Adds a chip showing displayName for the contact; avatarUrl is not shown. */
    public void addChip(String displayName, String avatarUrl, Contact contact) {
        Chip chip = new Chip(displayName, contact);
        mChips.add(chip);
        addView(chip.mView);
    }

    public List<Chip> getChips() {
        return mChips;
    }

    private void onChipClicked(Chip chip) {
        if (mSelected == chip) {
            mSelected = null;
            mChips.remove(chip);
            removeView(chip.mView);
            return;
        }
        if (mSelected != null) {
            mSelected.setSelected(false);
        }
        mSelected = chip;
        chip.setSelected(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int height = getPaddingTop();
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth() + mSpacing;
            if (bounded && lineWidth + w > maxWidth - getPaddingRight() && lineWidth > getPaddingLeft()) {
                height += lineHeight;
                lineWidth = getPaddingLeft();
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + mSpacing);
            widest = Math.max(widest, lineWidth);
        }
        height += lineHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + mSpacing);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One chip: the contact and the view that shows it. */
    public class Chip {
        private final Contact mContact;
        private final String mLabel;
        private final TextView mView;
        private final GradientDrawable mBackground = new GradientDrawable();

        Chip(String label, Contact contact) {
            mLabel = label;
            mContact = contact;
            mView = new TextView(getContext());
            mView.setText(label);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mView.setGravity(Gravity.CENTER_VERTICAL);
            mView.setSingleLine(true);
            mView.setPadding(dp(10), dp(4), dp(10), dp(4));
            mBackground.setCornerRadius(dp(14));
            mView.setBackgroundDrawable(mBackground);
            mView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChipClicked(Chip.this);
                }
            });
            setSelected(false);
        }

        void setSelected(boolean selected) {
            mBackground.setColor(selected ? COLOR_CHIP_SELECTED : COLOR_CHIP);
            mView.setTextColor(selected ? Color.WHITE : Color.BLACK);
            mView.setText(selected ? mLabel + "  ×" : mLabel);
        }

        public Contact getContact() {
            return mContact;
        }
    }
}
