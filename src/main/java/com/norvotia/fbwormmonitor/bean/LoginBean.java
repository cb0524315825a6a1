/*
 * Read-only holder for what a login returns: token, expiry and current timestamps, signature and
 * user name. With no setters or constructor, every field stays null unless filled by reflection.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * 登录后有用的数据
 */
public class LoginBean {
    private String token;
    private Long expDate;
    private Long currDate;
    private String loginSign;//签名
    private String userName;//用户姓名

    public String getToken() {
        return token;
    }

    public Long getExpDate() {
        return expDate;
    }

    public Long getCurrDate() {
        return currDate;
    }

    public String getLoginSign() {
        return loginSign;
    }

    public String getUserName() {
        return userName;
    }
}
