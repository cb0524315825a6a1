/*
 * Lists and deletes spore image records for a device. The listing sends the device address and a
 * start and an end date and delivers RealTimeWormReportBean records. Deletion wraps the record id
 * in a JSON body. Both report through their own listener, and the base subscriber's onError runs
 * before failInfo gets the message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeSporePlantModel extends BaseModel {
    //获取图片记录
    public void getRealTimeWormReport(String deviceAddr, String startDate, String endDate, RealTimeWormPlantInfo realTimeSporePlantInfo) {
        // Uses the spore endpoint but the worm report bean type, so both record kinds share one
        // bean shape.
        httpService.getDeviceRealTimeSporePlantByDevAddress(deviceAddr, startDate, endDate)
                .compose(new CommonTransformer<List<RealTimeWormReportBean>>())
                .subscribe(new CommonSubscriber<List<RealTimeWormReportBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeWormReportBean> realTimeWormReportBeans) {
                        realTimeSporePlantInfo.successInfo(realTimeWormReportBeans);

                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        realTimeSporePlantInfo.failInfo(e.message);
                    }
                });
    }

    /**
     * Despite its name, this is this class's own nested type, distinct from the same-named
     * interface in RealTimeWormPlantModel.
     */
    public interface RealTimeWormPlantInfo {
        void successInfo(List<RealTimeWormReportBean> realTimeWormReportBeans);

        void failInfo(String error);
    }

    //删除图片记录
    public void delReport(String recordId, DelReportInfo delReportInfo) {
        // The body holds only the recordId key, e.g. {"recordId":"42"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recordId", recordId);
            String content = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), content);
            httpService.delSporeReport(requestBody)
                    .compose(new CommonTransformer<Boolean>())
                    .subscribe(new CommonSubscriber<Boolean>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            // successInfo receives true on every emission; the Boolean the server
                            // returns is not forwarded.
                            delReportInfo.successInfo(true);
                        }

                        @Override
                        protected void onError(ApiException e) {
                            super.onError(e);
                            delReportInfo.failInfo(e.message);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException prints its trace and sends no request, so neither listener method is
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Listener for deletion; successInfo gets the flag passed above, and failInfo gets the error
     * message.
     */
    public interface DelReportInfo {
        void successInfo(Boolean aBoolean);

        void failInfo(String error);
    }
}
