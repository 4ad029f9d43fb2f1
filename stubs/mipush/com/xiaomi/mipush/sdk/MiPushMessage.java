package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi's MiPush SDK, which no registry here serves: a pushed message. The stand-in
 * push service has no server to send messages, so none is ever made here.
 */
public class MiPushMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "content={" + content + "}";
    }
}
