/*
 * Updates a device's name and its two intervals, and reports the result as a String or as a
 * failure message.
 */
package com.norvotia.fbwormmonitor.contract;

public class DeviceItemConfigInfoContract {
    public interface DeviceItemConfigInfoView {
        void upDeviceConfigSuccess(String s);//修改设备信息成功
        void upDeviceConfigFail(String message);//修改设备信息失败
    }
    public interface DeviceItemConfigInfoPresenter {
        /**
         * Both intervals are plain ints, so no unit or range is enforced here.
         */
        void updateDeviceConfig(String devID, String devName, int dataInterval, int refreshInterval);//修改设备信息
    }
}
