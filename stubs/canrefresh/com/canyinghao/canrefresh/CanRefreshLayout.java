package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the CanRefresh library, which no registry here serves: wraps one content view
 * (its first child). Pulling the content down past its top starts a refresh, pulling it up past
 * its end starts a load-more; a spinner shows until refreshComplete / loadMoreComplete. The
 * enabled flags govern the pull gestures only; autoRefresh always refreshes.
 */
public class CanRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING_MORE = 4;

    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private final int mIndicatorSize;
    private View mContent;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private int mState = IDLE;
    private float mDownY;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorSize = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        mHeader = new ProgressBar(context);
        mFooter = new ProgressBar(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachIndicators();
    }

    private void attachIndicators() {
        if (mHeader.getParent() != null) {
            return;
        }
        // This stub takes the first child as the content and adds its own two spinners as header
        // and footer, unlike CanRefresh, which takes the header, content and footer from child
        // views with the ids can_refresh_header, can_content_view and can_refresh_footer.
        mContent = getChildAt(0);
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        addView(mHeader, new LayoutParams(mIndicatorSize, mIndicatorSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(mFooter, new LayoutParams(mIndicatorSize, mIndicatorSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** Shows the refresh spinner and, on the next pass of the main loop, asks the listener to refresh (unless a refresh runs). */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    public void refreshComplete() {
        if (mState == REFRESHING) {
            mState = IDLE;
        }
        mHeader.setVisibility(GONE);
        settleContent(0);
    }

    public void loadMoreComplete() {
        if (mState == LOADING_MORE) {
            mState = IDLE;
        }
        mFooter.setVisibility(GONE);
        settleContent(0);
    }

    private void startRefresh() {
        if (mState == REFRESHING) {
            return;
        }
        attachIndicators();
        mState = REFRESHING;
        mHeader.setVisibility(VISIBLE);
        settleContent(mIndicatorSize);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mState = LOADING_MORE;
        mFooter.setVisibility(VISIBLE);
        settleContent(-mIndicatorSize);
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void settleContent(int translationY) {
        if (mContent != null) {
            mContent.animate().translationY(translationY).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContent == null || mState != IDLE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mRefreshEnabled && !mContent.canScrollVertically(-1)) {
                    mState = PULL_DOWN;
                    return true;
                }
                if (dy < -mTouchSlop && mLoadMoreEnabled && !mContent.canScrollVertically(1)) {
                    mState = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState != PULL_DOWN && mState != PULL_UP) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - mDownY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mState == PULL_DOWN) {
                    mContent.setTranslationY(Math.max(0, Math.min(offset, 3 * mIndicatorSize)));
                    mHeader.setVisibility(VISIBLE);
                } else {
                    mContent.setTranslationY(Math.min(0, Math.max(offset, -3 * mIndicatorSize)));
                    mFooter.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = Math.abs(mContent.getTranslationY()) >= mIndicatorSize
                        && event.getActionMasked() == MotionEvent.ACTION_UP;
                int pulled = mState;
                mState = IDLE;
                if (far && pulled == PULL_DOWN) {
                    startRefresh();
                } else if (far) {
                    startLoadMore();
                } else {
                    mHeader.setVisibility(GONE);
                    mFooter.setVisibility(GONE);
                    settleContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
