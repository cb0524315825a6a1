/*
 * Snapshot of one device's real-time state: name, address, online flag, status text, location,
 * term and factor lists, and optional worm-trap and spore-analyzer readings. The status text is
 * kept as given and translated to a numeric code only when getStatus is read.
 */
package com.norvotia.fbwormmonitor.bean;

import java.util.ArrayList;
import java.util.List;

public class RealTimeDataBean {
    private String deviceName;
    private String deviceAddr;
    private boolean online;
    private String status;
    private List<TermBean> terms;
    private List<FactorItemBean> factors;
    private WormRealDataBean wormRealData;
    private double lat;//纬度
    private double lng;//经度

    private SporeRealDataBean sporeAnalyzerRealData;


    /**
     * Starts both lists empty so callers can iterate them without null checks, unless a setter
     * later stores null.
     */
    public RealTimeDataBean() {
        terms = new ArrayList<>();
        factors = new ArrayList<>();
    }

    /**
     * The accessor pair is named devName while the field is deviceName, so code that maps by
     * accessor name and code that maps by field name see different keys.
     */
    public String getDevName() {
        return deviceName;
    }

    public void setDevName(String devName) {
        this.deviceName = devName;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String devAddr) {
        this.deviceAddr = devAddr;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<TermBean> getTerms() {
        return terms;
    }

    public void setTerms(List<TermBean> terms) {
        this.terms = terms;
    }

    public List<FactorItemBean> getFactors() {
        return factors;
    }

    public void setFactors(List<FactorItemBean> factors) {
        this.factors = factors;
    }

    public WormRealDataBean getWormRealData() {
        return wormRealData;
    }

    public void setWormRealData(WormRealDataBean wormRealData) {
        this.wormRealData = wormRealData;
    }

    public SporeRealDataBean getSporeAnalyzerRealData() {
        return sporeAnalyzerRealData;
    }

    public void setSporeAnalyzerRealData(SporeRealDataBean sporeAnalyzerRealData) {
        this.sporeAnalyzerRealData = sporeAnalyzerRealData;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Maps the stored text to 0, 1 or 2: e.g. "alarm" gives 2. Any other value, including null,
     * falls through to 0, the same as offline; matching is case-sensitive.
     */
    public int getStatus() {
        int status = 0;//0 离线 1 在线 2 报警
        if ("offline".equals(this.status)) {
            status = 0;
        } else if ("online".equals(this.status)) {
            status = 1;
        } else if ("alarm".equals(this.status)) {
            status = 2;
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
