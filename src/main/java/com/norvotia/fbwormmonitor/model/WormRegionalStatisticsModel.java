/*
 * Queries the server for device groups and for per-address worm report lists over a time window,
 * delivering each result through its own callback interface. Both methods take a Flowable from the
 * inherited httpService, compose CommonTransformer, and subscribe an anonymous CommonSubscriber
 * built with the application context. onNext forwards the emitted list to successInfo. onError
 * calls the base handling and then passes the ApiException message to failInfo. Neither method
 * returns a value or keeps the subscription.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import io.reactivex.Flowable;

public class WormRegionalStatisticsModel extends BaseModel {

    /**
     * 回调
     */
    public interface GroupInfo {
        void successInfo(List<GroupBean> groups);

        void failInfo(String message);
    }

    /**
     * 查询群组
     */
    public void deviceGroup( final GroupInfo groupInfo) {
        // deviceGroup takes no query arguments, so every call requests the same group list; the
        // result arrives only through groupInfo.
        Flowable<List<GroupBean>> groupObservable = httpService.deviceGroup().compose(new CommonTransformer<List<GroupBean>>());
        CommonSubscriber<List<GroupBean>> subscriber =new CommonSubscriber<List<GroupBean>>(WormApplication.getmContext()) {
            @Override
            public void onNext(List<GroupBean> groupBeans) {
                groupInfo.successInfo(groupBeans);

            }
            @Override
            protected void onError(ApiException ex) {
                // The base CommonSubscriber handling runs before the callback, and groupInfo
                // receives only the message text.
                super.onError(ex);
                groupInfo.failInfo(ex.message);
            }
        };
        groupObservable.subscribe(subscriber);

    }

    /**
     * 历史数据回调
     */
    public interface WormPlantInfo {
        void successInfo(List<RealTimeWormReportBean> realTimeWormReportBeans);

        void failInfo(String message);
    }

    /**
     * 查询历史数据
     */
    public void getWormReportHistory(String deviceAddr, String startTime, String endTime, final WormPlantInfo wormPlantInfo) {
        // The address and the start and end strings go to the service unchanged. The emitted value
        // is a list of RealTimeWormReportBean, forwarded once per emission.
        Flowable<List<RealTimeWormReportBean>> RealTimeDataBeanObservable =
                httpService.getGroupWormPlantByDevAddress(deviceAddr, startTime, endTime)
                        .compose(new CommonTransformer<List<RealTimeWormReportBean>>());

        CommonSubscriber<List<RealTimeWormReportBean>> subscriber =
                new CommonSubscriber<List<RealTimeWormReportBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeWormReportBean> realTimeWormReportBeans) {
                        wormPlantInfo.successInfo(realTimeWormReportBeans);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        wormPlantInfo.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }
}
