/*
 * Contract for spore-device configuration. Its presenter updates general device settings, updates
 * spore sampling settings and reads them back as a SporeSettingConfigBean. The view has a success
 * and a failure callback for each of the three requests.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.SporeSettingConfigBean;

public class SporeDeviceConfigInfoContract {
    public interface SporeDeviceConfigInfoView {
        void updateDeviceSuccessInfo(String resetDeviceConfig);

        void updateDeviceFailInfo(String message);

        void updateSporeDeviceSuccessInfo(String setSporeParameterConfig);

        void updateSporeDeviceFailInfo(String message);

        void sporeDeviceSettingSuccessInfo(SporeSettingConfigBean sporeSettingConfigBean);

        void sporeDeviceSettingFailInfo(String message);
    }

    public interface SporeDeviceConfigInfoPresenter {
        /**
         * Both periods are ints, and no unit or range is enforced by this interface.
         */
        void updateDeviceConfig(String deviceAddress, String deviceName, int dataPostingPeriod, int onlineDetectionPeriod);

        /**
         * Passes the times, periods and run hours as strings and only the last two values as ints,
         * so number formatting is left to the caller.
         */
        void updateSporeSettingInfo(String deviceAddr, String beginTime, String samplingTime, String samplingPeriod, String runHour, int alarmHistogram, int monitorNoise);

        /**
         * The result arrives as a SporeSettingConfigBean through sporeDeviceSettingSuccessInfo.
         */
        void getSporeSettingInfo(String deviceAddr);
}
}
