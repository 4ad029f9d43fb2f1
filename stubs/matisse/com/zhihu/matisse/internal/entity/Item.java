package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/**
 * Stand-in for the Matisse library, which no registry here serves: one picture of the device's
 * media store, as the picker lists it.
 */
public class Item {
    public final Uri uri;
    public final String path;
    public final String mimeType;
    public final long size;
    public final int width;
    public final int height;

    public Item(Uri uri, String path, String mimeType, long size, int width, int height) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
    }
}
