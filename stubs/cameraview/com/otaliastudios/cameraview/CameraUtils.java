package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CameraView library (1.x API), which no registry here serves: decodes a picture
 * from CameraListener.onPictureTaken and hands the bitmap to the callback on the main thread.
 */
public class CameraUtils {

    public interface BitmapCallback {

        void onBitmapReady(Bitmap bitmap);
    }

    public static void decodeBitmap(byte[] source, final BitmapCallback callback) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
