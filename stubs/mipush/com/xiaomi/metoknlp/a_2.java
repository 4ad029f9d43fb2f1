package com.xiaomi.metoknlp;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree devicediscover/n.java. The context that n reports its result
 * to.
 */
public interface a_2 {

    void a(String result);
}
