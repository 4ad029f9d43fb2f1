package com.xiaomi.metoknlp.devicediscover;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. The listener n gives the watcher g; a() and b() are the
 * values it last heard, which n records. g never reports here, so both are 0.
 */
class h {

    h(n manager) {
    }

    int a() {
        return 0;
    }

    int b() {
        return 0;
    }
}
