/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import java.util.ArrayList;

/** An image: sent from a local path (uploaded on send), received as images kept on the server. */
public class TIMImageElem extends TIMElem {

    private String path;
    String uuid;
    long size;
    long width;
    long height;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Once on the server: the image in each size, all the one uploaded file. */
    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> list = new ArrayList<>();
        if (uuid != null) {
            for (TIMImageType type : TIMImageType.values()) {
                list.add(new TIMImage(type, uuid, size, width, height));
            }
        }
        return list;
    }
}
