package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * Stand-in for Huawei's HMSAgent (source that Huawei generates into apps; not available here):
 * the answer to HMSAgent.Push.getToken, rtnCode 0 when the token was got.
 */
public interface GetTokenHandler {

    void onResult(int rtnCode, TokenResult tokenResult);
}
