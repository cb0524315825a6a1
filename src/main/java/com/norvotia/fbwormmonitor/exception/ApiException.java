/*
 * Turns a failure into a code and a user-facing message. Both are either given directly or derived
 * from a cause, where the cause's type picks the first matching branch.
 */
package com.norvotia.fbwormmonitor.exception;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * A failed request: the platform's refusal or a network fault, with the text the user is shown.
 */
public class ApiException extends Exception {
    /**
     * Holds the platform's code or the HTTP status; it stays 0 for timeouts, connect failures,
     * parse errors and other faults.
     */
    public int code;
    /**
     * Holds the user text. When built from a cause, getMessage() returns the cause's own text
     * instead, because super(cause) sets that.
     */
    public String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public ApiException(Throwable cause) {
        super(cause);
        if (cause instanceof ApiException) {
            code = ((ApiException) cause).code;
            message = ((ApiException) cause).message;
        } else if (cause instanceof HttpException) {
            code = ((HttpException) cause).code();
            message = "服务器错误(" + code + ")";
        } else if (cause instanceof SocketTimeoutException) {
            message = "网络连接超时";
        } else if (cause instanceof ConnectException || cause instanceof UnknownHostException) {
            message = "网络连接失败，请检查网络";
        } else if (cause instanceof JsonParseException) {
            message = "数据解析错误";
        } else if (cause instanceof IOException) {
            message = "网络错误";
        } else {
            message = "未知错误";
        }
    }
}
