package com.norvotia.fbwormmonitor.transformer;

import com.norvotia.fbwormmonitor.base.BaseHttpResult;
import com.norvotia.fbwormmonitor.exception.ApiException;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Unwraps the envelope's data, turns a refusal or a network fault into an ApiException, and runs
 * the request off the main thread with the answer delivered on it. A success without data ends
 * the stream without an item.
 */
public class CommonTransformer<T> implements FlowableTransformer<BaseHttpResult<T>, T> {
    @Override
    public Publisher<T> apply(Flowable<BaseHttpResult<T>> upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .flatMap(result -> {
                    if (!result.isSuccess()) {
                        return Flowable.<T>error(new ApiException(result.getCode(), result.getMsg()));
                    }
                    return result.getData() == null ? Flowable.<T>empty() : Flowable.just(result.getData());
                })
                .onErrorResumeNext((Throwable t) -> Flowable.<T>error(t instanceof ApiException ? t : new ApiException(t)))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
