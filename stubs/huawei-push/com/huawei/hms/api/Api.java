package com.huawei.hms.api;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: an API a HuaweiApiClient is built
 * with, such as HuaweiPush.PUSH_API.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
