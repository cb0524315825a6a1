/*
 * Loads two things for the caller through the inherited httpService: the whole device list for a
 * token, and the factor details of one device. Each request is composed with CommonTransformer and
 * subscribed with a CommonSubscriber built on WormApplication.getmContext(). Results go back only
 * through the caller's callback interface, never as a return value. The two methods share no
 * state, so they can be called in any order.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class AddAutoModelConditionModel extends BaseModel {

    /**
     * The token is passed unchanged. The list from onNext is handed to devicesInfoHint.successInfo
     * as it arrives.
     */
    public void getUserAllDevice(String token, final DevicesInfoHint devicesInfoHint) {
        httpService.getUserAllDevice(token)
                .compose(new CommonTransformer<List<Device>>())
                .subscribe(new CommonSubscriber<List<Device>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<Device> data) {
                        devicesInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // super.onError runs before the callback, so the base subscriber's own
                        // error handling comes first. The caller then gets only the message text,
                        // not the ApiException itself.
                        super.onError(ex);
                        devicesInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * deviceAddr and nodeType go to the service together, and the reply is one Device object
     * carrying the factors, not a list.
     */
    public void getFactors(String token, String deviceAddr, String nodeType, final FactorsInfoHint factorsInfoHint) {
        httpService.getFactorForDeviceByAddress(token,deviceAddr,nodeType)
                .compose(new CommonTransformer<Device>())
                .subscribe(new CommonSubscriber<Device>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(Device data) {
                        factorsInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        factorsInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * Callback pair for getUserAllDevice. successInfo takes the list, failInfo takes ex.message.
     */
    public interface DevicesInfoHint {
        void successInfo(List<Device> devices);
        void failInfo(String destription);
    }

    /**
     * Callback pair for getFactors. It has the same shape as DevicesInfoHint but carries a single
     * Device.
     */
    public interface FactorsInfoHint {
        void successInfo(Device device);
        void failInfo(String destription);
    }
}
