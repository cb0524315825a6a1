/*
 * Plain data with private fields and accessors. The numeric fields are boxed, so they stay null
 * until set or filled from an answer. Setters take primitives and box them, while getters return
 * the wrappers, so a caller unboxing an unset value gets a NullPointerException. The nested class
 * holds one condition on another device's factor, plus a selection flag that is never sent or
 * parsed.
 */
package com.norvotia.fbwormmonitor.bean;

import java.util.List;

/**
 * A valve's automatic rule, sent back whole when saved: delays, action, the logic that joins the
 * conditions (rulesRelationship 1..3), the overall rule ("3".."7") with A and B, and the conditions
 * on other devices' factors (rule "1".."8").
 */
public class AutoModelConditionBean {
    /**
     * deviceAddr and factorId have setters only in this class: they are written before the rule is
     * sent.
     */
    private String deviceAddr;
    private String factorId;
    /**
     * Boxed so that a missing value stays null rather than reading as 0.
     */
    private Integer waitingTimeOpen;
    private Integer waitingTimeOff;
    private Integer action;
    private Integer rulesRelationship;
    private String rule;
    private Double parameterA;
    private Double parameterB;
    /**
     * The conditions that rulesRelationship joins. The same list object is returned by the getter,
     * not a copy.
     */
    private List<ListIrrigationControlRuleDTO> listIrrigationControlRule;

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public Integer getWaitingTimeOpen() {
        return waitingTimeOpen;
    }

    public void setWaitingTimeOpen(int waitingTimeOpen) {
        this.waitingTimeOpen = waitingTimeOpen;
    }

    public Integer getWaitingTimeOff() {
        return waitingTimeOff;
    }

    public void setWaitingTimeOff(int waitingTimeOff) {
        this.waitingTimeOff = waitingTimeOff;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Integer getRulesRelationship() {
        return rulesRelationship;
    }

    public void setRulesRelationship(int rulesRelationship) {
        this.rulesRelationship = rulesRelationship;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public Double getParameterA() {
        return parameterA;
    }

    public void setParameterA(double parameterA) {
        this.parameterA = parameterA;
    }

    public Double getParameterB() {
        return parameterB;
    }

    public void setParameterB(double parameterB) {
        this.parameterB = parameterB;
    }

    public List<ListIrrigationControlRuleDTO> getListIrrigationControlRule() {
        return listIrrigationControlRule;
    }

    public void setListIrrigationControlRule(List<ListIrrigationControlRuleDTO> listIrrigationControlRule) {
        this.listIrrigationControlRule = listIrrigationControlRule;
    }

    /**
     * One condition: the other device and factor it watches, its own rule code, and its A and B
     * values.
     */
    public static class ListIrrigationControlRuleDTO {
        private String deviceAddr;
        private String deviceName;
        private String factorId;
        private String factorName;
        /**
         * Setter only here, like the outer deviceAddr and factorId.
         */
        private String autoParameterFactorId;
        private String rule;
        private Double parameterA;
        private Double parameterB;
        /**
         * transient, so Gson neither writes nor reads it. It is false on every parsed condition
         * until setSelected is called.
         */
        private transient boolean selected;

        public String getDeviceAddr() {
            return deviceAddr;
        }

        public void setDeviceAddr(String deviceAddr) {
            this.deviceAddr = deviceAddr;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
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

        public void setAutoParameterFactorId(String autoParameterFactorId) {
            this.autoParameterFactorId = autoParameterFactorId;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public Double getParameterA() {
            return parameterA;
        }

        public void setParameterA(double parameterA) {
            this.parameterA = parameterA;
        }

        public Double getParameterB() {
            return parameterB;
        }

        public void setParameterB(double parameterB) {
            this.parameterB = parameterB;
        }

        public boolean isSelect() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
