/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** The kind of a message element. */
public enum TIMElemType {
    Text,
    Image,
    Sound,
    File,
    Location,
    Custom,
    UGC
}
