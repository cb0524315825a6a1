/*
 * An all-arguments variant of the worm report record, without the bitmap or selection state;
 * analysis getters show placeholders unless isAnalyse is 2.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

public class WormPlantReportBean implements Serializable {
    private Integer recordId;
    private String deviceAddr;
    private String deviceName;
    private String analyst = "";
    private String createTime;
    private String verifyTime;
    private String remark = "";
    private String imagesUrl;
    private String analyseData = "[]";
    private String analyseCoord = "[]";
    private int isAnalyse;// 1 未解析  2 已经解析

    /**
     * Every argument overwrites its field initializer, so a null analyst or analyseData stays null
     * when isAnalyse is 2. isAnalyse is unboxed into an int, so passing null throws
     * NullPointerException.
     */
    public WormPlantReportBean(Integer recordId, String deviceAddr, String deviceName, String analyst, String createTime, String verifyTime, String remark, String imagesUrl, String analyseData, String analyseCoord, Integer isAnalyse) {
        this.recordId = recordId;
        this.deviceAddr = deviceAddr;
        this.deviceName = deviceName;
        this.analyst = analyst;
        this.createTime = createTime;
        this.verifyTime = verifyTime;
        this.remark = remark;
        this.imagesUrl = imagesUrl;
        this.analyseData = analyseData;
        this.analyseCoord = analyseCoord;
        this.isAnalyse = isAnalyse;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * When isAnalyse is not 2 the field is overwritten with "--" and returned; since isAnalyse has
     * no setter here, that state holds for the object's lifetime.
     */
    public String getAnalyst() {
        if(isAnalyse!=2){
            analyst = "--";
        }
        return analyst;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getVerifyTime() {
        if(isAnalyse!=2){
            verifyTime = "--";
        }
        return verifyTime;
    }

    public String getRemark() {
        if(isAnalyse!=2){
            remark = "";
        }
        return remark;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    /**
     * For an unanalysed report, e.g. isAnalyse 1, this returns the empty JSON array text "[]"
     * whatever the constructor received.
     */
    public String getAnalyseData() {
        if(isAnalyse!=2){
            analyseData = "[]";
        }
        return analyseData;
    }

    public String getAnalyseCoord() {
        if(isAnalyse!=2){
            analyseCoord = "[]";
        }
        return analyseCoord;
    }

    public Integer getIsAnalyse() {
        return isAnalyse;
    }
}
