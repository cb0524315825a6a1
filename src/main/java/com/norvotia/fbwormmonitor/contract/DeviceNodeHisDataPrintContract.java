/*
 * Contract for a printable history report. Its presenter can delete a report record by id or query
 * a node's history over a time range. Deletion and query each have their own success and failure
 * callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;

import java.util.List;

public class DeviceNodeHisDataPrintContract {
    public interface DeviceNodeHisDataPrintView {
        void delHisDataSuccess(String s);//删除设备节点历史报表数据成功
        void delHisDataFail(String message);//删除设备节点历史报表数据失败
        void devicesNodeHisSuccess(List<DeviceNodeHisData> hisDataList);//查看某个节点的历史数据成功
        void devicesNodeHisFail(String message);//查看某个节点的历史数据失败
    }

    public interface DeviceNodeHisDataPrintPresenter {
        /**
         * Takes only a record id string and is not tied to the device address or factor id used by
         * the query.
         */
        void delHistoryData(String id);//删除设备节点历史报表数据
        void getDeviceNodeHistoryData(String devAddress, String factorId, String beginTime, String endTime);//查看某个节点的历史数据
    }

}
