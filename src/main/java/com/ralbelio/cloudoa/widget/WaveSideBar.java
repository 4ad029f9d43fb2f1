/*
 * Draws 27 index entries stacked evenly in the padded height and maps touches to entries by the
 * same even split. While a finger is down, mCurrentIndex holds the touched entry. onDraw
 * highlights it and shifts it and up to two neighbours on each side to the left. The listener
 * fires only when the touched entry changes. Lifting or cancelling resets to -1, which removes the
 * wave without notifying anyone.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.cloudoa.R;

/**
 * Letter index beside the friend list: A to Z and "#" from top to bottom. Touching or sliding
 * over it reports the letter under the finger, once per change, and draws that letter highlighted
 * with the letters next to it pushed out in a wave.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /** How many neighbours on each side follow the wave. */
    private static final int WAVE_SPAN = 2;

    /**
     * One paint is shared by every entry; its colour and bold flag are set again before each entry
     * is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mSelectedColor;
    /**
     * The full leftward shift, applied only to the touched entry; neighbours get a smaller share.
     */
    private final float mWaveOffset;
    /**
     * -1 means no finger is on the bar. Otherwise it holds a position in INDEX_ITEMS.
     */
    private int mCurrentIndex = -1;
    private OnSelectIndexItemListener mListener;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextColor = ContextCompat.getColor(context, R.color.gray02);
        mSelectedColor = ContextCompat.getColor(context, R.color.blue);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mWaveOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each entry gets an equal slice of the height inside the padding. For example, 540 px
        // with no padding gives 20 px per entry.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX_ITEMS.length;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // top is negative and bottom positive, so this puts the text baseline where the glyphs sit
        // vertically centred in their slice.
        float baselineShift = (itemHeight - metrics.bottom - metrics.top) / 2;
        float centerX = getWidth() / 2f;
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            float x = centerX;
            // With no touch, the distance is made too large for the wave, so every entry is drawn
            // in the centre line.
            int distance = mCurrentIndex < 0 ? Integer.MAX_VALUE : Math.abs(i - mCurrentIndex);
            if (distance <= WAVE_SPAN) {
                // The shift falls off linearly with distance. With WAVE_SPAN 2 and a 12 px offset,
                // the touched entry moves 12 px left, its neighbours 8 px and the next ones 4 px.
                x -= mWaveOffset * (WAVE_SPAN + 1 - distance) / (WAVE_SPAN + 1);
            }
            mPaint.setColor(i == mCurrentIndex ? mSelectedColor : mTextColor);
            // Bold is set for every entry, so only the touched one stays bold.
            mPaint.setFakeBoldText(i == mCurrentIndex);
            canvas.drawText(INDEX_ITEMS[i], x, getPaddingTop() + itemHeight * i + baselineShift, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX_ITEMS.length;
                // Uses the same slice height as onDraw, so a touch lands on the entry drawn under
                // it.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Clamping keeps touches above or below the bar on the first or last entry. For
                // example, y = 600 with 20 px slices gives 30, which becomes 26, the "#" entry.
                index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
                // Sliding within one slice produces no redraw and no repeated callback.
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEX_ITEMS[index]);
                    }
                }
                // Returning true for down keeps the following moves and the lift coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing happens without a callback, so the listener hears only about entries,
                // not about the release.
                mCurrentIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
