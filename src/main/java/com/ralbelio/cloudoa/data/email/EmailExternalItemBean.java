/*
 * Describes one node of a recipient directory tree read from JSON, nesting further nodes of the
 * same type in children so a whole tree deserializes recursively from one root. Only getters
 * exist, so values come from the annotated fields during deserialization.
 */
package com.ralbelio.cloudoa.data.email;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 邮件对外，收件人目录，（树形结构）
 */

public class EmailExternalItemBean implements Serializable{
    /**
     * Stays null when the JSON omits the key, so a walk over the tree has to check for null as
     * well as for an empty list.
     */
    @JsonProperty("children")
    private List<EmailExternalItemBean> children;

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("glevel")
    private int glevel;

    @JsonProperty("contactsMail")
    private String contactsMail;

    @JsonProperty("pid")
    private String pid;

    public List<EmailExternalItemBean> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGlevel() {
        return glevel;
    }

    public String getContactsMail() {
        return contactsMail;
    }

    public String getPid() {
        return pid;
    }
}
