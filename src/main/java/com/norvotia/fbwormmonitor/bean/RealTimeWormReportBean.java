/*
 * One worm-trap image report with its analysis results, plus a transient Bitmap and a selection
 * flag for display. The analysis getters treat only isAnalyse == 2 as analysed; otherwise they
 * overwrite their field with a placeholder and return it.
 */
package com.norvotia.fbwormmonitor.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class RealTimeWormReportBean implements Serializable {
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
    /**
     * No constant or check restricts it; any value other than 2 counts as not analysed.
     */
    private int isAnalyse;// 1 未解析  2 已经解析

    /**
     * Transient, so it is skipped by Java serialization and is null after deserialization.
     */
    private transient Bitmap bitmap;
    private boolean isSelected = false;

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
     * The overwrite is permanent: with isAnalyse 1, analyst becomes "--", and calling
     * setIsAnalyse(2) afterwards still returns "--". The other guarded getters behave the same
     * way.
     */
    public String getAnalyst() {
        if(isAnalyse!=2){
            analyst = "--";
        }
        return analyst;
    }

    public void setIsAnalyse(int isAnalyse){
        this.isAnalyse = isAnalyse;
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

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    /**
     * "[]" is an empty JSON array text, so parsers of this value get an empty list when the report
     * is unanalysed.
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

    public boolean isSelect() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
