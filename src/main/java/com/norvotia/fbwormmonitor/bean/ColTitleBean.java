/*
 * Describes one table column titled by a node, with its display title, numeric id and
 * analog-quantity count; every value is fixed by the constructor because there are no setters.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * @Description: 表格列的标题
 */
public class ColTitleBean {
    private String nodeName;//节点名称
    private String titleName;//表格上方显示的标题名称
    private int nodeId;//节点id
    private int nodeAnalogNum;//模拟量数量

    public ColTitleBean(String nodeName, String titleName, int nodeId, int nodeAnalogNum) {
        this.nodeName = nodeName;
        this.titleName = titleName;
        this.nodeId = nodeId;
        this.nodeAnalogNum = nodeAnalogNum;

    }

    public String getNodeName() {
        return nodeName;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getNodeAnalogNum() {
        return nodeAnalogNum;
    }


}
