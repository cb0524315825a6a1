/*
 * Holds one worm device's settings, read only through getters. The Double and Integer fields are
 * boxed, so each getter can return null when the field was never assigned, while deviceState is a
 * primitive int that reads 0.
 */
package com.norvotia.fbwormmonitor.bean;

public class WormSettingConfigBean {
    private String deviceAddr;//设备地址
    /**
     * Primitive int, so getDeviceState returns 0 rather than null when unset; a 0 therefore cannot
     * be told apart from "not provided".
     */
    private int deviceState;
    private String beginTime;//驱虫开始时间
    /**
     * Boxed Integer: unboxing a null getRunHour() into an int throws NullPointerException, so
     * callers should check for null first.
     */
    private Integer runHour;//此次工作总时长
    private Integer attractWormTime;//诱杀持续时间
    private Double insecticideHum;//驱虫设备打药湿度
    private Double insecticideHumHystersis;//驱虫设备打药湿度回差
    private Double dryingHum;//驱虫设备烘干湿度
    private Double dryingHumHystersis;//驱虫设备烘干湿度回差

    public int getDeviceState() {
        return deviceState;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public Integer getRunHour() {
        return runHour;
    }

    public Integer getAttractWormTime() {
        return attractWormTime;
    }

    public Double getInsecticideHum() {
        return insecticideHum;
    }

    public Double getInsecticideHumHystersis() {
        return insecticideHumHystersis;
    }

    public Double getDryingHum() {
        return dryingHum;
    }

    public Double getDryingHumHystersis() {
        return dryingHumHystersis;
    }
}
