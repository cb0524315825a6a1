/*
 * Reads and writes worm device configuration on the server through three calls: a general update
 * of name and intervals, a fetch of the worm setting bean, and an update of the worm settings. The
 * two update methods serialize their arguments into a JSONObject, wrap it as a UTF-8
 * application/json OkHttp body and pass it to httpService. The fetch sends only the device
 * address. Each call composes CommonTransformer and subscribes a CommonSubscriber on the
 * application context. The outcome reaches the caller only through the hint: successInfo with the
 * emitted value, or failInfo with the ApiException message after super.onError.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.WormSettingConfigBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WormDeviceConfigInfoModel extends BaseModel {

    /**
     * 结果接口
     */
    public interface UpdateHint {
        void successInfo(String baseResponses);

        void failInfo(String message);
    }

    /**
     * 形成更新设备配置
     */
    public void updateDeviceConfig(String devAddress, String deviceName, int saveDateInterval, int offlineInterval, final UpdateHint updateHint) {
        // Because the whole body sits in one try block, a JSONException from any put prints a
        // stack trace and returns. No request is made and updateHint receives neither callback.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("deviceName", deviceName);
            jsonObject.put("saveDateInterval", saveDateInterval);
            jsonObject.put("offlineInterval", offlineInterval);

            String jsonObjectStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            // This is the same httpService.updateDeviceConfig call that the spore config model
            // uses, with the same four keys, so both device kinds share one update request.
            Flowable<String> RealTimeDataBeanObservable = httpService.updateDeviceConfig(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String str) {
                            updateHint.successInfo(str);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            updateHint.failInfo(ex.message);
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
    public interface WormSettingConfigInfo {
        void successInfo(WormSettingConfigBean wormSettingConfigBean);

        void failInfo(String message);
    }

    /**
     * 获取下发线虫设备配置信息
     */
    public void getWormSettingInfo(String devAddress, final WormSettingConfigInfo wormSettingConfigInfo) {
        // The read sends only the address as a parameter; no body is built.
        Flowable<WormSettingConfigBean> RealTimeDataBeanObservable = httpService.getWormDeviceSettingConfig(devAddress)
                .compose(new CommonTransformer<WormSettingConfigBean>());

        CommonSubscriber<WormSettingConfigBean> subscriber =
                new CommonSubscriber<WormSettingConfigBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(WormSettingConfigBean wormSettingConfigBean) {
                        wormSettingConfigInfo.successInfo(wormSettingConfigBean);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        wormSettingConfigInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }

    /**
     * 结果接口
     */
    public interface UpdateWormSettingConfigInfo {
        void successInfo(String baseResponses);

        void failInfo(String message);
    }

    /**
     * 更新下发线虫设备配置信息
     */
    public void updateWormSettingInfo(String devAddress, String beginTime, int runHour, int attractWormTime, double insecticideHum,
                                      double insecticideHumHystersis, double dryingHum, double dryingHumHystersis, final UpdateWormSettingConfigInfo updateWormSettingConfigInfo) {
        // The try covers every put. A NaN or infinite value in any of the four humidity doubles
        // makes JSONObject.put throw JSONException; the catch prints it and no request or callback
        // follows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("beginTime", beginTime);
            // runHour and attractWormTime are ints and serialize as bare numbers: runHour 2 gives
            // "runHour":2. The spore settings update instead sends runHour as a quoted string.
            jsonObject.put("runHour", runHour);
            jsonObject.put("attractWormTime", attractWormTime);
            // The humidity values are doubles and keep their fractional part, so insecticideHum
            // 75.5 is sent as "insecticideHum":75.5.
            jsonObject.put("insecticideHum", insecticideHum);
            jsonObject.put("insecticideHumHystersis", insecticideHumHystersis);
            jsonObject.put("dryingHum", dryingHum);
            jsonObject.put("dryingHumHystersis", dryingHumHystersis);

            String jsonObjectStr = jsonObject.toString();
            // The charset in the media type makes OkHttp encode the serialized JSON as UTF-8
            // bytes.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.updateWormDeviceSettingConfig(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String str) {
                            updateWormSettingConfigInfo.successInfo(str);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            // super.onError runs first, then failInfo gets only the message
                            // string.
                            updateWormSettingConfigInfo.failInfo(ex.message);
                        }
                    };

            RealTimeDataBeanObservable.subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
