package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: receives the result of a
 * PendingResult.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
