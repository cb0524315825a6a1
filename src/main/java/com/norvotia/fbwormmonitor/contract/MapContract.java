/*
 * Contract for the map screen. Its presenter loads device groups, lists a group's devices and
 * fetches real-time data for an address. The view declares a success and a failure callback for
 * each of the three requests.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

import java.util.List;

public class MapContract {
    public interface MapView {
        void groupSuccess(List<GroupBean> groupBeans);
        void groupFail(String s);
        void groupDevicesSuccess(List<Device> devices);
        void groupDevicesFail(String s);
        void devicesRealTimeDataSuccess(List<RealTimeDataBean> realTimeDataList);
        void devicesRealTimeDataFail(String message);

    }

    public interface MapPresenter {
        void deviceGroup();//获取设备分组
        void getDevicesForGroup(String id);//根据当前分组，查询该分组下设备
        /**
         * Takes a single address, yet the success callback receives a List of RealTimeDataBean.
         */
        void getDeviceRealTimeData(String devAddress);//查看某设备实时数据
    }

}
