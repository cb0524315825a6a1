/*
 * Holds the run configuration for one spore analyzer, addressed by deviceAddr: control mode,
 * schedule values as text, pulse settings and on/off values for the lamp, fans and motors. It only
 * stores values; setters accept any input, and no method checks ranges, schedule formats or how
 * the pulse settings relate.
 */
package com.norvotia.fbwormmonitor.bean;

public class SporeSettingConfigBean {
    private String deviceAddr;

    /**
     * An int here, while SporeRealDataBean reports the mode as a String, so converting between the
     * two needs explicit parsing or formatting.
     */
    private int controlMode;//运行模式 0 手动 1 自动

    /**
     * The schedule fields from here through samplingTime are free text and start as null; the bean
     * parses none of them.
     */
    private String beginTime;//开始时间

    private String runHour;//运行时长

    private String workInterval;//工作间隔

    private String samplingTime;//采样时间

    /**
     * Nothing keeps singlePulse at or below pulseUpperLimit; both default to 0 and accept negative
     * values.
     */
    private int singlePulse;//单圈脉冲

    /**
     * The switch fields from here through yAxisMotor are plain ints that default to 0 in a new
     * instance.
     */
    private int illuminant;//照明灯

    private int inducedDraft;//引风机

    private int exhaust;//排风机

    private int carrierMotor;//载玻片电机

    private int samplingMotor;//进样口电机

    private int yAxisMotor;//Y轴电机

    private int pulseUpperLimit;//脉冲上限
    /**
     * Leaves strings null and ints 0, so a fresh instance reads as mode 0 with every switch at 0.
     */
    public SporeSettingConfigBean(){

    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public int getControlMode() {
        return controlMode;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getRunHour() {
        return runHour;
    }

    public void setRunHour(String runHour) {
        this.runHour = runHour;
    }

    public String getWorkInterval() {
        return workInterval;
    }

    public void setWorkInterval(String workInterval) {
        this.workInterval = workInterval;
    }

    public String getSamplingTime() {
        return samplingTime;
    }

    public void setSamplingTime(String samplingTime) {
        this.samplingTime = samplingTime;
    }

    public int getSinglePulse() {
        return singlePulse;
    }

    public void setSinglePulse(int singlePulse) {
        this.singlePulse = singlePulse;
    }

    public int getIlluminant() {
        return illuminant;
    }

    public void setIlluminant(int illuminant) {
        this.illuminant = illuminant;
    }

    public int getInducedDraft() {
        return inducedDraft;
    }

    public void setInducedDraft(int inducedDraft) {
        this.inducedDraft = inducedDraft;
    }

    public int getExhaust() {
        return exhaust;
    }

    public void setExhaust(int exhaust) {
        this.exhaust = exhaust;
    }

    public int getCarrierMotor() {
        return carrierMotor;
    }

    public void setCarrierMotor(int carrierMotor) {
        this.carrierMotor = carrierMotor;
    }

    public int getSamplingMotor() {
        return samplingMotor;
    }

    public void setSamplingMotor(int samplingMotor) {
        this.samplingMotor = samplingMotor;
    }

    public int getyAxisMotor() {
        return yAxisMotor;
    }

    public void setyAxisMotor(int yAxisMotor) {
        this.yAxisMotor = yAxisMotor;
    }

    public int getPulseUpperLimit() {
        return pulseUpperLimit;
    }

    public void setPulseUpperLimit(int pulseUpperLimit) {
        this.pulseUpperLimit = pulseUpperLimit;
    }


}
