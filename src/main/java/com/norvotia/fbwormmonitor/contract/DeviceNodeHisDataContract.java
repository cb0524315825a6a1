/*
 * Fetches one node's history for a device over a begin/end time range and returns a List of
 * DeviceNodeHisData or a failure message.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;

import java.util.List;

public class DeviceNodeHisDataContract {
    public interface DeviceNodeHisDataView {
        void devicesNodeHisSuccess(List<DeviceNodeHisData> hisDataList);//查看某个节点的历史数据成功
        void devicesNodeHisFail(String message);//查看某个节点的历史数据失败
    }

    public interface DeviceNodeHisDataPresenter {
        /**
         * The device address, factor id and both times are all strings.
         */
        void getDeviceNodeHistoryData(String devAddress, String factorId, String beginTime, String endTime);//查看某个节点的历史数据
    }

}
