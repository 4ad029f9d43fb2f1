/*
 * Stand-in for the FlycoBanner library (com.flyco.banner), which no registry here serves: a banner
 * is a ViewPager of pages made by the subclass from a list of items, with a bar along the bottom
 * (see BaseIndicatorBanner) and automatic scrolling. Written from the app's callers (the in-house
 * SimpleImageBanner/SimpleGuideBanner, HomeFragment and GuideFragment): only what they use.
 */
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters return the banner itself (T), so calls chain; nothing shows until
 * {@link #startScroll()}. Pages then advance every five seconds: after the last page a looping
 * banner goes back to the first, a non-looping one stops. A swipe restarts the wait.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    private static final long PERIOD_MILLIS = 5000;

    protected Context mContext;
    protected ViewPager mViewPager;
    protected List<E> mDatas = new ArrayList<>();
    protected int mCurrentPositon;
    protected LinearLayout mLlBottomBar;

    private Class<? extends ViewPager.PageTransformer> mTransformerClass;
    private OnItemClickL mOnItemClickL;
    private boolean mAutoScrolling;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNextItem();
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLlBottomBar = new LinearLayout(context);
        mLlBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mLlBottomBar.setGravity(android.view.Gravity.CENTER);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mLlBottomBar, barParams);
    }

    /**
     * The page for mDatas.get(position).
     */
    public abstract View onCreateItemView(int position);

    /**
     * The content of the bottom bar, made once the items are known.
     */
    public abstract View onCreateBar();

    /**
     * Shows position as the current page in the bottom bar.
     */
    public abstract void setCurrentIndicator(int position);

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setSource(List<E> list) {
        this.mDatas = list;
        return self();
    }

    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        this.mTransformerClass = transformerClass;
        return self();
    }

    /**
     * Padding of the bottom bar, in dp.
     */
    public T barPadding(float left, float top, float right, float bottom) {
        mLlBottomBar.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
        return self();
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        this.mOnItemClickL = onItemClickL;
    }

    /**
     * Builds the pages and the bar from the items and starts the automatic scrolling.
     */
    public void startScroll() {
        mViewPager.setAdapter(new InnerBannerAdapter());
        if (mTransformerClass != null) {
            try {
                mViewPager.setPageTransformer(true, mTransformerClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPositon = position;
                onPageChanged(position);
                scheduleNext();
            }
        });
        mLlBottomBar.removeAllViews();
        mLlBottomBar.addView(onCreateBar());
        mCurrentPositon = 0;
        onPageChanged(0);
        mAutoScrolling = true;
        scheduleNext();
    }

    /**
     * Called when a page becomes the current one, and for the first page by startScroll.
     */
    protected void onPageChanged(int position) {
        setCurrentIndicator(position);
    }

    /**
     * Whether automatic scrolling goes from the last page back to the first.
     */
    protected boolean isLoopEnable() {
        return true;
    }

    protected int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScrolling && mDatas.size() > 1) {
            mHandler.postDelayed(mScrollTask, PERIOD_MILLIS);
        }
    }

    private void scrollToNextItem() {
        int next = mCurrentPositon + 1;
        if (next >= mDatas.size()) {
            if (!isLoopEnable()) {
                return;
            }
            next = 0;
        }
        mViewPager.setCurrentItem(next, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    private final class InnerBannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = onCreateItemView(position);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
