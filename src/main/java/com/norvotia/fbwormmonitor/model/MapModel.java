/*
 * Serves three lookups: the list of device groups, the devices in one group, and a device's
 * real-time input and output values. Each method calls httpService with its arguments unchanged,
 * subscribes with the application context and hands the emitted list to its own listener. The
 * group id for getDevicesForGroup and the device address for getDeviceRealTimeData come from the
 * caller. The class holds no state linking the calls and enforces no order.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

public class MapModel extends BaseModel {
    //获取分组信息
    public void deviceGroup(GroupInfo groupInfo) {
        // Takes no arguments; the emitted group list goes to successInfo unchanged, and on failure
        // the base subscriber's onError runs before failInfo gets the message.
        httpService.deviceGroup()
                .compose(new CommonTransformer<List<GroupBean>>())
                .subscribe(new CommonSubscriber<List<GroupBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<GroupBean> groupBeanList) {
                        groupInfo.successInfo(groupBeanList);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        groupInfo.failInfo(e.message);
                    }
                });
    }

    public interface GroupInfo {
        void successInfo(List<GroupBean> groupBeanList);

        void failInfo(String error);
    }

    //通过分组id获取该组下的所有设备列表
    public void getDevicesForGroup(String groupId, DevicesForGroupInfoHint devicesForGroupInfoHint) {
        // groupId is passed to the service unchanged, and the devices emitted for it reach
        // successInfo as a list.
        httpService.getDevicesForGroupByGroupId(groupId)
                .compose(new CommonTransformer<List<Device>>())
                .subscribe(new CommonSubscriber<List<Device>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<Device> deviceList) {
                        devicesForGroupInfoHint.successInfo(deviceList);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        devicesForGroupInfoHint.failInfo(e.message);
                    }
                });
    }

    public interface DevicesForGroupInfoHint {
        void successInfo(List<Device> deviceList);

        void failInfo(String error);
    }

    //获取当前监测单元的实时输入输出值
    public void getDeviceRealTimeData(String deviceAddr, DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        // Calls the general real-time endpoint, not the irrigation one used by
        // IrrigateItemInfoModel, though both deliver RealTimeDataBean lists.
        httpService.getDeviceRealTimeData(deviceAddr)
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

    /**
     * Listener for real-time values; it has the same shape as the one in IrrigateItemInfoModel but
     * is a distinct nested type.
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(List<RealTimeDataBean> deviceRealTimeDatas);

        void failInfo(String error);
    }
}
