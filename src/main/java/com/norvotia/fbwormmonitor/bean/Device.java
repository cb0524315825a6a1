/*
 * Holds one monitored device: its identity, position, group, stream addresses, notification
 * settings, child node, factor and contact lists, and the latest worm and spore readings. Setting
 * a reading through setWreal or setSreal at once rebuilds a matching list of label/value rows from
 * that reading, so callers read display-ready text from getWormList or getSporeList instead of
 * formatting fields themselves. The spore rows also depend on getDeviceStatus, which reports a
 * device of type 2 as active whatever status was set. Both row lists are created with the object
 * and refilled in place, so a list reference held by a caller sees later rebuilds.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {
    private String alertDataStatus; //报警数据恢复通知

    public int getPlayMode() {
        return playMode;
    }

    private int playMode; //控制台声音控制

    public String getAlertDataStatus() {
        return alertDataStatus;
    }

    public void setAlertDataStatus(String alertDataStatus) {
        this.alertDataStatus = alertDataStatus;
    }

    public int getPhoneOfflineNotification() {
        return phoneOfflineNotification;
    }

    public void setPhoneOfflineNotification(int phoneOfflineNotification) {
        this.phoneOfflineNotification = phoneOfflineNotification;
    }

    public int getPhoneAlarmInterval() {
        return phoneAlarmInterval;
    }

    public void setPhoneAlarmInterval(int phoneAlarmInterval) {
        this.phoneAlarmInterval = phoneAlarmInterval;
    }

    public int getPhoneMaxSendingNumber() {
        return phoneMaxSendingNumber;
    }

    public void setPhoneMaxSendingNumber(int phoneMaxSendingNumber) {
        this.phoneMaxSendingNumber = phoneMaxSendingNumber;
    }

    public int getEmailOfflineNotification() {
        return emailOfflineNotification;
    }

    public void setEmailOfflineNotification(int emailOfflineNotification) {
        this.emailOfflineNotification = emailOfflineNotification;
    }

    public int getEmailAlarmInterval() {
        return emailAlarmInterval;
    }

    public void setEmailAlarmInterval(int emailAlarmInterval) {
        this.emailAlarmInterval = emailAlarmInterval;
    }

    public int getEmailMaxSendingNumber() {
        return emailMaxSendingNumber;
    }

    public void setEmailMaxSendingNumber(int emailMaxSendingNumber) {
        this.emailMaxSendingNumber = emailMaxSendingNumber;
    }

    private int phoneOfflineNotification;
    private int phoneAlarmInterval;
    private int phoneMaxSendingNumber;
    private int emailOfflineNotification;
    private int emailAlarmInterval;
    private int emailMaxSendingNumber;


    public List<IrrigationContactDOBean> getIrrigationContactDOList() {
        return irrigationContactDOList;
    }

    public void setIrrigationContactDOList(List<IrrigationContactDOBean> irrigationContactDOList) {
        this.irrigationContactDOList = irrigationContactDOList;
    }

    private List<IrrigationContactDOBean> irrigationContactDOList;


    public WormRealDataBean getWreal() {
        return wreal;
    }

    /**
     * Stores the reading before rebuilding the rows, because setWormList tests the field wreal,
     * not its argument; passing null shows the placeholder rows.
     */
    public void setWreal(WormRealDataBean wreal) {
        this.wreal = wreal;
        setWormList(wreal);

    }

    public List<TitleContextBean> getWormList() {
        return wormList;
    }

    /**
     * Rebuilds the three worm display rows, each holding two label/value pairs. Real values are
     * shown only when the field wreal is set and the passed bean reports online; otherwise every
     * value is "--". Through setWreal the argument is the field itself, so the null check on wreal
     * also covers bean.
     */
    public void setWormList(WormRealDataBean bean) {
        // Clearing first keeps the list at exactly three rows however often it is rebuilt, since
        // the same list object is reused.
        wormList.clear();
        if (wreal != null && bean.isOnLine()) {
            // A null field gives an empty value rather than "--", so an online device with a
            // missing reading shows a blank. Mode 1 reads as automatic and any other non-null mode
            // as manual; a cell of 85 becomes "85%".
            wormList.add(new TitleContextBean("设备模式: ", bean.getMode() != null ? (bean.getMode() == 1 ? "自动模式" : "手动模式") : "", "电池电量: ", bean.getCell() != null ? (bean.getCell() + "%") : ""));
            wormList.add(new TitleContextBean("烘干仓温度:  ", bean.getDryingTem() != null ? (bean.getDryingTem() + "℃") : "", "杀虫仓温度: ", bean.getInsecticideTem() != null ? (bean.getInsecticideTem() + "℃") : ""));
            // Rain 0 reads as no rain and any other non-null value as raining; illuminance gets a
            // Lux suffix, so 1200 shows as "1200Lux".
            wormList.add(new TitleContextBean("降雨状态: ", bean.getRain() != null ? (bean.getRain() == 0 ? "无雨" : "有雨") : "", "光照度: ", bean.getIllum() != null ? (bean.getIllum() + "Lux") : ""));
        } else {
            wormList.add(new TitleContextBean("设备模式: ", "--", "电池电量: ", "--"));
            wormList.add(new TitleContextBean("烘干仓温度:  ", "--", "杀虫仓温度: ", "--"));
            wormList.add(new TitleContextBean("降雨状态: ", "--", "光照度: ", "--"));
        }
    }

    public SporeRealDataBean getSreal() {
        return sreal;
    }

    /**
     * Same order rule as setWreal: the field is set first because setSporeList checks sreal rather
     * than its argument.
     */
    public void setSreal(SporeRealDataBean sreal) {
        this.sreal = sreal;
        setSporeList(sreal);

    }

    public List<TitleContextBean> getSporeList() {
        return sporeList;
    }

    /**
     * Rebuilds the two spore display rows. Values are shown when sreal is set and getDeviceStatus
     * is not 0, otherwise "--" fills every value; unlike the worm rows, the reading's online state
     * is not consulted. Control mode and motor status are strings compared with "1", so "1" gives
     * automatic or running and anything else non-null gives manual or stopped; pulse counts are
     * shown as received.
     */
    public void setSporeList(SporeRealDataBean bean) {

        sporeList.clear();
        if (sreal != null && getDeviceStatus() != 0) {
            sporeList.add(new TitleContextBean("设备模式: ", bean.getControlMode() != null ? ("1".equals(bean.getControlMode()) ? "自动模式" : "手动模式") : "", "单次移动脉冲采样: ", bean.getPulseCurrent() != null ? bean.getPulseCurrent() : ""));
            sporeList.add(new TitleContextBean("累计脉冲采样: ", bean.getPulseTotal() != null ? bean.getPulseTotal() : "", "载玻带电机状态: ", bean.getzBDMotorStatus() != null ? ("1".equals(bean.getzBDMotorStatus()) ? "运行" : "停止") : ""));
        } else {
            sporeList.add(new TitleContextBean("设备模式: ", "--", "单次移动脉冲采样: ", "--"));
            sporeList.add(new TitleContextBean("累计脉冲采样:  ", "--", "载玻带电机状态: ", "--"));
        }
    }

    private WormRealDataBean wreal;
    private SporeRealDataBean sreal;

    /**
     * Created once and afterwards only cleared and refilled, never replaced, so the getters always
     * hand out the same list instance.
     */
    private List<TitleContextBean> wormList = new ArrayList<>();
    private List<TitleContextBean> sporeList = new ArrayList<>();


    private String deviceAddr;
    private Integer deviceType;
    private String deviceName;
    private Double lng;
    private Double lat;
    private Integer saveDateInterval;
    private Integer offlineInterval;

    private String groupId;
    private String groupName;
    private String httpUrl;
    private String rtmpUrl;
    private String city;
    private String createTime;

    private int deviceStatus; //设备分享   1：正常  0：过期

    /**
     * These lists start empty, but their setters store whatever is passed, including null.
     */
    private List<DeviceNode> terms = new ArrayList<>();

    private List<TermBean> termBeans = new ArrayList<>();
    private List<IrrigationFactorBean> irrigationFactorDOS = new ArrayList<>();

    private List<FactorItemBean> factors = new ArrayList<>();


    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Integer getSaveDateInterval() {
        return saveDateInterval;
    }

    public void setSaveDateInterval(Integer saveDateInterval) {
        this.saveDateInterval = saveDateInterval;
    }

    public Integer getOfflineInterval() {
        return offlineInterval;
    }

    public void setOfflineInterval(Integer offlineInterval) {
        this.offlineInterval = offlineInterval;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public List<DeviceNode> getTerms() {
        return terms;
    }

    public void setTerms(List<DeviceNode> terms) {
        this.terms = terms;
    }

    public List<TermBean> getTermBeans() {
        return termBeans;
    }

    public void setTermBeans(List<TermBean> termBeans) {
        this.termBeans = termBeans;
    }

    public List<FactorItemBean> getFactors() {
        return factors;
    }

    public void setFactors(List<FactorItemBean> factors) {
        this.factors = factors;
    }

    public List<IrrigationFactorBean> getIrrigationFactorDOS() {
        return irrigationFactorDOS;
    }

    public void setIrrigationFactorDOS(List<IrrigationFactorBean> irrigationFactorDOS) {
        this.irrigationFactorDOS = irrigationFactorDOS;
    }


    /**
     * Returns the stored status, except that a device whose type is 2 always reports 1. The
     * override is also written back into the field, so for such a device a later
     * setDeviceStatus(0) is undone on the next read. Since setSporeList calls this, type-2 devices
     * show spore values whenever sreal is set.
     */
    public int getDeviceStatus() {
        if (deviceType != null && deviceType == 2) { //微型气象站
            deviceStatus = 1;
        }
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
