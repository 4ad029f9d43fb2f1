package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. Looks for devices near this one and sends the handler
 * message {@code what} with the map of what it found. There are none to find here, so the map is
 * empty.
 */
class m {

    static void a(Context context, Handler handler, int what) {
        handler.sendMessage(handler.obtainMessage(what, new HashMap()));
    }
}
