/*
 * Holds one timing rule of a valve as a mutable bean. Every setter stores its value without
 * checking it, so ranges such as 1..7 for weekModeDay, or -1 for any, are kept only by the code
 * that fills the bean in.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * One timing rule of a valve: type 0 a fixed point (month, day, hour; -1 = any), type 1 weekly
 * (weekModeDay 1..7 = Monday..Sunday); actions -1 none, 0 close, 1 open, durations in minutes.
 */
public class TimingModelConditionBean {
    /**
     * The owning device and factor are written through setters only; no getter here reads them
     * back.
     */
    private String deviceAddr;
    private String factorId;
    /**
     * A fresh bean leaves every int at 0. That reads as type 0 with action 0 (close) and month 0,
     * not as -1, so set each field that matters.
     */
    private int type;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int dataModeAction;
    private int dataModeDuration;
    private int weekModeDay;
    private int weekModeAction;
    private int weekModeDuration;
    /**
     * Marked transient, so serializers that honour the modifier, such as Gson by default, leave
     * the selection flag out of the rule.
     */
    private transient boolean selected;

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDataModeAction() {
        return dataModeAction;
    }

    public void setDataModeAction(int dataModeAction) {
        this.dataModeAction = dataModeAction;
    }

    public int getDataModeDuration() {
        return dataModeDuration;
    }

    public void setDataModeDuration(int dataModeDuration) {
        this.dataModeDuration = dataModeDuration;
    }

    public int getWeekModeDay() {
        return weekModeDay;
    }

    public void setWeekModeDay(int weekModeDay) {
        this.weekModeDay = weekModeDay;
    }

    public int getWeekModeAction() {
        return weekModeAction;
    }

    public void setWeekModeAction(int weekModeAction) {
        this.weekModeAction = weekModeAction;
    }

    public int getWeekModeDuration() {
        return weekModeDuration;
    }

    public void setWeekModeDuration(int weekModeDuration) {
        this.weekModeDuration = weekModeDuration;
    }

    /**
     * Read through isSelect rather than isSelected, and written through setSelected.
     */
    public boolean isSelect() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
