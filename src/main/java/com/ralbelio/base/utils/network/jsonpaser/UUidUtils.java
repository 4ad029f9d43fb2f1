package com.ralbelio.base.utils.network.jsonpaser;

import java.util.UUID;

/**
 * Ids for requests that the server wants marked uniquely (msgId).
 */
public final class UUidUtils {

    private UUidUtils() {
    }

    /** A random UUID as 32 hex digits. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
