package com.ralbelio.cloudoa.adapter.treeview;

/**
 * One row of the flattened person tree. level is the depth (0 for roots), parendId the id of the
 * row above it ("" for roots), and mUserData the bean the row shows.
 */
public class ListElement {

    private String contentText;
    public int level;
    private String id;
    private String parendId;
    public boolean hasChildren;
    private boolean expanded;
    public boolean isSelected;
    public Object mUserData;

    public ListElement(String contentText, int level, String id, String parendId,
            boolean hasChildren, boolean isExpanded) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.expanded = isExpanded;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getParendId() {
        return parendId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
