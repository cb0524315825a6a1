/*
 * Real-time status of a worm-trap device: online text, temperatures, location and the on/off or
 * mode codes of its sensors, flaps and actuators. Getters return fields as stored; only isOnLine
 * derives a value. Most fields are wrappers, so absent values read as null and unboxing them into
 * primitives throws NullPointerException.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

public class WormRealDataBean implements Serializable {
    /**
     * Status arrives as text and is interpreted only by isOnLine below.
     */
    private String status;
    private Double dryingTem;

    /**
     * Primitive doubles, so an absent location reads as 0.0 rather than null.
     */
    private double lat;//纬度
    private double lng;//经度
    private Integer cell;//人体感应 0无 1有
    private Integer insecticide;//杀虫: 0 关 1开
    private Integer rain;//雨滴 0无 1有
    private Integer drying;//烘干 0 关 1开
    /**
     * No check limits mode to its documented codes; any Integer or null can be held.
     */
    private Integer mode;//模式 1 安全 2 值守 3 交互
    private Integer moveWorm;//移动式诱虫 0 关 1 开
    private Integer fillLight;//补光灯 0 关 1 开
    private Integer wormFlap;//诱虫翻板 0 关 1 开
    private Integer dryingFlap;//烘干风口 0 网口 1 304口
    private Integer rainFlap;//淋雨翻板 0 远点 1 靠近
    private Integer door;//门禁状态 0 关 1 开
    private Integer shake;//震动状态 0 关 1 开
    private Double insecticideTem;
    private Integer deviceType;//设备类型
    private String deviceAddr;//设备地址
    private Integer dTime;//杀虫火焰运行时间
    private Integer attractWorm;
    private Integer illum;


    public String getDeviceAddr() {
        return deviceAddr;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getWormFlap() {
        return wormFlap;
    }

    public Integer getRain() {
        return rain;
    }

    public Integer getDoor() {
        return door;
    }

    public Double getInsecticideTem() {
        return insecticideTem;
    }

    public Integer getShake() {
        return shake;
    }

    public Integer getDryingFlap() {
        return dryingFlap;
    }

    public double getLng() {
        return lng;
    }

    public Integer getInsecticide() {
        return insecticide;
    }

    public Integer getMoveWorm() {
        return moveWorm;
    }

    public Integer getCell() {
        return cell;
    }

    public Integer getMode() {
        return mode;
    }

    public Integer getDrying() {
        return drying;
    }

    public Integer getRainFlap() {
        return rainFlap;
    }

    public Integer getdTime() {
        return dTime;
    }

    public Integer getAttractWorm() {
        return attractWorm;
    }

    public Integer getIllum() {
        return illum;
    }

    public Double getDryingTem() {
        return dryingTem;
    }

    public double getLat() {
        return lat;
    }

    public Integer getFillLight() {
        return fillLight;
    }


    public String getStatus() {
        return status;
    }


    /**
     * Only "online" yields true; "offline", "alarm", null and any other text yield false, whereas
     * RealTimeDataBean.getStatus reports "alarm" as a distinct code 2.
     */
    public boolean isOnLine(){
        boolean isOnLine = false;
        if("offline".equals(status)){
            isOnLine = false;
        }else if("online".equals(status)){
            isOnLine = true;
        }
        return isOnLine;
    }
}
