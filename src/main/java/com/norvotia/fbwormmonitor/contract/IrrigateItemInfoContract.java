/*
 * Contract for an irrigation device's detail screen. Its presenter fetches factor configuration,
 * changes work conditions and requests real-time data. The view has a success and a failure
 * callback for each request, and the real-time success callback takes a list.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

import java.util.List;

public class IrrigateItemInfoContract {
    public interface IrrigateItemInfoView {
        void factorsSuccess(Device devices);//查看某个设备因子配置成功
        void factorsFail(String message);//查看某个设备因子配置失败

        void changeWorkConditionSuccess(String s);//批量改变设备工作条件成功
        void changeWorkConditionFail(String message);//批量改变设备工作条件失败
        void devicesRealTimeDataSuccess(List<RealTimeDataBean> realTimeDataBeans);//获取某个设备实时数据成功
        void devicesRealTimeDataFail(String message);//获取某个设备实时数据失败
    }
    public interface IrrigateItemInfoPresenter {
        /**
         * Passes the alarm flag and user id as strings; the result arrives as one Device through
         * factorsSuccess or factorsFail.
         */
        void getFactors(String devAddress,String isEnabledAlarm,String userId);//查看某个设备因子配置

        /**
         * Takes three condition strings and no device address, so this interface does not say
         * which devices a change applies to.
         */
        void changeWorkCondition(String workCondition,String runCondition,String wormCondition);
        //批量改变设备工作条件
        void getDeviceRealTimeDataByDevAddress(String deviceType);//获取某个设备实时数据
    }
}
