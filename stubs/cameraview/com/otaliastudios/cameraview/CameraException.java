package com.otaliastudios.cameraview;

/**
 * Stand-in for the CameraView library (1.x API), which no registry here serves: an error of the
 * camera, handed to CameraListener.onCameraError.
 */
public class CameraException extends RuntimeException {

    CameraException(String message) {
        super(message);
    }
}
