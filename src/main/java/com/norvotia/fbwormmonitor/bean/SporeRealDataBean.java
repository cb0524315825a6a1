/*
 * Holds one real-time reading from a spore analyzer: control mode, motor and port states, pulse
 * counters, timing values and location. Every field is a String, including pulses, seconds and
 * coordinates, so readers must parse them and handle null or non-numeric text. The status fields
 * use "0"/"1" codes whose meaning differs by field, so each must be read against its own comment.
 * Fields have capitalized names such as YMotorStatus while accessors use forms like
 * getyMotorStatus, so tools that map by field name and by accessor name see different keys.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

public class SporeRealDataBean implements Serializable {
    /**
     * Kept as text here, while SporeSettingConfigBean holds its controlMode as an int; compare
     * with "0".equals rather than ==.
     */
    private String controlMode;		    //0   //控制模式  判断数据 0：手动控制 1：自动控制
    private String YMotorStatus;	        //1   //Y轴电机状态  0：运动   1：停止
    private String YMotorDirection;		//2	//Y轴电机方向  0：正向   1：反向
    private String ZBDMotorStatus;	    //3	//载玻片电机电机状态   0：运动   1：停止
    private String SamplingPortStatus;		//4	//进样口状态    1：开      0：关
    private String AdmissionPortStatus;		//5	//排风口状态    1：开      0：关
    private String IamphouseStatus;		//6	//暗屋状态    1：开      0：关
    private String BlowVentStatus;		    //7   //鼓风机状态    1：开      0：关
    private String motorPulse;			    //8   //当前电机脉冲
    private String PulseCurrent;		    //9   //当前单圈脉冲
    private String PulseTotal;			    //10 	 //截至目前为止总脉冲个数
    private String SwitchStatus;			//11 	 //当前开关状态
    private String ZBDMotorPulse;		    //12 	//采样时间    单位s
    private String YMotorPulse;		    //13 	//扫描时间    单位s
    private String Latitude;                //14 纬度
    private String Longitude;               //15 经度
    private String Altitude;           //16 海拔

    /**
     * Leaves every field null until a setter runs.
     */
    public SporeRealDataBean() {
    }

    public String getMotorPulse() {
        return motorPulse;
    }

    public void setMotorPulse(String motorPulse) {
        this.motorPulse = motorPulse;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getzBDMotorPulse() {
        return ZBDMotorPulse;
    }

    public void setzBDMotorPulse(String zBDMotorPulse) {
        this.ZBDMotorPulse = zBDMotorPulse;
    }

    public String getBlowVentStatus() {
        return BlowVentStatus;
    }

    public void setBlowVentStatus(String blowVentStatus) {
        this.BlowVentStatus = blowVentStatus;
    }

    public String getIamphouseStatus() {
        return IamphouseStatus;
    }

    public void setIamphouseStatus(String iamphouseStatus) {
        this.IamphouseStatus = iamphouseStatus;
    }

    /**
     * Coordinates stay as text here, while RealTimeDataBean and WormRealDataBean keep lat and lng
     * as doubles.
     */
    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    /**
     * For ports "1" means open, while for the motor status fields "1" means stopped; e.g.
     * SamplingPortStatus "1" and YMotorStatus "1" describe an open port and a halted Y motor.
     */
    public String getSamplingPortStatus() {
        return SamplingPortStatus;
    }

    public void setSamplingPortStatus(String samplingPortStatus) {
        this.SamplingPortStatus = samplingPortStatus;
    }

    public String getyMotorStatus() {
        return YMotorStatus;
    }

    public void setyMotorStatus(String yMotorStatus) {
        this.YMotorStatus = yMotorStatus;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getAdmissionPortStatus() {
        return AdmissionPortStatus;
    }

    public void setAdmissionPortStatus(String admissionPortStatus) {
        this.AdmissionPortStatus = admissionPortStatus;
    }

    /**
     * The running pulse total arrives as text; any numeric use must parse it and pick a type wide
     * enough for the count.
     */
    public String getPulseTotal() {
        return PulseTotal;
    }

    public void setPulseTotal(String pulseTotal) {
        this.PulseTotal = pulseTotal;
    }

    public String getyMotorPulse() {
        return YMotorPulse;
    }

    public void setyMotorPulse(String yMotorPulse) {
        this.YMotorPulse = yMotorPulse;
    }

    public String getzBDMotorStatus() {
        return ZBDMotorStatus;
    }

    public void setzBDMotorStatus(String zBDMotorStatus) {
        this.ZBDMotorStatus = zBDMotorStatus;
    }

    public String getPulseCurrent() {
        return PulseCurrent;
    }

    public void setPulseCurrent(String pulseCurrent) {
        this.PulseCurrent = pulseCurrent;
    }

    public String getSwitchStatus() {
        return SwitchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.SwitchStatus = switchStatus;
    }

    public String getyMotorDirection() {
        return YMotorDirection;
    }

    public void setyMotorDirection(String yMotorDirection) {
        this.YMotorDirection = yMotorDirection;
    }

    public String getAltitude() {
        return Altitude;
    }

    public void setAltitude(String altitude) {
        Altitude = altitude;
    }
}
