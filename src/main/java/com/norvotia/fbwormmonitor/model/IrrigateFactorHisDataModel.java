/*
 * Loads the history of one factor of an irrigation device between a start and an end time and
 * hands the list to a listener. The four query values go to httpService unchanged, and the emitted
 * list reaches successInfo. On failure the base subscriber's onError runs before failInfo receives
 * the exception message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class IrrigateFactorHisDataModel extends BaseModel {
    public void getIrrigationHistoryData(String deviceAddr, String factorCode, String startTime, String endTime, IrrigateHisDataInfo irrigateHisDataInfo) {
        httpService.getIrrigationHistoryData(deviceAddr, factorCode, startTime, endTime)
                .compose(new CommonTransformer<List<IrrigateFactorHisDataBean>>())
                .subscribe(new CommonSubscriber<List<IrrigateFactorHisDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeans) {
                        irrigateHisDataInfo.successInfo(irrigateFactorHisDataBeans);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        irrigateHisDataInfo.failInfo(e.message);
                    }
                });
    }

    /**
     * Listener for the history request; the list passed to successInfo is the one the service
     * emits, with no filtering or sorting here.
     */
    public interface IrrigateHisDataInfo {
        void successInfo(List<IrrigateFactorHisDataBean> mHistoryDataBeanList);

        void failInfo(String error);
    }
}
