/*
 * Contract for spore-device control. Its presenter sends named commands, reads real-time data and
 * switches mode, with success and failure callbacks for each.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

public class SporeDeviceControlContract {
    public interface SporeDeviceControlView {
        void realTimeDataSuccess(RealTimeDataBean realTimeData);

        void realTimeDataFail(String message);

        void sporeOrderSuccess(String sporeSetControlParameterConfig);

        void sporeOrderFail(String message);

        void sporeChangeModeSuccess(String sporeOrderChangeMode);

        void sporeChangeModeFail(String message);
    }

    public interface SporeDeviceControlPresenter {
        /**
         * A command is a name plus an int value, so this interface does not limit which names or
         * values are valid.
         */
        void sporeOrder(String deviceAddress, String name, int value);

        void getRealTimeData(String deviceAddress);

        /**
         * The mode is an int; the success callback receives only a String.
         */
        void changeMode(String deviceAddress, int mode);
    }
}
