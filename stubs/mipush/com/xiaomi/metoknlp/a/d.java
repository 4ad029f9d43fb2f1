package com.xiaomi.metoknlp.a;

import android.os.Build;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree devicediscover/n.java. Device facts: b() is the device value
 * that n records next to the model, here the Android release.
 */
public class d {

    public static String b() {
        return Build.VERSION.RELEASE;
    }
}
