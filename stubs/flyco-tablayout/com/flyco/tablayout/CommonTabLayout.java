package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Stand-in for the FlycoTabLayout library, which no registry here serves: a row of equal tabs
 * (title, optional icon) with an indicator under the current one, message badges and dividers.
 * Given fragments and a container, it shows the current tab's fragment and hides the others.
 */
public class CommonTabLayout extends FrameLayout {
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_UNSELECTED = 0xFF666666;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;
    private static final int COLOR_BADGE = 0xFFF44336;

    private final LinearLayout mTabsContainer;
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentTab;
    private float mDividerWidth;
    private OnTabSelectListener mListener;

    private FragmentManager mFragmentManager;
    private int mContainerViewId;
    private ArrayList<Fragment> mFragments;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mDividerPaint.setColor(COLOR_DIVIDER);
    }

    /** Shows these tabs; the current tab stays if it still exists, else the first one is current. */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        if (mCurrentTab >= mTabEntities.size()) {
            mCurrentTab = 0;
        }
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mTabEntities.size(); i++) {
            mTabsContainer.addView(createTab(i, mTabEntities.get(i)),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    /**
     * Shows these tabs, and puts the fragments (one per tab) into the container of the activity,
     * hidden; then the current tab's fragment is shown, as a tab is shown when chosen (its
     * onHiddenChanged(false) tells it it became visible; the tab pages load their lists there).
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity fa, int containerViewId,
                           ArrayList<Fragment> fragments) {
        mFragmentManager = fa.getSupportFragmentManager();
        mContainerViewId = containerViewId;
        mFragments = fragments;
        setTabData(tabEntities);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (!fragment.isAdded()) {
                transaction.add(mContainerViewId, fragment);
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // after the fragments were added hidden (a transaction of its own, run before this)
        post(new Runnable() {
            @Override
            public void run() {
                if (!mFragmentManager.isDestroyed()) {
                    commitShowCurrent(mFragmentManager.beginTransaction());
                }
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** Makes the tab current (and shows its fragment) without telling the listener. */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
        if (mFragmentManager != null) {
            commitShowCurrent(mFragmentManager.beginTransaction());
        }
    }

    /** Width of the lines between tabs, in dp; 0 draws none. */
    public void setDividerWidth(float dividerWidth) {
        mDividerWidth = dividerWidth;
        invalidate();
    }

    /** Shows a badge on the tab: the number when it is positive (99+ above 99), else a dot. */
    public void showMsg(int position, int num) {
        TextView badge = badgeOf(position);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) badge.getLayoutParams();
        if (num <= 0) {
            badge.setText("");
            lp.width = dp(8);
            lp.height = dp(8);
        } else {
            badge.setText(num > 99 ? "99+" : String.valueOf(num));
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = dp(16);
        }
        badge.setLayoutParams(lp);
        badge.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        badgeOf(position).setVisibility(View.GONE);
    }

    private View createTab(final int position, CustomTabEntity entity) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(getContext());
        tab.addView(icon, new LinearLayout.LayoutParams(dp(20), dp(20)));

        TextView title = new TextView(getContext());
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setGravity(Gravity.CENTER);
        title.setPadding(dp(4), 0, dp(2), 0);
        tab.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setMinWidth(dp(8));
        GradientDrawable round = new GradientDrawable();
        round.setColor(COLOR_BADGE);
        round.setCornerRadius(dp(8));
        badge.setBackgroundDrawable(round);
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(dp(8), dp(8));
        badgeLp.gravity = Gravity.TOP;
        badgeLp.topMargin = dp(6);
        badge.setVisibility(View.GONE);
        tab.addView(badge, badgeLp);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab != position) {
                    setCurrentTab(position);
                    if (mListener != null) {
                        mListener.onTabSelect(position);
                    }
                } else if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) mTabsContainer.getChildAt(i);
            CustomTabEntity entity = mTabEntities.get(i);
            boolean selected = i == mCurrentTab;
            ImageView icon = (ImageView) tab.getChildAt(0);
            int iconRes = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
        invalidate();
    }

    private void commitShowCurrent(FragmentTransaction transaction) {
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == mCurrentTab) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
        }
        transaction.commit();
    }

    private TextView badgeOf(int position) {
        return (TextView) ((LinearLayout) mTabsContainer.getChildAt(position)).getChildAt(2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (mDividerWidth > 0) {
            mDividerPaint.setStrokeWidth(mDividerWidth * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count - 1; i++) {
                float x = mTabsContainer.getChildAt(i).getRight();
                canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, mDividerPaint);
            }
        }
        if (mCurrentTab < count) {
            View tab = mTabsContainer.getChildAt(mCurrentTab);
            canvas.drawRect(tab.getLeft(), getHeight() - dp(2), tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
