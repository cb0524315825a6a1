/*
 * Sends irrigation-controller commands and reads their live data: it switches a device's work
 * pattern, switches its working condition, and fetches real-time readings by device address. Every
 * method follows the same path: an httpService call, CommonTransformer, then a CommonSubscriber on
 * WormApplication.getmContext(). That subscriber forwards either the payload to successInfo or the
 * ApiException message to failInfo. Each method has its own callback interface, so a caller
 * handles the three outcomes separately. No state is kept between calls.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

/**
 * 描述: 灌溉->【批量控制器】
 */
public class BatchOperationOfControllersModel extends BaseModel {

    /**
     * token, deviceAddress and controlMode are passed as given, with no check here. The server's
     * String reply is handed to successInfo untouched.
     */
    public void changeWorkPattern(String token, String deviceAddress, String controlMode, final ChangeIrrigateWorkPattern changeIrrigateWorkPattern) {
        httpService.changeWorkPattern(token,deviceAddress,controlMode)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String data) {
                        changeIrrigateWorkPattern.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // The base handler runs first. Only the message then reaches the caller's
                        // failInfo.
                        super.onError(ex);
                        changeIrrigateWorkPattern.failInfo(ex.message);
                    }
                });
    }

    /**
     * This calls httpService.changeWorkingCondition, whose name differs from this method's.
     * controlCondition is forwarded as a plain String.
     */
    public void changeWorkCondition(String token, String deviceAddress, String controlCondition, final  ChangeIrrigateWorkCondition changeIrrigateWorkCondition) {
        httpService.changeWorkingCondition(token,deviceAddress,controlCondition)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String data) {
                        changeIrrigateWorkCondition.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        changeIrrigateWorkCondition.failInfo(ex.message);
                    }
                });
    }

    /**
     * This takes no token, unlike the two change methods. The reply is a list of RealTimeDataBean
     * from getIrrigateDeviceRealTimeData, not the single-bean form used by DeviceItemInfoModel.
     */
    public void getDeviceRealTimeDataByDevAddress(String deviceAddress, final DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        httpService.getIrrigateDeviceRealTimeData(deviceAddress)
                .compose(new CommonTransformer<List<RealTimeDataBean>>())
                .subscribe(new CommonSubscriber<List<RealTimeDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeDataBean> data) {
                        deviceRealTimeDataInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        deviceRealTimeDataInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * Result of changeWorkPattern: the raw String from the server, or the error message text.
     */
    public interface  ChangeIrrigateWorkPattern {
        void successInfo(String data);
        void failInfo(String destription);
    }

    /**
     * Result of changeWorkCondition. It has the same shape as ChangeIrrigateWorkPattern but is a
     * separate type, so one callback object cannot be mistaken for the other.
     */
    public interface ChangeIrrigateWorkCondition {
        void successInfo(String data);
        void failInfo(String destription);
    }

    /**
     * Result of getDeviceRealTimeDataByDevAddress. It carries the list exactly as onNext delivered
     * it.
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(List<RealTimeDataBean> data);
        void failInfo(String destription);
    }
}
