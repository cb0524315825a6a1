/*
 * Fetches a spore device's latest reading and sends it control commands. getRealTimeData requests
 * one RealTimeDataBean by device address. sporeOrder and changeMode each serialize their arguments
 * into a small JSONObject, send it as a UTF-8 application/json body, and pass the server's String
 * reply on. In every method, the Flowable from httpService is composed with CommonTransformer and
 * subscribed with a CommonSubscriber built on the application context. Its onNext calls the hint's
 * successInfo, and its onError runs the base handling before calling failInfo with the exception
 * message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SporeDeviceControlModel extends BaseModel {

    /**
     * 芽孢实时数据信息接口
     */
    public interface RealTimeSporeDataInfo {
        void successInfo(RealTimeDataBean dataList);

        void failInfo(String message);
    }

    /**
     * 获取芽孢实时数据信息
     */
    public void getRealTimeData(String deviceAddr,final RealTimeSporeDataInfo realTimeSporeDataInfo) {
        // This query yields a single bean per emission rather than a list, and successInfo is
        // called once for each emission.
        Flowable<RealTimeDataBean> RealTimeDataBeanObservable =
                httpService.getDeviceSporeRealTimeDataByDevAddress(deviceAddr)
                        .compose(new CommonTransformer<RealTimeDataBean>());

        CommonSubscriber<RealTimeDataBean> subscriber =
                new CommonSubscriber<RealTimeDataBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(RealTimeDataBean realTimeDataBean) {
                        realTimeSporeDataInfo.successInfo(realTimeDataBean);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        realTimeSporeDataInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }

    /**
     * 结果接口
     */
    public interface SporeOrderInfo {
        void successInfo(String baseResponse);

        void failInfo(String message);
    }

    /**
     * 发送芽孢命令
     */
    public void sporeOrder(String devAddress, String module, int opt, final SporeOrderInfo sporeOrderInfo) {
        // If JSONObject.put throws, the catch below only prints the stack trace. No request is
        // made and sporeOrderInfo is never called back.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("module", module);
            // module is sent as a JSON string and opt as a JSON number: module "m1" with opt 1
            // gives "module":"m1" and "opt":1.
            jsonObject.put("opt", opt);

            String jsonObjectStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.sporeControlOrder(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String s) {
                            // The reply String is passed on unparsed.
                            sporeOrderInfo.successInfo(s);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            sporeOrderInfo.failInfo(ex.message);
                        }
                    };

            RealTimeDataBeanObservable.subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结果接口
     */
    public interface SporeChangeModeInfo {
        void successInfo(String baseResponse);

        void failInfo(String message);
    }

    /**
     * 芽孢切换手动自动
     */
    public void changeMode(String devAddress, int mode, final SporeChangeModeInfo sporeChangeModeInfo) {
        // As in sporeOrder, a JSONException here ends the call silently, with no request and no
        // callback.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            // mode is put as an int, so the server receives a bare number such as "mode":0.
            // Nothing here limits it to particular values.
            jsonObject.put("mode", mode);

            String jsonObjectStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.sporeChangeMode(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String s) {
                            sporeChangeModeInfo.successInfo(s);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            // failInfo follows super.onError, so the base handling always runs
                            // first.
                            sporeChangeModeInfo.failInfo(ex.message);
                        }
                    };

            RealTimeDataBeanObservable.subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
