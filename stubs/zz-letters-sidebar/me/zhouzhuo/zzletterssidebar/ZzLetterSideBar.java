package me.zhouzhuo.zzletterssidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortRecyclerViewAdapter;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

/**
 * Stand-in for the zz-letters-sidebar library, which no registry here serves: a vertical bar of
 * letters. Touching a letter shows it in the dialog view, scrolls the list to the first row of
 * that letter and tells the listener; lifting the finger hides the dialog.
 */
public class ZzLetterSideBar extends View {
    private static final int COLOR_LETTER = 0xFF666666;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mLetters = new String[0];
    private int mTouched = -1;
    private RecyclerView mRecyclerView;
    private BaseSortRecyclerViewAdapter mAdapter;
    private TextView mDialog;
    private OnLetterTouchListener mListener;

    public ZzLetterSideBar(Context context) {
        this(context, null);
    }

    public ZzLetterSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzLetterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(COLOR_LETTER);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimension(R.dimen.zz_sidebar_text_size));
    }

    /** The letters to show, top to bottom. */
    public void setShowString(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    /** Ties the bar to the list it scrolls, the adapter that knows the rows' letters and the dialog view. */
    public void setLetterTouchListener(RecyclerView recyclerView, BaseSortRecyclerViewAdapter adapter,
                                       TextView dialog, OnLetterTouchListener listener) {
        mRecyclerView = recyclerView;
        mAdapter = adapter;
        mDialog = dialog;
        mListener = listener;
        if (mDialog != null) {
            mDialog.setBackgroundResource(R.drawable.tv_dialog_bg);
            mDialog.setTextColor(ContextCompat.getColor(getContext(), R.color.colorMsgText));
            mDialog.setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        float cell = (float) getHeight() / mLetters.length;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baseline = (cell - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setFakeBoldText(i == mTouched);
            canvas.drawText(mLetters[i], getWidth() / 2f, i * cell + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * mLetters.length);
                index = Math.max(0, Math.min(mLetters.length - 1, index));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setBackgroundResource(R.drawable.side_bar_bg);
                }
                if (index != mTouched) {
                    mTouched = index;
                    onLetter(mLetters[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                setBackgroundDrawable(null);
                if (mDialog != null) {
                    mDialog.setVisibility(GONE);
                }
                invalidate();
                if (mListener != null) {
                    mListener.onActionUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void onLetter(String letter) {
        if (mDialog != null) {
            mDialog.setText(letter);
            mDialog.setVisibility(VISIBLE);
        }
        int position = mAdapter != null ? mAdapter.getPositionForLetter(letter) : -1;
        if (position >= 0 && mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            } else {
                mRecyclerView.scrollToPosition(position);
            }
        }
        if (mListener != null) {
            mListener.onLetterTouch(letter, position);
        }
    }
}
