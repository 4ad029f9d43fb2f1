package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. n's handler: a discovery result (a map) goes to n.
 */
class b extends Handler {

    private final n manager;

    b(n manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof HashMap) {
            n.access$5100(manager, (HashMap) msg.obj);
        }
    }
}
