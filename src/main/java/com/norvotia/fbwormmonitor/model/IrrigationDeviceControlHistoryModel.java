/*
 * Fetches an irrigation device's operation log for a time range and an operation type and hands
 * the list to a listener. The four arguments go to httpService unchanged, and the emitted list of
 * IrrigationOperationHisDataBean reaches successInfo. Failures first run the base subscriber's
 * onError, then give failInfo the exception message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class IrrigationDeviceControlHistoryModel extends BaseModel {
    //获取操作日志
    public void getIrrigationOperationLog(String deviceAddr, String startTime, String endTime, String operationType, IrrigateHisDataInfo irrigateHisDataInfo) {
        httpService.getIrrigationOperationLog(deviceAddr, startTime, endTime, operationType).compose(new CommonTransformer<List<IrrigationOperationHisDataBean>>())
                .subscribe(new CommonSubscriber<List<IrrigationOperationHisDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<IrrigationOperationHisDataBean> irrigateFactorHisDataBeans) {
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
     * Shares its name with the listener in IrrigateFactorHisDataModel but takes operation-log
     * beans, so callers must implement this class's nested type.
     */
    public interface IrrigateHisDataInfo {
        void successInfo(List<IrrigationOperationHisDataBean> irrigateFactorHisDataBeans);

        void failInfo(String error);
    }
}
