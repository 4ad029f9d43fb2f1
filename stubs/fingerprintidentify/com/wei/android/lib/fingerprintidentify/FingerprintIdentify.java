package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Stand-in for the fingerprintidentify library, which no registry here serves. There is no
 * fingerprint hardware here: no hardware, no enrolled fingerprint, so identification is not
 * available, and startIdentify answers onFailed(false) at once (a failure, not a locked device).
 */
public class FingerprintIdentify {

    public FingerprintIdentify(Context context) {
        this(context, null);
    }

    /**
     * No hardware is probed here, so nothing can throw for the exception listener to catch.
     */
    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
    }

    public boolean isHardwareEnable() {
        return false;
    }

    public boolean isRegisteredFingerprint() {
        return false;
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        listener.onFailed(false);
    }

    /**
     * No identification ever runs here, so there is nothing to cancel.
     */
    public void cancelIdentify() {
    }
}
