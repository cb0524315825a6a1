/*
 * Wraps three irrigation-device requests on the shared httpService: reading one factor of a
 * device, reading a device's real-time input and output values, and changing a factor's working
 * condition. Each method forwards its arguments to the service untouched, subscribes with the
 * application context and reports through its own listener interface. On failure each runs the
 * base subscriber's onError first, then passes only the exception message to failInfo. The three
 * calls share no state, so they may be made in any order.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class IrrigateItemInfoModel extends BaseModel {
    /**
     * The Device emitted for the given address, factor code and name is passed to successInfo
     * unchanged.
     */
    public void getFactors(String deviceAddr, String factorCode, String name, final FactorsInfoHint factorsInfoHint) {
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

    //获取当前监测单元的实时输入输出值
    public void getDeviceRealTimeDataByDevAddress(String deviceAddr, DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        // Uses the irrigation variant of the real-time endpoint; the emitted list of
        // RealTimeDataBean goes to the listener as is.
        httpService.getIrrigateDeviceRealTimeData(deviceAddr)
                .compose(new CommonTransformer<List<RealTimeDataBean>>())
                .subscribe(new CommonSubscriber<List<RealTimeDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeDataBean> deviceRealTimeDatas) {
                        deviceRealTimeDataInfoHint.successInfo(deviceRealTimeDatas);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        deviceRealTimeDataInfoHint.failInfo(e.message);
                    }
                });
    }

    public interface DeviceRealTimeDataInfoHint {
        void successInfo(List<RealTimeDataBean> deviceRealTimeDatas);

        void failInfo(String error);
    }

    //更改工作状态
    public void changeWorkCondition(String deviceAddr, String factorCode, String workCondition, ChangeIrrigateWorkCondition changeIrrigateWorkCondition) {
        // The workCondition string is sent as given with no check of its value here, and the
        // server's string reply goes to successInfo.
        httpService.changeWorkingCondition(deviceAddr, factorCode, workCondition)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String response) {
                        changeIrrigateWorkCondition.successInfo(response);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        changeIrrigateWorkCondition.failInfo(e.message);
                    }
                });
    }

    /**
     * Listener for the working-condition change; successInfo gets the raw string reply.
     */
    public interface ChangeIrrigateWorkCondition {
        void successInfo(String response);

        void failInfo(String error);
    }
}
