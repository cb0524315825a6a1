/*
 * Reads one device and its current readings. getDevice looks a device up by a node string, and
 * getDeviceRealTimeDataByDevAddress fetches live data by device address. Both use the common
 * chain: httpService call, CommonTransformer, then a CommonSubscriber on
 * WormApplication.getmContext(). Each forwards the single result object or the ApiException
 * message to its own callback interface. The methods keep no state and do not depend on each
 * other's order.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

public class DeviceItemInfoModel extends BaseModel {

    /**
     * node is passed straight to getDeviceForNode, and the reply is one Device rather than a list.
     */
    public void getDevice(String node, final DevicesInfoHint devicesInfoHint) {
        httpService.getDeviceForNode(node)
                .compose(new CommonTransformer<Device>())
                .subscribe(new CommonSubscriber<Device>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(Device data) {
                        devicesInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        devicesInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * This uses getDeviceRealTimeDataByDevAddress, which returns one RealTimeDataBean. HomeModel's
     * getDeviceRealTimeData returns a list instead.
     */
    public void getDeviceRealTimeDataByDevAddress(String deviceAddress, final DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        httpService.getDeviceRealTimeDataByDevAddress(deviceAddress)
                .compose(new CommonTransformer<RealTimeDataBean>())
                .subscribe(new CommonSubscriber<RealTimeDataBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(RealTimeDataBean data) {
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
     * Callback for getDevice: one Device on success, the message text on failure.
     */
    public interface DevicesInfoHint {
        void successInfo(Device device);
        void failInfo(String destription);
    }

    /**
     * Callback for getDeviceRealTimeDataByDevAddress, carrying the single bean.
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(RealTimeDataBean data);
        void failInfo(String destription);
    }


}
