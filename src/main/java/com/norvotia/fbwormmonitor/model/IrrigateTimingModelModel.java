/*
 * Reads and rewrites the timing control rules for one factor of an irrigation device. The read
 * sends the device address and factor code and delivers a list of TimingModelConditionBean. The
 * write serializes a whole EditTimingModelConditionBean with Gson and posts it as a JSON body.
 * Both report through their own listener, and the base subscriber's onError runs before failInfo
 * gets the message.
 */
package com.norvotia.fbwormmonitor.model;

import com.google.gson.Gson;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.EditTimingModelConditionBean;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class IrrigateTimingModelModel extends BaseModel {
    public void getIrrigationTimingControlRule(String deviceAddr, String factorCode, DataInfoHint dataInfoHint) {
        httpService.getIrrigationTimingControlRule(deviceAddr, factorCode)
                .compose(new CommonTransformer<List<TimingModelConditionBean>>())
                .subscribe(new CommonSubscriber<List<TimingModelConditionBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<TimingModelConditionBean> timingModelConditionBeans) {
                        dataInfoHint.successInfo(timingModelConditionBeans);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        dataInfoHint.failInfo(e.message);
                    }
                });
    }

    /**
     * Listener for the rule list; successInfo receives the list exactly as emitted.
     */
    public interface DataInfoHint {
        void successInfo(List<TimingModelConditionBean> timingModelConditionBeans);

        void failInfo(String error);
    }

    //编辑策略之后的更新策略
    public void updateIrrigationTimingControlRule(EditTimingModelConditionBean editTimingModelConditionBean, UpdateInfo updateInfo) {
        // Gson is given the class explicitly, so serialization follows
        // EditTimingModelConditionBean's declared fields even if a subclass instance is passed.
        String content = new Gson().toJson(editTimingModelConditionBean, EditTimingModelConditionBean.class);
        // Gson serialization throws no checked exception, so unlike the JSONObject-based models no
        // try block is needed before the body is built.
        RequestBody requestBody = RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), content);
        httpService.updateIrrigationTimingControlRule( requestBody)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String response) {
                        updateInfo.successInfo(response);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        updateInfo.failInfo(e.message);
                    }
                });

    }

    /**
     * Listener for the rule update; successInfo gets the server's string reply.
     */
    public interface UpdateInfo {
        void successInfo(String response);

        void failInfo(String error);
    }
}
