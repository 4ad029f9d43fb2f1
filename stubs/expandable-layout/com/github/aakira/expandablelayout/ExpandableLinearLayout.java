package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the expandable-layout library, which no registry here serves: a vertical
 * LinearLayout that is either expanded (its children's full height) or collapsed (no height).
 * expand, collapse and toggle animate the height; setExpanded switches at once. The new state
 * holds from the start of the animation.
 */
public class ExpandableLinearLayout extends LinearLayout {
    private static final int DURATION = 300;

    private boolean mExpanded = true;
    private boolean mInRecyclerView;
    private ExpandableLayoutListener mListener;
    private ValueAnimator mAnimator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setListener(ExpandableLayoutListener listener) {
        mListener = listener;
    }

    /** In a RecyclerView the rows are rebound often, so the height is set without animation. */
    public void setInRecyclerView(boolean inRecyclerView) {
        mInRecyclerView = inRecyclerView;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /** Switches to the state at once, without animation and without telling the listener. */
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        mExpanded = expanded;
        applyHeight(expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    /** Applies the current state again, measuring the children as they are now. */
    public void initLayout() {
        setExpanded(mExpanded);
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (mListener != null) {
            mListener.onPreOpen();
        }
        mExpanded = true;
        animateTo(measureFullHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void collapse() {
        if (mListener != null) {
            mListener.onPreClose();
        }
        mExpanded = false;
        animateTo(0, 0);
    }

    private void animateTo(int target, final int finalHeight) {
        cancelAnimation();
        if (mInRecyclerView || getWidth() == 0) {
            applyHeight(finalHeight);
            return;
        }
        mAnimator = ValueAnimator.ofInt(getHeight(), target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    applyHeight(finalHeight);
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private int measureFullHeight() {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        return getMeasuredHeight();
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        lp.height = height;
        requestLayout();
    }
}
