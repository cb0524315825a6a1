/*
 * Holds one station node as a mutable bean. Its readings sit in a nested list of NodedataBean
 * entries, each carrying a value as text together with its alarm state.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a station as the real-time data reports it: nodeType 1 one value shown as
 * temperature, 2 one value shown as humidity, 3 two values (temperature, humidity).
 */
public class TermBean implements Serializable {
    /**
     * id is a primitive int while its setter takes an Integer, so setId must not be given null,
     * because unboxing would throw.
     */
    private int id;
    private String deviceAdress;
    /**
     * Unlike id, nodeType and pos are Integer and may be null; getNodeType hands back the boxed
     * value as is.
     */
    private Integer nodeType;
    private String termName;
    private boolean enable;
    private boolean online;
    private Integer pos;
    private List<NodedataBean> nodedata;

    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDeviceAdress() {
        return deviceAdress;
    }

    public void setDeviceAdress(String deviceAdress) {
        this.deviceAdress = deviceAdress;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        this.nodeType = nodeType;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }

    public List<NodedataBean> getNodedata() {
        return nodedata;
    }

    public void setNodedata(List<NodedataBean> nodedata) {
        this.nodedata = nodedata;
    }

    /**
     * A reading has getters only, and each value stays a string, so any parsing or formatting is
     * left to the code that shows it.
     */
    public static class NodedataBean implements Serializable {
        private String value;
        private boolean alarm;
        private String alarmMsg;

        public String getValue() {
            return value;
        }

        public boolean isAlarm() {
            return alarm;
        }

        public String getAlarmMsg() {
            return alarmMsg;
        }
    }
}
