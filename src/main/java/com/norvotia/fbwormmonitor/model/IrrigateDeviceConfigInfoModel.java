/*
 * Fetches and updates an irrigation device's configuration through the shared httpService from
 * BaseModel, and hands each result to a listener the caller supplies. The fetch passes the device
 * name straight to the service and delivers a Device. The update packs thirteen settings into a
 * JSON body and delivers the server's string reply. Both subscribe with the application context.
 * On failure the base subscriber's onError runs before the error message is forwarded, so for a
 * completed call each listener gets either successInfo or failInfo.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class IrrigateDeviceConfigInfoModel extends BaseModel {
    //采集器配置信息
    public void getIrrigateDeviceConfigInfo(String DeviceName, DeviceConfigInfo deviceConfigInfo) {
        httpService.getIrrigateDeviceConfigInfo(DeviceName)
                .compose(new CommonTransformer<Device>())
                .subscribe(new CommonSubscriber<Device>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(Device device) {
                        deviceConfigInfo.successInfo(device);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // super.onError is called first, so the base subscriber's own error
                        // handling runs before the listener gets the message text.
                        super.onError(e);
                        deviceConfigInfo.failInfo(e.message);
                    }
                });
    }

    /**
     * Callback contract for the fetch: successInfo carries the Device the service emits, and
     * failInfo carries the ApiException message.
     */
    public interface DeviceConfigInfo {
        void successInfo(Device mDeviceConfigInfo);

        void failInfo(String error);
    }

    //灌溉设备更新配置
    public void updateIrrigateInfo(String deviceAddr, String deviceName, String phone, String email,
                                   int saveDateInterval, int offlineInterval, String alertDataStatus, int phoneOfflineNotification,
                                   int phoneAlarmInterval, int phoneMaxSendingNumber, int emailOfflineNotification,
                                   int emailAlarmInterval, int emailMaxSendingNumber, UpdateIrrigateConfigInfo updateWormConfigInfo) {
        // Each key below matches a parameter name; the int settings go in as JSON numbers and the
        // others as strings, e.g. offlineInterval 30 becomes "offlineInterval":30.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceAddr", deviceAddr);
            jsonObject.put("deviceName", deviceName);
            jsonObject.put("phone", phone);
            jsonObject.put("email", email);
            jsonObject.put("saveDateInterval", saveDateInterval);
            jsonObject.put("offlineInterval", offlineInterval);
            jsonObject.put("alertDataStatus", alertDataStatus);
            jsonObject.put("phoneOfflineNotification", phoneOfflineNotification);
            jsonObject.put("phoneAlarmInterval", phoneAlarmInterval);
            jsonObject.put("phoneMaxSendingNumber", phoneMaxSendingNumber);
            jsonObject.put("emailOfflineNotification", emailOfflineNotification);
            jsonObject.put("emailAlarmInterval", emailAlarmInterval);
            jsonObject.put("emailMaxSendingNumber", emailMaxSendingNumber);
            String content = jsonObject.toString();
            // The serialized object is sent as a UTF-8 JSON request body.
            RequestBody requestBody = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), content);
            httpService.updateIrritateDeviceConfig(requestBody)
                    .compose(new CommonTransformer<String>())
                    .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String response) {
                            updateWormConfigInfo.successInfo(response);
                        }

                        @Override
                        protected void onError(ApiException e) {
                            super.onError(e);
                            updateWormConfigInfo.failInfo(e.message);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback contract for the update: successInfo gets the server's string reply, and failInfo
     * gets the error message.
     */
    public interface UpdateIrrigateConfigInfo {
        void successInfo(String response);

        void failInfo(String error);
    }
}
