package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CameraView library (1.x API), which no registry here serves. There is no
 * device camera here: the view shows a plain black surface, and capturePicture, while started,
 * hands the listeners a JPEG of that surface at the view's size (onPictureTaken, on the main
 * thread). Capturing while stopped answers onCameraError.
 */
public class CameraView extends FrameLayout {

    private static final int SURFACE_COLOR = Color.BLACK;

    private final List<CameraListener> listeners = new ArrayList<CameraListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(SURFACE_COLOR);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void capturePicture() {
        if (!started) {
            final CameraException error = new CameraException("Camera is not started");
            for (final CameraListener listener : new ArrayList<CameraListener>(listeners)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCameraError(error);
                    }
                });
            }
            return;
        }
        final byte[] jpeg = surfaceJpeg();
        for (final CameraListener listener : new ArrayList<CameraListener>(listeners)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureTaken(jpeg);
                }
            });
        }
    }

    /**
     * The surface as a JPEG; before the view is laid out, at the screen's size.
     */
    private byte[] surfaceJpeg() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(SURFACE_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }
}
