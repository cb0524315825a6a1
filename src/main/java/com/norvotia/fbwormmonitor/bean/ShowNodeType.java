/*
 * Per-position display flags: for the item at nodePos, whether temperature and humidity are shown,
 * plus an int content id. All fields are primitives, so a new instance shows neither value and has
 * position and id 0.
 */
package com.norvotia.fbwormmonitor.bean;

public class ShowNodeType {

    //nodePos 为position的位置
    private int nodePos;

    //是否显示温度
    private boolean isShowTem;

    //是否显示湿度
    private boolean isShowHum;

    //内容Id
    private int nodeid;

    public int getNodePos() {
        return nodePos;
    }

    public void setNodePos(int nodePos) {
        this.nodePos = nodePos;
    }

    public boolean isShowTem() {
        return isShowTem;
    }

    public void setShowTem(boolean showTem) {
        isShowTem = showTem;
    }

    public boolean isShowHum() {
        return isShowHum;
    }

    public void setShowHum(boolean showHum) {
        isShowHum = showHum;
    }

    public int getNodeid() {
        return nodeid;
    }

    public void setNodeid(int nodeid) {
        this.nodeid = nodeid;
    }

}
