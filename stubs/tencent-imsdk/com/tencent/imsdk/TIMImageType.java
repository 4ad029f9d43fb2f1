/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

/** The sizes an image comes in. The stub server keeps only the uploaded file, which stands for each size. */
public enum TIMImageType {
    Thumb,
    Large,
    Original
}
