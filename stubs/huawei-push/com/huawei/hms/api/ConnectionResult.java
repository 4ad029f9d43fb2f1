package com.huawei.hms.api;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: why a HuaweiApiClient could not
 * connect.
 */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
