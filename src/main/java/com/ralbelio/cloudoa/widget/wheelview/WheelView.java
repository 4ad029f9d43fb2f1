/*
 * Draws a text wheel whose whole scroll state is one number, totalScrollY, counted in pixels from
 * initPosition. Drawing, selection and settling all find the item by dividing it by
 * itemHeightOuter, a fifth of the view's height. Dragging changes it on the main thread. Fling
 * inertia and settling run as fixed-delay tasks on one shared background thread, and each new task
 * started here first cancels the one in mFuture. Those tasks never touch the view directly; they
 * send messages to a main-looper handler, and a settle ends with a selection message that posts
 * the selected-item runnable if a listener is set.
 */
package com.ralbelio.cloudoa.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.cloudoa.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Picker wheel of text items, the selected one in the middle between two lines. It scrolls by drag
 * and fling (InertiaTimerTask) and always comes to rest on an item; then the listener hears of the
 * item if it is not the one last reported (OnItemSelectedRunnable). A looping wheel continues past
 * its ends, another one stops at them.
 * <p>
 * totalScrollY is the scroll in pixels from initPosition, the item selected by setItems; the
 * selected item is the one nearest to it.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    /**
     * Message codes handled by handler. They are package-visible, so helper classes in this
     * package can send them.
     */
    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SMOOTH_SCROLL = 2000;
    static final int MSG_ITEM_SELECTED = 3000;

    /**
     * Rows in view. It sets the item height in onSizeChanged and the default height in onMeasure.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final long FLING_PERIOD_MS = 5;
    private static final long SMOOTH_PERIOD_MS = 10;

    /**
     * One daemon thread shared by every wheel. As a daemon it does not keep the process alive, and
     * a task running on it delays the tasks of other wheels.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WheelView");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs on the main looper, so invalidate and listener calls happen on the UI thread whatever
     * thread sends the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SMOOTH_SCROLL:
                    smoothScroll();
                    break;
                case MSG_ITEM_SELECTED:
                    if (onItemSelectedListener != null) {
                        post(selectedRunnable);
                    }
                    break;
            }
        }
    };

    List<String> items;
    int initPosition;
    boolean isLoop = true;
    float itemHeightOuter;
    /**
     * volatile so values written by the background tasks are seen by onDraw and touch handling on
     * the main thread.
     */
    volatile int totalScrollY;
    OnItemSelectedListener onItemSelectedListener;

    private final OnItemSelectedRunnable selectedRunnable = new OnItemSelectedRunnable(this);
    private final GestureDetector gestureDetector;
    /**
     * The running fling or settle task. It is volatile because the settle task clears it from the
     * background thread through cancelFuture.
     */
    private volatile ScheduledFuture<?> mFuture;
    /**
     * Raw screen y of the previous touch event. Raw coordinates keep drag deltas steady even if
     * the view itself moves.
     */
    private float lastY;

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text is 16sp, and the middle item is drawn 10% larger.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(ContextCompat.getColor(context, R.color.gray01));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.black));
        linePaint.setColor(ContextCompat.getColor(context, R.color.common_divider_color));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                // A fling replaces any running task with inertia at the fling's vertical velocity,
                // stepping every 5 ms.
                mFuture = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        FLING_PERIOD_MS, FLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                // Returning true makes the detector report the UP event as handled, and
                // onTouchEvent uses that to skip its own settle.
                return true;
            }
        });
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        // The loop flag changes which indices onDraw shows, so the view is redrawn.
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Shows items with the one at index selected, stopping any scroll. This is not reported to the
     * listener; it becomes the position later selections are compared with.
     */
    public void setItems(List<String> items, int index) {
        cancelFuture();
        this.items = items;
        this.initPosition = index;
        // The scroll restarts at zero, so the middle item is index itself.
        this.totalScrollY = 0;
        selectedRunnable.oldIndex = index;
        invalidate();
    }

    /** Position of the item nearest the middle, or -1 without items. */
    public int getSelectedPosition() {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        // Rounds to the nearest item. With 80 px items, a scroll of -130 gives round(-1.625) = -2,
        // so initPosition 5 selects 3. Before layout the item height is 0 and the scroll is
        // ignored.
        int change = itemHeightOuter > 0 ? Math.round(totalScrollY / itemHeightOuter) : 0;
        int position = initPosition + change;
        int size = items.size();
        if (isLoop) {
            // A double modulo keeps negative positions in range: position -1 of 7 items gives ((-1
            // % 7) + 7) % 7 = 6.
            return ((position % size) + size) % size;
        }
        // A non-looping wheel clamps to its first or last item.
        return Math.max(0, Math.min(size - 1, position));
    }

    public String getSelectedItem() {
        return items.get(getSelectedPosition());
    }

    /** Stops the running fling or settling. */
    void cancelFuture() {
        ScheduledFuture<?> future = mFuture;
        if (future != null) {
            // cancel(false) lets a run already in progress finish but stops later runs.
            future.cancel(false);
            mFuture = null;
        }
    }

    /** Scrolls to the nearest item, then reports the selection. */
    private void smoothScroll() {
        cancelFuture();
        // Before layout there is no item height to align to, so the selection is reported at once.
        if (itemHeightOuter <= 0) {
            handler.sendEmptyMessage(MSG_ITEM_SELECTED);
            return;
        }
        // The target is the scroll of the nearest item in whole pixels. With 80 px items and
        // scroll 130, round(1.625) = 2 gives 160.
        final int target = Math.round(Math.round(totalScrollY / itemHeightOuter) * itemHeightOuter);
        if (target == totalScrollY) {
            handler.sendEmptyMessage(MSG_ITEM_SELECTED);
            return;
        }
        mFuture = EXECUTOR.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                int remaining = target - totalScrollY;
                // The task arrives exactly because its whole-pixel steps never overshoot: a
                // truncated tenth is never larger than the distance left.
                if (remaining == 0) {
                    // The task cancels itself before asking the main thread to redraw and report.
                    cancelFuture();
                    handler.sendEmptyMessage(MSG_INVALIDATE);
                    handler.sendEmptyMessage(MSG_ITEM_SELECTED);
                    return;
                }
                // Each step moves a tenth of the distance left and at least one pixel, so the
                // motion slows near the target. With 30 px left it moves 3; with 9 left, 0.9
                // truncates to 0 and becomes 1.
                int step = (int) (remaining * 0.1f);
                if (step == 0) {
                    step = remaining > 0 ? 1 : -1;
                }
                totalScrollY += step;
                handler.sendEmptyMessage(MSG_INVALIDATE);
            }
        }, SMOOTH_PERIOD_MS, SMOOTH_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp per visible item, 200dp in all, within what the parent allows.
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40 * VISIBLE_ITEMS, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every scroll calculation divides by this, so it must be set before any scroll has
        // effect.
        itemHeightOuter = h / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty() || itemHeightOuter <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // The two lines bound the middle item's band, one item tall, around the centre.
        canvas.drawLine(0, centerY - itemHeightOuter / 2, getWidth(), centerY - itemHeightOuter / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeightOuter / 2, getWidth(), centerY + itemHeightOuter / 2, linePaint);

        int scroll = totalScrollY;
        // (int) truncates toward zero, so the offset keeps the scroll's sign. With 80 px items,
        // scroll 130 gives change 1 and offset 50, and scroll -130 gives change -1 and offset -50.
        int change = (int) (scroll / itemHeightOuter);
        float offset = scroll - change * itemHeightOuter;
        int size = items.size();
        // Rows -3 to 3 are drawn, one beyond the visible five on each side, so rows sliding in at
        // the edges appear.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            // Row i sits i item heights from the centre, shifted up by the scroll remainder.
            float y = centerY + i * itemHeightOuter - offset;
            // Only the row within half an item of the centre uses the larger dark paint.
            Paint paint = Math.abs(y - centerY) < itemHeightOuter / 2 ? centerPaint : outerPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // drawText takes a baseline, so subtracting half of ascent plus descent centres the
            // glyphs on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // The detector sees every event first so it can recognise a fling on ACTION_UP. Its result
        // then decides whether UP settles here.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                // Keeps scrolling parents from taking over a vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which scrolls toward later items.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                int scroll = totalScrollY + (int) dy;
                if (!isLoop) {
                    // Clamps so the middle stays between the first and last item. With
                    // initPosition 2, 5 items and 80 px items, the range is -160 to 160.
                    int top = (int) (-initPosition * itemHeightOuter);
                    int bottom = (int) ((items.size() - 1 - initPosition) * itemHeightOuter);
                    scroll = Math.max(top, Math.min(bottom, scroll));
                }
                totalScrollY = scroll;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // A plain release aligns to the nearest item. After a fling, the inertia task
                    // takes over instead.
                    smoothScroll();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the background task so it no longer sends messages for a detached view.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
