/*
 * Fetches an irrigation device's operation log and returns a List of
 * IrrigationOperationHisDataBean or a failure message.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;

import java.util.List;

public class IrrigationDeviceControlHistoryContract {
    public interface IrrigationDeviceControlHistoryView {
        void irrigateHisDataSuccess(List<IrrigationOperationHisDataBean> hisDataList);//查看某个设备的灌溉历史数据成功
        void irrigateHisDataFail(String message);//查看某个设备的灌溉历史数据失败
    }

    public interface IrrigationDeviceControlHistoryPresenter {
        /**
         * Four positional String parameters with no type difference between them, so their order
         * must match the implementer.
         */
        void getIrrigationOperationLog(String s, String s1, String s2,String s3);
        //查看某个设备的灌溉历史数据
    }

}
