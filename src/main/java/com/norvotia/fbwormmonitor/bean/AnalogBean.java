package com.norvotia.fbwormmonitor.bean;

/**
 * A channel that can be chosen for a printed table: name is the channel's title, nodeName the
 * node it belongs to.
 */
public class AnalogBean {
    private String nodeName;
    private String name;
    private boolean select;
    private int nodeId;
    private int nodeAnalogNum;

    public AnalogBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public AnalogBean(String nodeName, String titleName, boolean select, int nodeId, int nodeAnalogNum) {
        this(titleName, select);
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.nodeAnalogNum = nodeAnalogNum;
    }

    public String getName() {
        return name;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
