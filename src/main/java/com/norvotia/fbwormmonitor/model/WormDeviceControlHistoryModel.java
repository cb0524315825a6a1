/*
 * Fetches a worm device's command history for a time window and passes the list to a callback.
 * getWormHisData hands the address and the start and end strings to httpService and composes
 * CommonTransformer. It then subscribes a CommonSubscriber on the application context, which calls
 * successInfo with each emitted list of WormOperationHiaDataBean, or failInfo with the
 * ApiException message after the base error handling.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.WormOperationHiaDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import io.reactivex.Flowable;

public class WormDeviceControlHistoryModel extends BaseModel {

    /**
     * 线虫设备历史命令信息接口
     */
    public interface WormHisDataInfo {
        void successInfo(List<WormOperationHiaDataBean> dataList);

        void failInfo(String message);
    }

    /**
     * 获取线虫设备命令历史数据信息
     */
    public void getWormHisData(String deviceAddr, String startTime, String endTime, final WormHisDataInfo wormHisDataInfo) {
        // The start and end strings go to the service unchanged. No parsing or ordering check
        // happens here, so an end before the start is still sent.
        Flowable<List<WormOperationHiaDataBean>> RealTimeDataBeanObservable =
                httpService.getWormDeviceOperationHistoryByDevAddress(deviceAddr,startTime,endTime)
                        .compose(new CommonTransformer<List<WormOperationHiaDataBean>>());

        CommonSubscriber<List<WormOperationHiaDataBean>> subscriber =
                new CommonSubscriber<List<WormOperationHiaDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<WormOperationHiaDataBean> wormOperationHiaDataBean) {
                        wormHisDataInfo.successInfo(wormOperationHiaDataBean);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        wormHisDataInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }
}
