/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;

/**
 * The logged-in user's listeners. The ext configs (e.g. TIMUserConfigMsgExt) wrap a config and
 * carry over what it holds.
 */
public class TIMUserConfig {

    protected TIMConnListener connectionListener;
    protected TIMRefreshListener refreshListener;
    protected TIMUserStatusListener userStatusListener;
    protected TIMMessageRevokedListener messageRevokedListener;
    protected TIMFriendshipProxyListener friendshipProxyListener;
    protected TIMGroupAssistantListener groupAssistantListener;
    /** Mark received messages read at once. */
    protected boolean autoReportRead = true;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig config) {
        connectionListener = config.connectionListener;
        refreshListener = config.refreshListener;
        userStatusListener = config.userStatusListener;
        messageRevokedListener = config.messageRevokedListener;
        friendshipProxyListener = config.friendshipProxyListener;
        groupAssistantListener = config.groupAssistantListener;
        autoReportRead = config.autoReportRead;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }
}
