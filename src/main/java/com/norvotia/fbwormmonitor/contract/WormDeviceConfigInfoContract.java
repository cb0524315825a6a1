/*
 * Contract for worm-device configuration. Its presenter reads the worm settings as a
 * WormSettingConfigBean, updates them, and updates general device settings. The view has a success
 * and a failure callback for each request.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.WormSettingConfigBean;

public class WormDeviceConfigInfoContract {
    public interface WormDeviceConfigInfoView {
        void wormDeviceSettingSuccessInfo(WormSettingConfigBean wormSettingConfigBean);

        void wormDeviceSettingFailInfo(String message);

        void updateWormDeviceSuccessInfo(String setWormParameterConfig);

        void updateWormDeviceFailInfo(String message);

        void updateDeviceSuccessInfo(String resetDeviceConfig);

        void updateDeviceFailInfo(String message);
    }

    public interface WormDeviceConfigInfoPresenter {
        void updateDeviceConfig(String deviceAddress, String deviceName, int dataPostingPeriod, int onlineDetectionPeriod);

        /**
         * After the address and begin time come two ints and four doubles, positionally; adjacent
         * doubles can be swapped without a compile error.
         */
        void updateWormSettingInfo(String deviceAddress, String beginTime, int attractWorm, int rainProofTime, double wetSpraying, double wetSprayingHysteresis, double drySpraying, double drySprayingHysteresis);

        /**
         * The result arrives as a WormSettingConfigBean, whose boxed fields may be null.
         */
        void getWormSettingInfo(String deviceAddress);
    }
}
