package me.panavtec.drawableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DrawableView library's BlankPadView, which no registry here serves: a pad to
 * write on with a finger, with "clear" and "save" buttons. Save writes the strokes (black on
 * transparent) as a PNG file in the app's files folder and tells the listener its path, or that
 * saving failed.
 */
public class BlankPadView extends LinearLayout {
    private final PadSurface mSurface;
    private IDrawOverListener mListener;

    public BlankPadView(Context context) {
        this(context, null);
    }

    public BlankPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mSurface = new PadSurface(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        Button clear = new Button(context);
        clear.setText(R.string.stubsui_pad_clear);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurface.clear();
            }
        });
        buttons.addView(clear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button save = new Button(context);
        save.setText(R.string.stubsui_pad_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(IDrawOverListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    private void save() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mSurface.getWidth()), Math.max(1, mSurface.getHeight()),
                Bitmap.Config.ARGB_8888);
        mSurface.drawStrokes(new Canvas(bitmap));
        File folder = new File(getContext().getFilesDir(), "writepad");
        File file = new File(folder, "pad_" + System.currentTimeMillis() + ".png");
        boolean written;
        FileOutputStream out = null;
        try {
            folder.mkdirs();
            out = new FileOutputStream(file);
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            written = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                }
            }
            bitmap.recycle();
        }
        if (mListener != null) {
            if (written) {
                mListener.drawSucess(file.getAbsolutePath());
            } else {
                mListener.saveFail();
            }
        }
    }

    /** Told the path of the saved drawing, or that saving failed. */
    public interface IDrawOverListener {
        void drawSucess(String filePath);

        void saveFail();
    }

    /** The area the strokes are drawn on. */
    private static final class PadSurface extends View {
        private final List<Path> mStrokes = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path mCurrent;

        PadSurface(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        void clear() {
            mStrokes.clear();
            mCurrent = null;
            invalidate();
        }

        void drawStrokes(Canvas canvas) {
            for (Path stroke : mStrokes) {
                canvas.drawPath(stroke, mPaint);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawStrokes(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrent = new Path();
                    mCurrent.moveTo(event.getX(), event.getY());
                    mStrokes.add(mCurrent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrent != null) {
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            mCurrent.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                        }
                        mCurrent.lineTo(event.getX(), event.getY());
                    }
                    break;
                default:
                    mCurrent = null;
                    break;
            }
            invalidate();
            return true;
        }
    }
}
