/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

/** The user config with the message options; takes over what the wrapped config holds. */
public class TIMUserConfigMsgExt extends TIMUserConfig {

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener listener) {
        messageRevokedListener = listener;
        return this;
    }

    /** Whether received messages are marked read as they arrive (true by default). */
    public TIMUserConfigMsgExt enableAutoReport(boolean enable) {
        autoReportRead = enable;
        return this;
    }

    /**
     * The stand-in keeps no message store on the device: every history read goes to the server,
     * which keeps each user's read and cleared marks. Nothing to switch.
     */
    public TIMUserConfigMsgExt enableStorage(boolean enable) {
        return this;
    }

    /** The server always keeps the user's recent conversations. Nothing to switch. */
    public TIMUserConfigMsgExt enableRecentContact(boolean enable) {
        return this;
    }

    /** No call of the app reads receipts. Nothing to switch. */
    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        return this;
    }
}
