/*
 * Contract for an irrigation factor's history screen. Its presenter first can load the device's
 * factors as a Device and then one factor's history over a time range, and each request has its
 * own callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;

import java.util.List;

public class IrrigationItemHistoryDataContract {
    public interface IrrigationItemHistoryDataView {
        void factorsSuccess(Device devices);//查看某个设备因子配置成功
        void factorsFail(String message);//查看某个设备因子配置失败

        void irrigateHisDataSuccess(List<IrrigateFactorHisDataBean> hisDataList);
        //查看某个设备的某个因子的历史数据成功
        void irrigateHisDataFail(String message);//查看某个设备的某个因子的历史数据失败
    }
    public interface IrrigationItemHistoryDataPresenter {
        /**
         * The alarm flag and user id are strings; the result is one Device holding the factor
         * configuration.
         */
        void getFactors(String devAddress,String isEnabledAlarm,String userId);//查看某个设备因子配配置
        /**
         * The begin and end times are strings, and the results arrive as a List of
         * IrrigateFactorHisDataBean.
         */
        void getIrrigationHistoryData(String devAddress,String factorId,String beginTime,String endTime);
        //查看某个设备的某个因子的历史数据
    }
}
