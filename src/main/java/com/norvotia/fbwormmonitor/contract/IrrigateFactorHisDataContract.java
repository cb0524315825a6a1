/*
 * Requests one irrigation device's history over a time range and returns a List of
 * IrrigateFactorHisDataBean or a failure message.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;

import java.util.List;

public class IrrigateFactorHisDataContract {
    public interface IrrigateFactorHisDataView {
        void irrigateHisDataSuccess(List<IrrigateFactorHisDataBean> hisDataList);//查看某个设备的历史数据成功
        void irrigateHisDataFail(String message);//查看某个设备的历史数据失败
    }

    public interface IrrigateFactorHisDataPresenter {
        /**
         * All four arguments are strings, including the node id and both times.
         */
        void getIrrigationHistoryData(String devAddress, String nodeId, String beginTime, String endTime);//查看某个设备的历史数据
    }

}
