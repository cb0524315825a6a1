/*
 * Carries one factor of an irrigation control item as a serializable value object: its identity
 * and device placement, display settings, scaling and limit values, alarm switches and
 * notification flags, and the texts for offline, battery and over-limit alarms. Getters return
 * fields and setters store arguments unchanged; nothing is validated or derived. The int-typed
 * alarm and notification fields are exposed through Integer accessors, so reads autobox and writes
 * unbox. An attached FactorItemBean is written along with this object when it is serialized, which
 * requires that type to be serializable whenever the field is non-null.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

/**
 * 因子实体类
 * 灌溉控制项里的
 */
public class IrrigationFactorBean implements Serializable {
    /**
     * Pinned at 1; changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String factorId;
    /**
     * The Integer fields among these (factorNo, factorType, nodeType, enabled, digits) start as
     * null, so callers unboxing them must handle an unset value.
     */
    private Integer factorNo;
    private Integer factorType;
    private String deviceAddr;
    private Integer nodeType;
    private String factorName;
    private Integer enabled;
    private String unit;
    private Integer digits;
    /**
     * The floats from here through lowerLimit default to 0.0, so an unset coefficient, offset or
     * limit reads the same as an explicit zero; no check keeps lowerLimit below upperLimit.
     */
    private float coefficient;
    private float offset;
    private float upperLimit;
    private float lowerLimit;

    /**
     * Stored as primitive int but read and written through Integer accessors below; an unset value
     * reads as 0, not null.
     */
    private int electricLowerlimit;
    private int smsEnabled;
    private int emailEnabled;

    private String createTime;

    /**
     * Each switch is a plain int with no range check and defaults to 0; its message text is kept
     * separately in the matching content field below.
     */
    private int offlineAlarmingSwitch;
    private int electricLimitSwitch;
    private int excessAlarmingSwitch;

    /**
     * Null until setFactorItemBean is called; the setter keeps the given reference, not a copy.
     */
    private FactorItemBean factorItemBean;

    //离线告警内容
    private String offlineAlarmingAlarmContent;
    //电量告警内容
    private String electricLimitAlarmContent;
    //溢出告警内容
    private String excessAlarmingAlarmContent;


    public FactorItemBean getFactorItemBean() {
        return factorItemBean;
    }

    public void setFactorItemBean(FactorItemBean factorItemBean) {
        this.factorItemBean = factorItemBean;
    }

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public Integer getFactorNo() {
        return factorNo;
    }

    public void setFactorNo(Integer factorNo) {
        this.factorNo = factorNo;
    }

    public Integer getFactorType() {
        return factorType;
    }

    public void setFactorType(Integer factorType) {
        this.factorType = factorType;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        this.nodeType = nodeType;
    }

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getDigits() {
        return digits;
    }

    public void setDigits(Integer digits) {
        this.digits = digits;
    }

    public float getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(float coefficient) {
        this.coefficient = coefficient;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(float upperLimit) {
        this.upperLimit = upperLimit;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    /**
     * Autoboxes the int field, so this never returns null, unlike the Integer-backed getters
     * above.
     */
    public Integer getElectricLowerlimit() {
        return electricLowerlimit;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException; the other Integer setters
     * for int fields below behave the same way.
     */
    public void setElectricLowerlimit(Integer electricLowerlimit) {
        this.electricLowerlimit = electricLowerlimit;
    }

    public Integer getSmsEnabled() {
        return smsEnabled;
    }

    public void setSmsEnabled(Integer smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public Integer getEmailEnabled() {
        return emailEnabled;
    }

    public void setEmailEnabled(Integer emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public Integer getOfflineAlarmingSwitch() {
        return offlineAlarmingSwitch;
    }

    public void setOfflineAlarmingSwitch(Integer offlineAlarmingSwitch) {
        this.offlineAlarmingSwitch = offlineAlarmingSwitch;
    }

    public String getOfflineAlarmingAlarmContent() {
        return offlineAlarmingAlarmContent;
    }

    public void setOfflineAlarmingAlarmContent(String offlineAlarmingAlarmContent) {
        this.offlineAlarmingAlarmContent = offlineAlarmingAlarmContent;
    }

    public Integer getElectricLimitSwitch() {
        return electricLimitSwitch;
    }

    public void setElectricLimitSwitch(Integer electricLimitSwitch) {
        this.electricLimitSwitch = electricLimitSwitch;
    }

    public Integer getExcessAlarmingSwitch() {
        return excessAlarmingSwitch;
    }

    public void setExcessAlarmingSwitch(Integer excessAlarmingSwitch) {
        this.excessAlarmingSwitch = excessAlarmingSwitch;
    }

    public String getElectricLimitAlarmContent() {
        return electricLimitAlarmContent;
    }

    public void setElectricLimitAlarmContent(String electricLimitAlarmContent) {
        this.electricLimitAlarmContent = electricLimitAlarmContent;
    }

    public String getExcessAlarmingAlarmContent() {
        return excessAlarmingAlarmContent;
    }

    public void setExcessAlarmingAlarmContent(String excessAlarmingAlarmContent) {
        this.excessAlarmingAlarmContent = excessAlarmingAlarmContent;
    }

    /**
     * The creation time stays as text; no parsing or format check happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


}
