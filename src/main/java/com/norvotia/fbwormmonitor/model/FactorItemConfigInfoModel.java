/*
 * Saves the settings of one factor on a device: name, unit, digits, scaling, limits and alarm or
 * notice switches. All arguments go into one JSON object, which is posted as an application/json
 * body with httpService.updateFactorConfig. The String reply or the ApiException message goes to
 * the caller's UpdateFactorConfigInfo. JSON building and the request share one try block, so a
 * JSONException stops the request from being sent.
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
 * 描述: 设备配置->【因子】
 */
public class FactorItemConfigInfoModel extends BaseModel {


    /**
     * The switches are plain ints written as JSON numbers. For example, passing 1 for
     * SmsEnableNoticeSwitch gives "smsEnabled":1, and no check limits them to 0 or 1.
     */
    public void updateFactorInfo(String deviceAddr, String factorId, int nodeId,
                                 String factorName, String factorUnit, int digits,
                                 double coefficient, double offset, double upperLimit,
                                 double lowerLimit, int electricLowerlimit,
                                 int SmsEnableNoticeSwitch, int mailEnableNoticeSwitch,
                                 int linkAlarmingSwitch, int electricAlarmingSwitch,
                                 int overLimitAlarmingSwitch, final UpdateFactorConfigInfo updateFactorConfigInfo) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceAddr", deviceAddr);
            jsonObject.put("factorId", factorId);
            // nodeId is written under the key "nodeType", not "nodeId".
            jsonObject.put("nodeType", nodeId);
            jsonObject.put("factorName", factorName);
            jsonObject.put("unit", factorUnit);
            jsonObject.put("digits", digits);
            // coefficient, offset, upperLimit and lowerLimit are doubles. Android's org.json
            // throws JSONException for NaN or infinity, which sends control to the catch below.
            jsonObject.put("coefficient", coefficient);
            jsonObject.put("offset", offset);
            jsonObject.put("upperLimit", upperLimit);
            jsonObject.put("lowerLimit", lowerLimit);

            jsonObject.put("electricLowerlimit", electricLowerlimit);

            // Each switch goes under a server key that differs from its parameter name:
            // linkAlarmingSwitch goes to "offlineAlarmingSwitch", electricAlarmingSwitch to
            // "electricLimitSwitch", and overLimitAlarmingSwitch to "excessAlarmingSwitch".
            jsonObject.put("smsEnabled", SmsEnableNoticeSwitch);
            jsonObject.put("emailEnabled", mailEnableNoticeSwitch);
            jsonObject.put("offlineAlarmingSwitch", linkAlarmingSwitch);
            jsonObject.put("electricLimitSwitch", electricAlarmingSwitch);
            jsonObject.put("excessAlarmingSwitch", overLimitAlarmingSwitch);

            String json = jsonObject.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            httpService.updateFactorConfig(body)
                    .compose(new CommonTransformer<String>())
                    .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String data) {
                            updateFactorConfigInfo.successInfo(data);
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            updateFactorConfigInfo.failInfo(ex.message);
                        }
                    });
        } catch (JSONException e) {
            // On a JSON failure only the stack trace is printed. Neither updateFactorConfigInfo
            // callback runs.
            e.printStackTrace();
        }

    }


    public interface  UpdateFactorConfigInfo {
        void successInfo(String data);
        void failInfo(String destription);
    }
}
