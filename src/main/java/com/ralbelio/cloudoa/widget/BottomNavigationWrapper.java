/*
 * Builds a row of equal-width tabs from TabEntity descriptions and keeps the selected tab, an
 * attached ViewPager and an optional listener in step. A ViewPager must be attached before
 * initTabLayout, which rebuilds all children. Each tab's click handler finds its own index among
 * the children, swaps icons and label colours on every tab, moves the pager and then notifies the
 * listener. setmCurrentPosition only repaints the selection, and both it and the click handler
 * treat every child as a TabView added by initTabLayout.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationWrapper extends LinearLayout {

    /**
     * Index of the selected tab, -1 until initTabLayout runs; written by initTabLayout, the click
     * handlers and setmCurrentPosition.
     */
    private int mCurrentPosition = -1;
    /**
     * Entry i describes child i, which the click handler and setmCurrentPosition rely on when they
     * index both by the same i.
     */
    private List<TabEntity> tabEntities;
    private ViewPager attachedViewPager;
    private ITabSelectedListener tabSelectedListener;

    public BottomNavigationWrapper(Context context) {
        this(context, null);
    }

    public BottomNavigationWrapper(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The zero-width, weight-1 params used in initTabLayout split the width evenly only in
        // horizontal orientation.
        setOrientation(HORIZONTAL);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomNavigationWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);

    }

    /**
     * Must be called before initTabLayout, which throws UnsupportedOperationException otherwise.
     */
    public void attachViewPager(ViewPager viewPager) {
        this.attachedViewPager = viewPager;
    }


    /**
     * Holds one tab's label and the drawable resources shown when the tab is unselected and when
     * it is selected.
     */
    public static final class TabEntity {
        private String tabName;
        @DrawableRes
        private int normalDrawable;
        @DrawableRes
        private int selectedDrawable;

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public int getNormalDrawable() {
            return normalDrawable;
        }

        public void setNormalDrawable(int normalDrawable) {
            this.normalDrawable = normalDrawable;
        }

        public int getSelectedDrawable() {
            return selectedDrawable;
        }

        public void setSelectedDrawable(int selectedDrawable) {
            this.selectedDrawable = selectedDrawable;
        }
    }

    public void initTabLayout(List<TabEntity> tabList) {
        initTabLayout(tabList, 0);
    }

    /**
     * Replaces every child with one tab per entry, showing the selected icon at pos and the normal
     * icon elsewhere; label colours are set only when a click handler runs.
     */
    public void initTabLayout(List<TabEntity> tabList, int pos) {
        if (attachedViewPager == null)
            throw new UnsupportedOperationException("初始化前必须首先设置viewPager --- 调用attachViewPager()");
        this.tabEntities = tabList;
        // A null or empty list becomes an empty list, so no tabs are added and the click at the
        // end finds no child.
        if (tabEntities == null || tabEntities.size() <= 0) {
            tabEntities = new ArrayList<>();
        }
        this.mCurrentPosition = pos;
        this.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            TabEntity tabEntity = tabEntities.get(i);
            final TabView tabView = new TabView(getContext());
            if (mCurrentPosition == i) {
                tabView.setIcon(tabEntity.getSelectedDrawable());
            } else {
                tabView.setIcon(tabEntity.getNormalDrawable());
            }
            tabView.setTabName(tabEntity.getTabName());
            // Finds the clicked view's index by identity among the current children, then repaints
            // all tabs so exactly one shows the selected icon and colour.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int childCount;
                    childCount = BottomNavigationWrapper.this.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final TabView view = (TabView) BottomNavigationWrapper.this.getChildAt(i);
                        if (v == view) {
                            mCurrentPosition = i;
                            view.setIcon(tabEntities.get(i).getSelectedDrawable());
                            view.setTabNameColorRes(R.color.common_txt_color2);
                        } else {
                            view.setIcon(tabEntities.get(i).getNormalDrawable());
                            view.setTabNameColorRes(R.color.common_main_color2);
                        }
                    }
                    // The pager moves only after all tabs are repainted, and the listener is given
                    // the same index.
                    attachedViewPager.setCurrentItem(mCurrentPosition);
                    if (tabSelectedListener != null) tabSelectedListener.select(mCurrentPosition);
                }
            });
            // Zero width with weight 1 gives each tab an equal share; three tabs each get a third.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            this.addView(tabView, layoutParams);
            // Runs once per added tab, each time with the same position.
            attachedViewPager.setCurrentItem(mCurrentPosition);
        }
        // Simulates a click on the second child, so with two or more tabs the selection, pager and
        // listener all end at index 1 whatever pos was; with one tab pos stays selected and no
        // click runs.
        View homeTab = this.getChildAt(1);
        if (homeTab != null) homeTab.performClick();
    }

    /**
     * Repaints icons and label colours for the given index, leaving the pager and listener
     * untouched. It reads tabEntities, so initTabLayout must run first, and it throws when the
     * entity count and child count differ.
     */
    public void setmCurrentPosition(int position) {
        this.mCurrentPosition = position;
        if (tabEntities.size() != getChildCount())
            throw new UnsupportedOperationException("底部菜单数量不匹配");
        for (int i = 0; i < tabEntities.size(); i++) {
            TabEntity tabEntity = tabEntities.get(i);
            TabView tabView = (TabView) this.getChildAt(i);
            if (mCurrentPosition == i) {
                tabView.setIcon(tabEntity.getSelectedDrawable());
                tabView.setTabNameColorRes(R.color.common_txt_color2);
            } else {
                tabView.setIcon(tabEntity.getNormalDrawable());
                tabView.setTabNameColorRes(R.color.common_main_color2);
            }
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void addTabSelectListener(ITabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Receives the index of the tab chosen by a click, after the pager has already moved.
     */
    public interface ITabSelectedListener {
        void select(int pos);
    }


}
