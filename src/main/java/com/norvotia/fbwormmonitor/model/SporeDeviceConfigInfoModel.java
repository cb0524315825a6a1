/*
 * Reads and writes device configuration on the server through three calls: a general update of
 * name and intervals, a fetch of the spore setting bean, and an update of the spore settings. The
 * two update methods serialize their arguments into a JSONObject, wrap it as a UTF-8
 * application/json OkHttp body and pass it to httpService. The fetch passes the device address
 * directly. Every call composes CommonTransformer and subscribes a CommonSubscriber bound to the
 * application context. Results come back only through the hint interface: successInfo with the
 * emitted value, or failInfo with the ApiException message after the base error handling has run.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.SporeSettingConfigBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SporeDeviceConfigInfoModel extends BaseModel {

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
        // JSON building and the request share one try block. A JSONException from put therefore
        // skips the request entirely, and neither updateHint callback fires, so the caller gets no
        // result in that case.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("deviceName", deviceName);
            // Both intervals are put as ints and serialize as bare JSON numbers. For example,
            // saveDateInterval 10 and offlineInterval 30 give "saveDateInterval":10 and
            // "offlineInterval":30 without quotes.
            jsonObject.put("saveDateInterval", saveDateInterval);
            jsonObject.put("offlineInterval", offlineInterval);

            String jsonObjectStr = jsonObject.toString();
            // The charset in the media type makes OkHttp encode the JSON string as UTF-8, so
            // non-ASCII device names are sent intact.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.updateDeviceConfig(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String str) {
                            // The server's emitted String is handed on as is; no parsing happens
                            // here.
                            updateHint.successInfo(str);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            // Base error handling in super.onError has already run by this point;
                            // failInfo gets only the message text.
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
    public interface SporeSettingConfigInfo {
        void successInfo(SporeSettingConfigBean sporeSettingConfigBean);

        void failInfo(String message);
    }

    /**
     * 获取下发芽孢设备配置信息
     */
    public void getSporeSettingInfo(String devAddress, final SporeSettingConfigInfo sporeSettingConfigInfo) {
        // The address goes to the service as a plain parameter with no JSON body, unlike the two
        // update methods in this class.
        Flowable<SporeSettingConfigBean> RealTimeDataBeanObservable = httpService.getSporeDeviceSettingConfig(devAddress)
                .compose(new CommonTransformer<SporeSettingConfigBean>());

        CommonSubscriber<SporeSettingConfigBean> subscriber =
                new CommonSubscriber<SporeSettingConfigBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(SporeSettingConfigBean sporeSettingConfigBean) {
                        // The bean is forwarded exactly as emitted; no field is checked or
                        // defaulted before successInfo.
                        sporeSettingConfigInfo.successInfo(sporeSettingConfigBean);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        sporeSettingConfigInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }

    /**
     * 结果接口
     */
    public interface UpdateSporeSettingConfigInfo {
        void successInfo(String baseResponses);

        void failInfo(String message);
    }

    /**
     * 更新下发芽孢设备配置信息
     */
    public void updateSporeSettingInfo(String devAddress, String beginTime, String runHour, String workInterval,
                                       String samplingTime, int pulseUpperLimit, int singlePulse, final UpdateSporeSettingConfigInfo updateSporeSettingConfigInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("beginTime", beginTime);
            // runHour, workInterval and samplingTime are Strings, so they go out as quoted JSON
            // strings: runHour "2" becomes "runHour":"2". pulseUpperLimit and singlePulse are ints
            // and go out as bare numbers.
            jsonObject.put("runHour", runHour);
            jsonObject.put("workInterval", workInterval);
            jsonObject.put("samplingTime", samplingTime);
            jsonObject.put("pulseUpperLimit", pulseUpperLimit);
            jsonObject.put("singlePulse", singlePulse);

            String jsonObjectStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.updateSporeDeviceSettingConfig(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String str) {
                            updateSporeSettingConfigInfo.successInfo(str);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            updateSporeSettingConfigInfo.failInfo(ex.message);
                        }
                    };

            // The update is sent only if every put above succeeded. On a JSONException the catch
            // prints the trace and updateSporeSettingConfigInfo is never called.
            RealTimeDataBeanObservable.subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
