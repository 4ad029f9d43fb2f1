/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.ImClient;

import java.util.ArrayList;
import java.util.List;

/** The user's groups at hand: this call waits for the server on the calling thread. */
public class TIMGroupAssistant {

    private static final TIMGroupAssistant INSTANCE = new TIMGroupAssistant();

    private TIMGroupAssistant() {
    }

    public static TIMGroupAssistant getInstance() {
        return INSTANCE;
    }

    /** The given groups (null: all of the user's); unknown ids are left out, and all when the server fails. */
    public List<TIMGroupCacheInfo> getGroups(List<String> groupIds) {
        List<TIMGroupCacheInfo> out = new ArrayList<>();
        try {
            for (Object j : ImClient.list(ImClient.call("group/info", ImClient.body("groupIds", groupIds)))) {
                out.add(new TIMGroupCacheInfo(TIMGroupManagerExt.detail(j), TIMGroupManagerExt.selfInfo(j)));
            }
        } catch (ImClient.Failure f) {
            // nothing at hand
        }
        return out;
    }
}
