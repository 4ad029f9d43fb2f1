/*
 * Stand-in for the FlycoBanner library (com.flyco.banner), which no registry here serves: a banner
 * whose bottom bar is a row of dots, one per page, the current one in the selected colour (and, with
 * a select animation class, animated when it becomes current). Written from the app's callers.
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.anim.BaseAnimator;
import com.flyco.banner.widget.Banner.base.BaseBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes are in dp and colours are colour values; the setters return the banner for chaining.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {

    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorGap;
    private float mIndicatorCornerRadius;
    private int mSelectColor = 0xFFFFFFFF;
    private int mUnselectColor = 0x88FFFFFF;
    private Class<? extends BaseAnimator> mSelectAnimClass;
    private final List<View> mIndicatorViews = new ArrayList<>();
    private int mLastPosition = -1;

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        // The library also reads the indicator size, gap, corner radius and colours from the
        // banner's layout attributes, with these values only as defaults. This stub ignores attrs,
        // so a banner made from XML always starts at 6 by 6 dp dots, an 8 dp gap and a 3 dp radius
        // until the setters change them.
        super(context, attrs, defStyleAttr);
        mIndicatorWidth = dp2px(6);
        mIndicatorHeight = dp2px(6);
        mIndicatorGap = dp2px(8);
        mIndicatorCornerRadius = dp2px(3);
    }

    public T setIndicatorWidth(float width) {
        mIndicatorWidth = dp2px(width);
        return self();
    }

    public T setIndicatorHeight(float height) {
        mIndicatorHeight = dp2px(height);
        return self();
    }

    public T setIndicatorGap(float gap) {
        mIndicatorGap = dp2px(gap);
        return self();
    }

    public T setIndicatorCornerRadius(float cornerRadius) {
        mIndicatorCornerRadius = dp2px(cornerRadius);
        return self();
    }

    public T setIndicatorSelectColor(int selectColor) {
        mSelectColor = selectColor;
        return self();
    }

    public T setIndicatorUnselectColor(int unselectColor) {
        mUnselectColor = unselectColor;
        return self();
    }

    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return self();
    }

    @Override
    public View onCreateBar() {
        LinearLayout indicators = new LinearLayout(mContext);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorViews.clear();
        mLastPosition = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            View dot = new View(mContext);
            dot.setBackground(dotDrawable(mUnselectColor));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
            params.leftMargin = i == 0 ? 0 : mIndicatorGap;
            indicators.addView(dot, params);
            mIndicatorViews.add(dot);
        }
        return indicators;
    }

    @Override
    public void setCurrentIndicator(int position) {
        for (int i = 0; i < mIndicatorViews.size(); i++) {
            View dot = mIndicatorViews.get(i);
            dot.setBackground(dotDrawable(i == position ? mSelectColor : mUnselectColor));
            if (i != position) {
                dot.setScaleX(1f);
                dot.setScaleY(1f);
            }
        }
        if (mSelectAnimClass != null && position != mLastPosition && position < mIndicatorViews.size()) {
            try {
                mSelectAnimClass.newInstance().playOn(mIndicatorViews.get(position));
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mLastPosition = position;
    }

    private GradientDrawable dotDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(mIndicatorCornerRadius);
        return drawable;
    }
}
