/*
 * Reads and updates the configuration of one device node (term). getDeviceNodeConfig fetches a
 * DeviceNode by term id. updateDeviceNodeConfig turns its arguments into a JSON body and posts it
 * with updateDeviceNodeConfig. Both return through their own callback interfaces, using the same
 * CommonTransformer and CommonSubscriber chain on WormApplication.getmContext(). For the update,
 * JSON building and sending share one try block, so a JSONException means no request is sent.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNodeItemConfigInfoModel extends BaseModel {

    /**
     * termId is sent as an int to getTermConfigById. The reply is one DeviceNode, which is passed
     * to successInfo as is.
     */
    public void getDeviceNodeConfig(int termId, final DeviceNodeConfigInfoHint deviceNodeConfigInfoHint) {
        httpService.getTermConfigById(termId)
                .compose(new CommonTransformer<DeviceNode>())
                .subscribe(new CommonSubscriber<DeviceNode>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(DeviceNode data) {
                        deviceNodeConfigInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        deviceNodeConfigInfoHint.failInfo(ex.message);
                    }
                });

    }



    /**
     * The arguments are copied into JSON keys that differ from the parameter names, as the
     * following lines show. typeId is not written to the body.
     */
    public void updateDeviceNodeConfig(String deviceAddr, int termId, int typeId, String termName, int digits,
                                       String temSign, String temUnit, float temUpperLimit,
                                       float temLowerLimit, String humSign, String humUnit, float humUpperLimit,
                                       float humLowerLimit, final UpdateDeviceNodeConfigInfoHint updateDeviceNodeConfigInfoHint) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceAddr", deviceAddr);
            jsonObject.put("termId", termId);
            jsonObject.put("termName", termName);
            // Mapping from parameters to keys: temSign goes to "temName" and humSign to "humName",
            // while temUnit and humUnit go to "temTag" and "humTag".
            jsonObject.put("temName", temSign);
            jsonObject.put("humName", humSign);
            jsonObject.put("temTag", temUnit);
            jsonObject.put("humTag", humUnit);
            // The float limits are widened to double by JSONObject.put. Android's org.json rejects
            // NaN and infinite doubles with a JSONException, so such a limit skips the request
            // entirely.
            jsonObject.put("temMax", temUpperLimit);
            jsonObject.put("temMin", temLowerLimit);
            jsonObject.put("humMax", humUpperLimit);
            jsonObject.put("humMin", humLowerLimit);
            jsonObject.put("digits", digits);

            String json = jsonObject.toString();
            // The JSON text is sent as UTF-8 application/json, so non-ASCII sign or unit strings
            // are encoded intact.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            httpService.updateDeviceNodeConfig(body)
                    .compose(new CommonTransformer<String>())
                    .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String data) {
                            updateDeviceNodeConfigInfoHint.successInfo(data);
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            updateDeviceNodeConfigInfoHint.failInfo(ex.message);
                        }
                    });
        } catch (JSONException e) {
            // If the JSON cannot be built, only the stack trace is printed.
            // updateDeviceNodeConfigInfoHint gets neither callback, so a caller waiting on it
            // hears nothing.
            e.printStackTrace();
        }
    }


    public interface  UpdateDeviceNodeConfigInfoHint {
        void successInfo(String data);
        void failInfo(String destription);
    }

    public interface  DeviceNodeConfigInfoHint {
        void successInfo(DeviceNode data);
        void failInfo(String destription);
    }
}
