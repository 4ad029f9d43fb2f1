/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** What {@link TIMManager#init} is given: the app id, and where the SDK's log lines go. */
public class TIMSdkConfig {

    final int sdkAppId;
    TIMLogLevel logLevel = TIMLogLevel.INFO;
    boolean logPrint = true;
    TIMLogListener logListener;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** Whether the SDK also writes its log lines to logcat itself. */
    public TIMSdkConfig enableLogPrint(boolean logPrint) {
        this.logPrint = logPrint;
        return this;
    }

    /** The stand-in has no crash reporter, so there is nothing to switch. */
    public TIMSdkConfig enableCrashReport(boolean crashReport) {
        return this;
    }

    public TIMSdkConfig setLogListener(TIMLogListener logListener) {
        this.logListener = logListener;
        return this;
    }
}
