package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the zxingscanner library, which no registry here serves: a scanner screen with a
 * viewfinder. There is no camera here: the frames a camera would give are handed to
 * {@link #decodeFrame(Bitmap)}, which decodes them with zxing while the view is resumed and tells
 * the listener of each code found.
 */
public class ScannerView extends FrameLayout {
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final MultiFormatReader mReader = new MultiFormatReader();
    private OnScannerCompletionListener mListener;
    private boolean mResumed;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mMaskPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.GREEN);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        mListener = listener;
    }

    /** Starts taking frames. */
    public void onResume() {
        mResumed = true;
    }

    /** Stops taking frames. */
    public void onPause() {
        mResumed = false;
    }

    /**
     * Decodes one frame, as the camera would deliver it. Returns whether a code was found; the
     * listener hears of it. Frames that come while the view is paused are ignored.
     */
    public boolean decodeFrame(Bitmap frame) {
        if (!mResumed) {
            return false;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // a code in one flat colour (as a screen shows it) may only come out with one threshold for the frame
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException again) {
                return false;
            }
        } finally {
            mReader.reset();
        }
        if (mListener != null) {
            mListener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight()) * 3 / 4;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(0, 0, getWidth(), top, mMaskPaint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(0, top, left, top + side, mMaskPaint);
        canvas.drawRect(left + side, top, getWidth(), top + side, mMaskPaint);
        canvas.drawRect(left, top, left + side, top + side, mFramePaint);
    }
}
