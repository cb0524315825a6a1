/*
 * Holds one factor of a device with its battery level, signal, value, status, mode, alarm and
 * valve states, plus a selection flag. Most getters replace a null or empty field with a default
 * and write that default back into the field, so the first read changes stored state and later
 * reads return the default. getStatus and getFactorModeText turn the stored status and mode
 * strings into a numeric code and a label.
 */
package com.norvotia.fbwormmonitor.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FactorItemBean implements Serializable {
    private boolean isSelected = false; //是否选中
    private String electricQuantity; //电池电量
    private String factorSignal; //信号值
    private String factorValue; //因子值(土壤因子值——包括土壤温度和土壤湿度等,其他物联设再单独判断)
    private String alarming; //定时调节的开关状态（自动定时模式：阀门状态）
    private String alarmingValue; //报警状态值
    private String factorType; //因子类型（1传感器, 2水泵,3变频器, 4电磁阀）
    private String factorNo; //因子编号
    private String factorId; //因子ID
    private String factorName; //因子名
    private String factorStatus; //因子状态（离线offline,在线online,报警alarm）
    private String factorMode; //因子模式: 0: 无, 1: 手动, 2: 自动, 3: 定点, 4: 星期, 5: 平均
    private String valveStatus; //定时调节的阀门状态（自动定时模式：自动定时模式）

    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getElectricQuantity() {
        // TextUtils.isEmpty is true for null and for "", so both become "0".
        if (TextUtils.isEmpty(electricQuantity)) {
            electricQuantity = "0";
        }
        return electricQuantity;
    }

    public void setElectricQuantity(String electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    public String getFactorSignal() {
        return factorSignal;
    }

    public void setFactorSignal(String factorSignal) {
        this.factorSignal = factorSignal;
    }

    public String getFactorValue() {
        // An empty value is stored back as "", which turns a null field into an empty string so
        // callers can concatenate or compare without a null check.
        if (TextUtils.isEmpty(factorValue)) {
            factorValue = "";
        }
        return factorValue;
    }

    public void setFactorValue(String factorValue) {
        this.factorValue = factorValue;
    }

    public String getAlarming() {
        if (TextUtils.isEmpty(alarming)) {
            alarming = "0";
        }
        return alarming;
    }

    public void setAlarming(String alarming) {
        this.alarming = alarming;
    }

    public String getAlarmingValue() {
        return alarmingValue;
    }

    public void setAlarmingValue(String alarmingValue) {
        this.alarmingValue = alarmingValue;
    }

    public String getFactorType() {
        if (TextUtils.isEmpty(factorType)) {

            factorType = "0"; //防止为空
        }
        return factorType;
    }

    public void setFactorType(String factorType) {
        this.factorType = factorType;
    }

    public String getFactorNo() {
        return factorNo;
    }

    public void setFactorNo(String factorNo) {
        this.factorNo = factorNo;
    }

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public String getFactorStatus() {
        if (TextUtils.isEmpty(factorStatus)) {
            factorStatus = "offline";
        }
        return factorStatus;
    }

    public void setFactorStatus(String factorStatus) {
        this.factorStatus = factorStatus;
    }

    /**
     * Reads factorStatus directly, not through getFactorStatus, so a null status falls through to
     * 0 like offline; any string other than the three known ones also yields 0. For example
     * "alarm" gives 2. The status field is overwritten on every call and only serves as its return
     * value.
     */
    public int getStatus() {
        status = 0;
        if ("offline".equals(factorStatus)) { //离线
            status = 0;
        } else if ("online".equals(factorStatus)) { //在线
            status = 1;
        } else if ("alarm".equals(factorStatus)) { //报警
            status = 2;
        }
        return status;
    }

    private int status; //因子状态（离线0,在线1,报警2）

    public String getFactorMode() {
        if (TextUtils.isEmpty(factorMode)) {

            factorMode = "0";
        }
        return factorMode;
    }

    /**
     * Defaults the mode to "0" first, which also keeps the equals calls below from hitting null.
     * Codes 0 to 5 map to their labels; "3" gives 定点, while an unknown code such as "7" gives an
     * empty string.
     */
    public String getFactorModeText() {
        if (TextUtils.isEmpty(factorMode)) {

            factorMode = "0";
        }
        return
                (factorMode.equals("0") ? "无" : (factorMode.equals("1") ? "手动" : (factorMode.equals("2") ? "自动" :
                        (factorMode.equals("3") ? "定点" : (factorMode.equals("4") ? "星期" : (factorMode.equals("5") ? "平均" : ""))))));
    }

    public void setFactorMode(String factorMode) {
        this.factorMode = factorMode;
    }

    public String getValveStatus() {
        if (TextUtils.isEmpty(valveStatus)) {

            valveStatus = "0";
        }
        return valveStatus;
    }

    public void setValveStatus(String valveStatus) {
        this.valveStatus = valveStatus;
    }
}
