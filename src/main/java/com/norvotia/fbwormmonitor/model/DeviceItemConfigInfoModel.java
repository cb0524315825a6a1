/*
 * Saves a device's name and its two interval settings. It builds a JSON object from the arguments,
 * wraps it as an application/json request body and posts it with httpService.updateDeviceConfig.
 * The server's String reply or the error message comes back through UpdateHint. Building the JSON
 * and sending the request sit in one try block, so a JSONException stops the request from being
 * sent.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 设备配置->【设备】
 */
public class DeviceItemConfigInfoModel extends BaseModel {

    /**
     * The two ints are written as JSON numbers; no range check is made here. For example,
     * saveDateInterval 10 and offlineInterval 30 give "saveDateInterval":10,"offlineInterval":30.
     */
    public void updateDeviceConfig(String deviceAddr, String deviceName, int saveDateInterval, int offlineInterval, final UpdateHint updateHint) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceAddr", deviceAddr);
            // With org.json, putting a null value removes the key, so a null deviceName leaves
            // "deviceName" out of the body rather than sending null.
            jsonObject.put("deviceName", deviceName);
            jsonObject.put("saveDateInterval", saveDateInterval);
            jsonObject.put("offlineInterval", offlineInterval);

            String json = jsonObject.toString();
            // The charset in the media type makes OkHttp encode the JSON text as UTF-8, so
            // non-ASCII device names keep their characters.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            httpService.updateDeviceConfig(body)
                    .compose(new CommonTransformer<String>())
                    .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String data) {
                            updateHint.successInfo(data);
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            updateHint.failInfo(ex.message);
                        }
                    });
        } catch (JSONException e) {
            // If the JSON cannot be built, only the stack trace is printed. No request is sent and
            // neither updateHint callback is called.
            e.printStackTrace();
        }
    }

    public interface  UpdateHint {
        void successInfo(String data);
        void failInfo(String destription);
    }
}
