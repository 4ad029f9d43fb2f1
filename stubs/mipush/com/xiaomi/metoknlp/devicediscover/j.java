package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. Reads the device's network names and ids: there is no
 * device network here, so each is unknown (null).
 */
class j {

    /**
     * The name of the network of the given kind (n asks 2 for Wi-Fi, 1 for mobile).
     */
    static String a(Context context, int kind) {
        return null;
    }

    /** The current network's name. */
    static String b(Context context) {
        return null;
    }

    /** The current network's id. */
    static String c(Context context) {
        return null;
    }

    /** The device's id for the record. */
    static String d(Context context) {
        return null;
    }
}
