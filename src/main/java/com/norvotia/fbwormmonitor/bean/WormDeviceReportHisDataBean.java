/*
 * One row of device-reported history: record id, address, value text and creation time, all
 * read-only.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * 设备上报-历史数据
 */
public class WormDeviceReportHisDataBean {
    private Integer recordId;// 报表id
    private String deviceAddr;//设备地址
    private String value;//因子值
    private String createTime;//创建时间

    /**
     * Local selection state for this row; it starts false and is the only field with a setter.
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


    public String getCreateTime() {
        return createTime;
    }
    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
