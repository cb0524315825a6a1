/*
 * Pairs a view and a presenter for building an auto-mode condition. The presenter lists a user's
 * devices and fetches one device's factors, and each outcome has a success and a failure callback
 * in the view.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;

import java.util.List;

public class AddAutoModelConditionContract {
    public interface AddAutoModelConditionView{
        void devicesSuccess(List<Device> devices);//查看所有用户设备成功
        void devicesFail(String message);//查看所有用户设备失败
        void factorsSuccess(Device device);//查询设备所有因子成功
        void factorsFail(String message);//查询设备所有因子失败
    }

    public interface AddAutoModelConditionPresenter{
        void getUserAllDevice(String userId);//查看所有用户设备
        /**
         * Takes the alarm flag as a String rather than a boolean; the result comes back as one
         * Device, through factorsSuccess or factorsFail.
         */
        void getFactors(String devAddress,String isEnabledAlarm,String userId);//查看设备所有节点
    }

}
