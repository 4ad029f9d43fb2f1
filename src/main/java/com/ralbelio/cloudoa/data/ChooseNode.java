package com.ralbelio.cloudoa.data;

/**
 * A node of the meeting person tree. id, pId and name are marked for the tree adapter, and bean
 * holds the node's type ("DEPT" for a department, "USER" for a person) when it is known.
 */
public class ChooseNode {

    @TreeNodeId
    private String id;
    @TreeNodePid
    private String pId;
    @TreeNodeLabel
    private String name;
    public Object bean;
    private boolean checked;

    public ChooseNode(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public ChooseNode(String id, String pId, String name, Object bean) {
        this(id, pId, name);
        this.bean = bean;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
