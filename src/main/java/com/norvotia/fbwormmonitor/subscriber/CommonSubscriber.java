package com.norvotia.fbwormmonitor.subscriber;

import android.content.Context;

import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.util.LogUtils;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * The subscriber of every request: callers get onNext and onError(ApiException); the shared
 * handling (the log) runs in super.onError before they are told.
 */
public abstract class CommonSubscriber<T> extends ResourceSubscriber<T> {
    protected Context context;

    public CommonSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Throwable t) {
        onError(t instanceof ApiException ? (ApiException) t : new ApiException(t));
    }

    protected void onError(ApiException e) {
        LogUtils.e(getClass(), e.code + " " + e.message);
    }

    @Override
    public void onComplete() {
    }
}
