package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. The watcher of the device's networks, with n's h as its
 * listener: a(h) sets the listener, b() starts, c() stops, d() releases, a() asks for a report.
 * There are no device networks to watch here, so it never reports and each step has nothing to do.
 */
class g {

    g(Context context) {
    }

    void a(h listener) {
    }

    void a() {
    }

    void b() {
    }

    void c() {
    }

    void d() {
    }
}
