/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;

/** A short video with its cover: sent from local files (uploaded on send), received from the server. */
public class TIMUGCElem extends TIMElem {

    TIMUGCVideo video;
    TIMUGCCover cover;
    String videoPath;
    String coverPath;

    public TIMUGCElem() {
        super(TIMElemType.UGC);
    }

    public void setVideo(TIMUGCVideo video) {
        this.video = video;
    }

    public TIMUGCVideo getVideo() {
        return video;
    }

    public void setCover(TIMUGCCover cover) {
        this.cover = cover;
    }

    public TIMUGCCover getCover() {
        return cover;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
