/*
 * Reads a worm device's real-time values and sends it control commands. getRealTimeData requests a
 * list of WormRealDataBean for one address. wormOrder puts the address, module and opt into a
 * JSONObject and sends it as a UTF-8 application/json body, returning the server's String reply.
 * Both methods compose CommonTransformer onto the httpService Flowable and subscribe a
 * CommonSubscriber built on the application context. Its onNext calls successInfo, and its onError
 * runs the base handling before failInfo receives the exception message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.WormRealDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WormDeviceControlModel extends BaseModel {

    /**
     * 线虫实时数据信息接口
     */
    public interface RealTimeWormDataInfo {
        void successInfo(List<WormRealDataBean> dataList);

        void failInfo(String message);
    }

    /**
     * 获取线虫实时数据信息
     */
    public void getRealTimeData(String deviceAddr, final RealTimeWormDataInfo realTimeWormDataInfo) {
        // Worm real-time data arrives as a list per emission, whereas the spore control model
        // receives a single RealTimeDataBean.
        Flowable<List<WormRealDataBean>> RealTimeDataBeanObservable =
                httpService.getDeviceWormRealTimeDataByDevAddress(deviceAddr)
                        .compose(new CommonTransformer<List<WormRealDataBean>>());

        CommonSubscriber<List<WormRealDataBean>> subscriber =
                new CommonSubscriber<List<WormRealDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<WormRealDataBean> realTimeSporeDataBeans) {
                        realTimeWormDataInfo.successInfo(realTimeSporeDataBeans);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        realTimeWormDataInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }

    /**
     * 结果接口
     */
    public interface WormOrderInfo {
        void successInfo(String baseResponse);

        void failInfo(String message);
    }

    /**
     * 发送线虫命令
     */
    public void wormOrder(String devAddress, String module, int opt, final WormOrderInfo wormOrderInfo) {
        // A JSONException from any put below is only printed. No request is sent and wormOrderInfo
        // is never called back.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceAddr", devAddress);
            jsonObject.put("module", module);
            // module goes out as a JSON string and opt as a JSON number: module "m1" with opt 0
            // gives "module":"m1" and "opt":0.
            jsonObject.put("opt", opt);

            String jsonObjectStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr);
            Flowable<String> RealTimeDataBeanObservable = httpService.wormControlOrder(requestBody)
                    .compose(new CommonTransformer<String>());
            CommonSubscriber<String> subscriber =
                    new CommonSubscriber<String>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(String s) {
                            wormOrderInfo.successInfo(s);

                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            // Base handling from super.onError runs before failInfo, which gets
                            // only the message text.
                            wormOrderInfo.failInfo(ex.message);
                        }
                    };

            RealTimeDataBeanObservable.subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
