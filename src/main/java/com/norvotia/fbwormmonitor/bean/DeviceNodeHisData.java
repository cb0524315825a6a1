/*
 * Holds one historical reading of a device node: numeric and text temperature and humidity,
 * position, record time and timestamp, an alarm flag, and a selection flag. Several accessors are
 * named differently from the fields they reach; for example getDeviceID and getNodeID read
 * deviceAddr and termId, so search by field name when tracing where a value comes from.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

public class DeviceNodeHisData implements Serializable {
    //标识是否选中
    private boolean isSelected = false;

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    private int nodeType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String text;

    public String getTemString() {
        return temString;
    }

    public void setTemString(String temString) {
        this.temString = temString;
    }

    public String getHumString() {
        return humString;
    }

    public void setHumString(String humString) {
        this.humString = humString;
    }

    /**
     * The text forms temString and humString are stored independently of tem and hum; setting one
     * does not update the other.
     */
    private String temString;


    private String humString;

    /**
     * The getter is isSelect while the setter is setSelected, so the pair does not follow one
     * standard bean property name.
     */
    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    //主键号
    private String id;

    public String getID() {
        return id;
    }

    public void setID(String ID) {
        this.id = ID;
    }

    //设备管理平台生成的随机Key
    private String DeviceKey;

    public String getDeviceKey() {
        return DeviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        DeviceKey = deviceKey;
    }


    //设备编号
    private String deviceAddr;

    public String getDeviceID() {
        return deviceAddr;
    }

    public void setDeviceID(String deviceID) {
        this.deviceAddr = deviceID;
    }


    //设备节点号
    private int termId;

    public int getNodeID() {
        return termId;
    }

    public void setNodeID(int nodeID) {
        this.termId = nodeID;
    }

    //设备名称
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    //温度值
    private double tem;

    /**
     * tem and hum are primitive doubles defaulting to 0.0, so a reading that was never set looks
     * the same as a true zero.
     */
    public double getTem() {
        return tem;
    }

    public void setTem(double tem) {
        this.tem = tem;
    }

    //湿度值
    private double hum;

    public double getHum() {
        return hum;
    }

    public void setHum(double hum) {
        this.hum = hum;
    }


    //经度
    private double lng;

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    //纬度
    private double lat;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }


    //坐标类型
    private int CoordinateType;

    /**
     * CoordinateType and DeviceKey start with a capital letter, unlike the other fields; their
     * accessors still use the usual names.
     */
    public int getCoordinateType() {
        return CoordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        CoordinateType = coordinateType;
    }

    //创建时间
    private String createTime;

    /**
     * getRecordTime and setRecordTime read and write createTime, and getRecordTimeStamp below
     * reads createTimeStamp; getIsAlarmData likewise maps to isAlarm.
     */
    public String getRecordTime() {
        return createTime;
    }

    public void setRecordTime(String recordTime) {
        this.createTime = recordTime;
    }

    //是否是报警数据
    private int isAlarm;

    public int getIsAlarmData() {
        return isAlarm;
    }

    public void setIsAlarmData(int isAlarmData) {
        this.isAlarm = isAlarmData;
    }

    //创建时间戳
    private long createTimeStamp;

    public long getRecordTimeStamp() {
        return createTimeStamp;
    }

    public void setRecordTimeStamp(long recordTimeStamp) {
        this.createTimeStamp = recordTimeStamp;
    }

}
