/*
 * Stores one sub-cell of a table, keeping the displayed text apart from the numeric value, plus a
 * flag telling whether that value is valid. It is Serializable, so it can be passed in a Bundle or
 * an Intent extra.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

/**
 * @Description: 表格中储存小表格对象的数据类
 */
public class CellChildBean implements Serializable {
    //小表格中储存的文字
    private String stringValue;
    //小表格中是否是有效值
    private boolean hasValue;
    //储存小表格中值
    private double doubleValue = 0.00;

    public CellChildBean() {
    }

    /**
     * Sets all three fields at once; hasValue lets a real 0.0 be told apart from the default
     * value.
     */
    public CellChildBean(String stringValue, boolean hasValue, double doubleValue) {
        this.stringValue = stringValue;
        this.hasValue = hasValue;
        this.doubleValue = doubleValue;

    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public void setHasValue(boolean hasValue) {
        this.hasValue = hasValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }
}
