/*
 * Holds one camera's connection and playback settings as read-only values: device identity
 * (serial, channel number, validation code), credentials for a cloud access service (app key,
 * secret, access token), stream addresses and playback options. There are no setters and no
 * constructor arguments, so the fields can only be filled by reflection, for example by a
 * deserializer that writes private fields.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * @Description: 摄像机配置
 */
public class CameraConfigBean {

    /**
     * Typed as Object, so the runtime type depends on what was stored, and callers must check it
     * before casting.
     */
    private Object enabled;
    private Object expireTime;

    private String deviceAddr;
    //摄像头位置
    private String cameraPostion;
    private String deviceSerial;
    private Integer channelNo;
    private String httpUrl;
    private String validateCode;

    private String appKey;
    private String secret;
    private String accessToken;
    private String rtmpUrl;

    /**
     * Boxed Integers stay null when no value was filled in, so unboxing them without a check
     * throws NullPointerException.
     */
    private Integer autoPlay;
    private Integer audioEnable;

    private Integer playType;
    private Integer definition;
    private Integer playTemplate;

    private Integer playMode;
    private Integer type;


    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getCameraPostion() {
        return cameraPostion;
    }

    public Object getEnabled() {
        return enabled;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public Integer getType() {
        return type;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Object getExpireTime() {
        return expireTime;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public Integer getChannelNo() {
        return channelNo;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public Integer getAutoPlay() {
        return autoPlay;
    }

    public Integer getAudioEnable() {
        return audioEnable;
    }

    public Integer getPlayType() {
        return playType;
    }

    public Integer getDefinition() {
        return definition;
    }

    public Integer getPlayTemplate() {
        return playTemplate;
    }

    public Integer getPlayMode() {
        return playMode;
    }
}
