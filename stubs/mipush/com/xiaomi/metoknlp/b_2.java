package com.xiaomi.metoknlp;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree devicediscover/n.java. The module's settings: nothing starts
 * the module here and there is no real-IP service, so it reports not started and no base address.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 a() {
        return INSTANCE;
    }

    /**
     * Base address of the real-IP service: none here.
     */
    public String e() {
        return "";
    }

    /**
     * Whether the module has been started: never here.
     */
    public boolean f() {
        return false;
    }
}
