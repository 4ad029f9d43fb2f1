/*
 * Provides a signature pad built as a vertical layout: an inner drawing view fills the space above
 * a clear button at the end. Touch strokes are collected into one Path that is drawn both on
 * screen and, in getResult, onto a bitmap of the pad's current size. That bitmap is written to the
 * cache folder. The clear button resets the path and the empty flag, so after clearing getResult
 * reports "0" again until something new is drawn.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: a drawing area for strokes with a clear button under it. getResult saves what was
 * written as a PNG with a transparent background.
 */
public class CustomWritingPadView extends LinearLayout {

    /**
     * Owns the strokes, and its emptiness decides what getResult returns.
     */
    private final PadView mPadView;
    private final ImageView iv_clear;

    public CustomWritingPadView(Context context) {
        this(context, null);
    }

    public CustomWritingPadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPadView = new PadView(context);
        // Height 0 with weight 1 gives the pad all the vertical space the clear button leaves.
        addView(mPadView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        iv_clear = new ImageView(context);
        iv_clear.setImageResource(android.R.drawable.ic_menu_delete);
        iv_clear.setContentDescription(context.getString(R.string.widget_clear_pad));
        LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearParams.gravity = Gravity.END;
        addView(iv_clear, clearParams);
        // Clearing only resets the pad. Files already written by getResult are left in the cache
        // folder.
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPadView.clear();
            }
        });
    }

    public View getIv_clear() {
        return iv_clear;
    }

    /**
     * The path of the saved PNG (in the app's cache folder), "0" when nothing is written yet, or ""
     * when the file could not be written.
     */
    public String getResult() {
        // Empty means no move or lift has happened since creation or the last clear, so a bare
        // touch-down still counts as empty.
        if (mPadView.isEmpty()) {
            return "0";
        }
        // The bitmap matches the pad's laid-out size and starts fully transparent, so only the
        // strokes end up in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(mPadView.getWidth(), mPadView.getHeight(), Bitmap.Config.ARGB_8888);
        mPadView.drawStrokes(new Canvas(bitmap));
        // The millisecond time in the name gives each call its own file, so an earlier signature
        // is not overwritten by the next save.
        File file = new File(getContext().getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            // The finally block runs after the return value has been chosen, so the bitmap memory
            // is released and the stream closed on success and on failure alike.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Draws strokes with a round-capped, round-joined black pen 3dp wide. It keeps every stroke in
     * one Path until clear.
     */
    private static final class PadView extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by a move or a lift and reset only by clear.
         */
        private boolean mEmpty = true;
        /**
         * The previous touch point, used as the control point of the next curve segment.
         */
        private float mLastX;
        private float mLastY;

        PadView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        }

        boolean isEmpty() {
            return mEmpty;
        }

        void clear() {
            mPath.reset();
            mEmpty = true;
            invalidate();
        }

        void drawStrokes(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawStrokes(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent from taking the drag as a scroll once a stroke has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each segment is a quadratic curve that bends around the previous point and
                    // ends halfway to the new one, which smooths the line. For example, last point
                    // (10,10) and new point (20,30) give a curve with control (10,10) ending at
                    // (15,20).
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mEmpty = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // The straight line closes the gap from the last midpoint to the lift point. A
                    // tap with no movement becomes a zero-length line, which the round cap draws
                    // as a dot.
                    mPath.lineTo(x, y);
                    mEmpty = false;
                    break;
                default:
                    // Other actions, such as extra pointers, add nothing to the path and skip the
                    // bookkeeping below.
                    return super.onTouchEvent(event);
            }
            // Stored after every handled action, including down, so the first move curves from the
            // touch-down point.
            mLastX = x;
            mLastY = y;
            invalidate();
            return true;
        }
    }
}
