/*
 * Fetches a worm device's reported history for a time window and hands the list to a callback.
 * getWormHisData passes the address and the start and end strings straight to httpService and
 * composes CommonTransformer. It then subscribes a CommonSubscriber on the application context,
 * which calls successInfo for each emitted list or, after the base error handling, failInfo with
 * the ApiException message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import io.reactivex.Flowable;

public class WormDeviceHistoryDataModel extends BaseModel {

    /**
     * 线虫设备历史数据信息接口
     */
    public interface WormHisDataInfo {
        void successInfo(List<WormDeviceReportHisDataBean> dataList);

        void failInfo(String message);
    }

    /**
     * 获取线虫设备历史数据信息
     */
    public void getWormHisData(String deviceAddr, String startTime, String endTime, final WormHisDataInfo wormHisDataInfo) {
        // startTime and endTime are passed as given. Their format and order are not checked here,
        // so the caller must supply values the service accepts.
        Flowable<List<WormDeviceReportHisDataBean>> RealTimeDataBeanObservable =
                httpService.getWormDeviceHistoryDataByDevAddress(deviceAddr,startTime,endTime)
                        .compose(new CommonTransformer<List<WormDeviceReportHisDataBean>>());

        CommonSubscriber<List<WormDeviceReportHisDataBean>> subscriber =
                new CommonSubscriber<List<WormDeviceReportHisDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<WormDeviceReportHisDataBean> realTimeSporeDataBeans) {
                        wormHisDataInfo.successInfo(realTimeSporeDataBeans);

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
