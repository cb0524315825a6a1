/*
 * Contract for one device's detail screen. It fetches the device's nodes as a Device and the
 * device's real-time data, each with a success and a failure callback.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

public class DeviceItemInfoContract {
    public interface DeviceItemInfoView {
        void devicesSuccess(Device devices);//查看设备所有节点成功
        void devicesFail(String message);//查看设备所有节点失败

        void devicesRealTimeDataSuccess(RealTimeDataBean realTimeDataBeans);//查看设备某节点实时数据成功
        void devicesRealTimeDataFail(String message);//查看设备某节点实时数据失败

    }
    public interface DeviceItemInfoPresenter {
        void getDeviceNodes(String devAddress);//查看设备所有节点
        /**
         * The success callback here gets a single RealTimeDataBean, whereas the batch, home and
         * map contracts receive a list.
         */
        void getDeviceRealTimeDataByDevAddress(String devAddress);//查看某设备实时数据
    }
}
