/*
 * Pairs a notification's detail record with the list of its targets, read from the JSON keys
 * detail and target. It implements Serializable for Java serialization.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationDetailData implements Serializable {

    @JsonProperty("detail")
    private NotificationDetail detail;
    /**
     * Declared as List, so Jackson chooses the concrete list type. It is null when the target key
     * is absent.
     */
    @JsonProperty("target")
    private List<NoticeTarget> target;

    public NotificationDetail getDetail() {
        return detail;
    }

    public void setDetail(NotificationDetail detail) {
        this.detail = detail;
    }

    public List<NoticeTarget> getTarget() {
        return target;
    }

    public void setTarget(List<NoticeTarget> target) {
        this.target = target;
    }
}
