/*
 * Makes two requests: one reads one factor of a device, the other loads that factor's history
 * between two times. Both forward their arguments to httpService unchanged, subscribe with the
 * application context and report through a nested listener. On failure the base subscriber's
 * onError runs before failInfo gets the message. The two calls share no state, so either may run
 * first.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class IrrigationItemHistoryDataModel extends BaseModel {
    /**
     * Qualifying the listener as IrrigationItemHistoryDataModel.FactorsInfoHint binds it to this
     * class's interface rather than the same-named one in IrrigateItemInfoModel; the Device is
     * passed on unchanged.
     */
    public void getFactors(String deviceAddr, String factorCode, String name, final IrrigationItemHistoryDataModel.FactorsInfoHint factorsInfoHint) {
        httpService.getFactorForDeviceByAddress(deviceAddr, factorCode, name)
                .compose(new CommonTransformer<Device>())
                .subscribe(new CommonSubscriber<Device>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(Device device) {
                        factorsInfoHint.successInfo(device);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        factorsInfoHint.failInfo(e.message);
                    }
                });
    }

    public interface FactorsInfoHint {
        void successInfo(Device device);

        void failInfo(String error);
    }

    //获取历史数据
    public void getIrrigationHistoryData(String deviceAddr, String factorCode, String startTime, String endTime, IrrigateHisDataInfo irrigateHisDataInfo) {
        // Same endpoint and bean type as IrrigateFactorHisDataModel, but results go to this
        // class's own IrrigateHisDataInfo.
        httpService.getIrrigationHistoryData(deviceAddr, factorCode, startTime, endTime).compose(new CommonTransformer<List<IrrigateFactorHisDataBean>>())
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
     * successInfo receives the history list exactly as the service emits it.
     */
    public interface IrrigateHisDataInfo {
        void successInfo(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeans);

        void failInfo(String error);
    }
}
