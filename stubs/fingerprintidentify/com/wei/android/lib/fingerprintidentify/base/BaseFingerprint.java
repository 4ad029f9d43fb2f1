package com.wei.android.lib.fingerprintidentify.base;

/**
 * Stand-in for the fingerprintidentify library, which no registry here serves: the listeners of
 * an identification.
 */
public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {

        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface FingerprintIdentifyExceptionListener {

        void onCatchException(Throwable exception);
    }
}
