/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.ImClient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in's JSON form of a {@link TIMUGCElem} (not an SDK class); see ImClient. */
public final class UGCCodec {

    private UGCCodec() {
    }

    /** Uploads the video and cover files not yet on the server, then gives the element's JSON. */
    public static Map<String, Object> toJson(TIMUGCElem e) throws ImClient.Failure {
        if (e.video == null) e.video = new TIMUGCVideo();
        if (e.cover == null) e.cover = new TIMUGCCover();
        if (e.video.uuid == null) {
            e.video.size = new File(e.videoPath == null ? "" : e.videoPath).length();
            e.video.uuid = ImClient.upload(e.videoPath);
        }
        if (e.cover.uuid == null && e.coverPath != null && new File(e.coverPath).exists()) {
            e.cover.uuid = ImClient.upload(e.coverPath);
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("type", "UGC");
        j.put("video", ImClient.body("uuid", e.video.uuid, "type", e.video.type, "duration", e.video.duration,
                "size", e.video.size));
        j.put("cover", ImClient.body("uuid", e.cover.uuid, "type", e.cover.type, "width", e.cover.width,
                "height", e.cover.height));
        return j;
    }

    public static TIMUGCElem fromJson(Map<?, ?> j) {
        TIMUGCElem e = new TIMUGCElem();
        Object v = j.get("video");
        e.video = new TIMUGCVideo();
        e.video.uuid = ImClient.str(v, "uuid");
        e.video.type = ImClient.str(v, "type");
        e.video.duration = ImClient.num(v, "duration");
        e.video.size = ImClient.num(v, "size");
        Object c = j.get("cover");
        e.cover = new TIMUGCCover();
        e.cover.uuid = ImClient.str(c, "uuid");
        e.cover.type = ImClient.str(c, "type");
        e.cover.width = ImClient.num(c, "width");
        e.cover.height = ImClient.num(c, "height");
        return e;
    }
}
