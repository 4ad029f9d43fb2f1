/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMUserConfig;

/** The user config with the group listener; takes over what the wrapped config holds. */
public class TIMUserConfigGroupExt extends TIMUserConfig {

    public TIMUserConfigGroupExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigGroupExt setGroupAssistantListener(TIMGroupAssistantListener listener) {
        groupAssistantListener = listener;
        return this;
    }
}
