package com.huawei.android.hms.agent.common.handler;

/**
 * Stand-in for Huawei's HMSAgent (source that Huawei generates into apps; not available here):
 * the answer to HMSAgent.connect, 0 when connected.
 */
public interface ConnectHandler {

    void onConnect(int rst);
}
