package com.otaliastudios.cameraview;

import android.graphics.PointF;

/**
 * Stand-in for the CameraView library (1.x API), which no registry here serves: what a CameraView
 * tells its listeners. Each callback does nothing unless overridden.
 */
public abstract class CameraListener {

    public void onCameraError(CameraException exception) {
    }

    /**
     * The picture as JPEG bytes.
     */
    public void onPictureTaken(byte[] jpeg) {
    }

    public void onFocusStart(PointF point) {
    }

    public void onFocusEnd(boolean successful, PointF point) {
    }
}
