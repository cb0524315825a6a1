/*
 * Serves a history view of device nodes. It queries a node's history over a time range, deletes a
 * history record by id, and repeats the device and real-time lookups also found in
 * DeviceItemInfoModel. Every method runs one httpService request through CommonTransformer and a
 * CommonSubscriber on WormApplication.getmContext(). Each reports through its own nested callback
 * interface, with the payload on success and only ex.message on failure. Nothing is cached, so
 * after delHistoryData a caller must call getDeviceNodeHisData again to see the updated list.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class DeviceNodeHisDataModel extends BaseModel {

    /**
     * startTime and endTime are forwarded as strings without parsing or ordering checks. Their
     * format and whether the range is valid are left to the server. The token goes first in the
     * service call's arguments.
     */
    public void getDeviceNodeHisData(String token, String nodeId, String startTime, String endTime, final DeviceNodeHisDataHint deviceNodeHisDataHint) {
        httpService.getDeviceNodeHistory(token,nodeId,startTime,endTime)
                .compose(new CommonTransformer<List<DeviceNodeHisData>>())
                .subscribe(new CommonSubscriber<List<DeviceNodeHisData>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<DeviceNodeHisData> data) {
                        // The list is passed on as received. An empty range reaches the caller as
                        // whatever list onNext delivers, not through failInfo.
                        deviceNodeHisDataHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        deviceNodeHisDataHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * stringID is forwarded unchanged to delHisDataById. The server's String reply is the only
     * sign of success.
     */
    public void delHistoryData(String stringID, final DelHistoryHint delHistoryHint) {
        httpService.delHisDataById(stringID)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String data) {
                        delHistoryHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        delHistoryHint.failInfo(ex.message);
                    }
                });
    }



    /**
     * The parameter is named typeId, but it is sent to getDeviceForNode exactly as
     * DeviceItemInfoModel.getDevice sends its node argument.
     */
    public void getDevice(String typeId, final DevicesInfoHint devicesInfoHint) {
        httpService.getDeviceForNode(typeId)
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
     * This is the same request and callback shape as DeviceItemInfoModel's method of this name,
     * but it is declared here with this class's own DeviceRealTimeDataInfoHint type.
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
     * Callback for getDeviceNodeHisData, carrying the list of history entries.
     */
    public interface DeviceNodeHisDataHint {
        void successInfo(List<DeviceNodeHisData> data);
        void failInfo(String destription);
    }
    /**
     * Callback for delHistoryData, carrying the server's reply string.
     */
    public interface DelHistoryHint {
        void successInfo(String data);
        void failInfo(String destription);
    }

    /**
     * Callback for getDevice. It is a nested type of this class, so it cannot be used in place of
     * DeviceItemInfoModel.DevicesInfoHint.
     */
    public interface DevicesInfoHint {
        void successInfo(Device device);
        void failInfo(String destription);
    }
    /**
     * Callback for getDeviceRealTimeDataByDevAddress with a single bean, nested here for the same
     * reason.
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(RealTimeDataBean data);
        void failInfo(String destription);
    }

}
