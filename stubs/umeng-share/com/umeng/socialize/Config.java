package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK, which no registry here serves: its debug switch. When on,
 * {@link com.umeng.socialize.utils.Log} writes to the Android log.
 */
public class Config {

    public static boolean DEBUG = false;
}
