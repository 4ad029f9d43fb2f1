package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi's MiPush SDK, which no registry here serves: result codes of push commands.
 */
public class ErrorCode {

    public static final long SUCCESS = 0;
}
