/*
 * One row of operation history: record id, device address, value text, operating user's name and
 * id, creation time and source IP, all read-only and kept as received.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * 操作历史数据
 */
public class WormOperationHiaDataBean {
    private Integer recordId;// 报表id
    private String deviceAddr;//设备地址
    private String value;//因子值
    private String userName;
    private String userId;
    private String createTime;//创建时间
    private String ip;
    /**
     * Selection state for this row, starting false; setSelected is the only way the class changes
     * any field.
     */
    private boolean isSelected = false;

    public Integer getRecordId() {
        return recordId;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getValue() {
        return value;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
