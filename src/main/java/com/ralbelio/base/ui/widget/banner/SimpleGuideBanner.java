/*
 * Extends the indicator banner with a skip TextView laid over the pages, and runs a countdown on
 * it from onPageChanged through a main-looper Handler and the self-reposting mTick runnable.
 * mCountDownEnded is set when the count reaches zero, so returning to the last page does not start
 * it again. Skip taps and the countdown's end both go to the one OnJumpClickL listener, which may
 * be null.
 */
package com.ralbelio.base.ui.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.ralbelio.base.R;

/**
 * First-run guide: one full-screen page per drawable id, not looping. A 跳过 (skip) button in the
 * top right corner reports onJumpClick. When the last page shows, the button counts down three
 * seconds ("跳过 3s", "跳过 2s", "跳过 1s") and then reports onCountDownEnd once; leaving the last
 * page stops the countdown.
 */
public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {

    private static final int COUNT_DOWN_SECONDS = 3;

    private final TextView mJumpView;
    /**
     * Bound to the main looper, so mTick runs on the UI thread where it may change mJumpView.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnJumpClickL mOnJumpClickL;
    private int mSecondsLeft;
    /**
     * Once true it stays true for the banner's life, because no code here resets it.
     */
    private boolean mCountDownEnded;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking: from 3 the ticks show 2, then 1, then 0 ends the count,
            // about three seconds after the last page appears.
            mSecondsLeft--;
            if (mSecondsLeft > 0) {
                showSecondsLeft();
                // The runnable posts itself again each second until zero; onPageChanged and
                // onDetachedFromWindow remove it.
                mHandler.postDelayed(this, 1000);
            } else {
                mJumpView.setText(R.string.baserest_guide_skip);
                mCountDownEnded = true;
                if (mOnJumpClickL != null) {
                    mOnJumpClickL.onCountDownEnd();
                }
            }
        }
    };

    public SimpleGuideBanner(Context context) {
        this(context, null);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The button is added after the super constructor has built the banner's own views, so it
        // draws above the pages, placed by the relative layout rules below.
        mJumpView = new TextView(context);
        mJumpView.setText(R.string.baserest_guide_skip);
        mJumpView.setTextColor(0xFFFFFFFF);
        mJumpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mJumpView.setBackgroundColor(ContextCompat.getColor(context, R.color.baserest_guide_skip_bg));
        mJumpView.setPadding(dp2px(12), dp2px(5), dp2px(12), dp2px(5));
        mJumpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnJumpClickL != null) {
                    mOnJumpClickL.onJumpClick();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.topMargin = dp2px(30);
        params.rightMargin = dp2px(16);
        addView(mJumpView, params);
    }

    public void setOnJumpClickL(OnJumpClickL onJumpClickL) {
        this.mOnJumpClickL = onJumpClickL;
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // mDatas holds drawable resource ids, one per page.
        imageView.setImageResource(mDatas.get(position));
        return imageView;
    }

    @Override
    protected boolean isLoopEnable() {
        return false;
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        // The pending tick is removed first, so leaving the last page stops the count and reaching
        // it again never runs two countdowns.
        mHandler.removeCallbacks(mTick);
        // With three pages, position 2 starts the count; an empty list gives -1, which no page
        // matches.
        if (position == mDatas.size() - 1 && !mCountDownEnded) {
            mSecondsLeft = COUNT_DOWN_SECONDS;
            showSecondsLeft();
            mHandler.postDelayed(mTick, 1000);
        } else {
            mJumpView.setText(R.string.baserest_guide_skip);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending tick is removed so it cannot fire or hold the view after the banner leaves
        // the window.
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    private void showSecondsLeft() {
        // The countdown string takes the remaining seconds as its format argument.
        mJumpView.setText(getResources().getString(R.string.baserest_guide_skip_countdown, mSecondsLeft));
    }

    public interface OnJumpClickL {
        void onJumpClick();

        void onCountDownEnd();
    }
}
