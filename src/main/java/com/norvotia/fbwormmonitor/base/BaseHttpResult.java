package com.norvotia.fbwormmonitor.base;

/**
 * The platform's answer envelope: code 200 means success, msg tells why otherwise, data is the
 * payload.
 */
public class BaseHttpResult<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
