/*
 * Holds one historical record of an irrigation factor, readable through getters only, with a
 * selection flag as the single settable field.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

public class IrrigateFactorHisDataBean implements Serializable {

    public Integer getId() {
        return id;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getFactorId() {
        return factorId;
    }

    public String getFactorName() {
        return factorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * getRecordTimeStamp reads createTimeStamp, and getRegularText below returns valueText, the
     * display text of the value, not a field named regularText.
     */
    public long getRecordTimeStamp() {
        return createTimeStamp;
    }

    public String getValue() {
        return value;
    }

    public int getElectricQuantity() {
        return electricQuantity;
    }

    public int getSignal() {
        return signal;
    }

    public Integer getAlarming() {
        return alarming;
    }

    /**
     * 对应界面的因子显示
     */
    public String getRegularText() {

        return valueText;
    }

    private Integer id;
    private String deviceAddr;
    private String factorId;
    private String factorName;
    private String createTime;
    private long createTimeStamp;
    private String value;
    private String valueText;

    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    private boolean isSelected = false; //是否选中
    /**
     * electricQuantity and signal are primitive ints that read 0 when absent, while alarming is an
     * Integer and can be null.
     */
    private int electricQuantity;
    private int signal;
    private Integer alarming;
}
