/*
 * Presenter for a device-history screen: it fetches a device's nodes as one Device and one node's
 * history over a time range as a list. Each result has its own pair of callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;

import java.util.List;

public class DeviceHisDataContract {
    public interface DeviceNodeHisDataView {
        void devicesSuccess(Device devices);//查看设备所有节点成功
        void devicesFail(String message);//查看设备所有节点失败
        void devicesNodeHisSuccess(List<DeviceNodeHisData> hisDataList);//查看某个节点的历史数据成功
        void devicesNodeHisFail(String message);//查看某个节点的历史数据失败
    }

    public interface DeviceNodeHisDataPresenter {
        void getDeviceNodes(String devAddress);//查看设备所有节点
        /**
         * The time range is passed as two strings, so this interface leaves their format open; the
         * results arrive as a List of DeviceNodeHisData.
         */
        void getDeviceNodeHistoryData(String devAddress, String factorId, String beginTime, String endTime);//查看某个节点的历史数据
    }

}
