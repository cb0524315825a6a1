/*
 * Contract for worm-device control: it sends named commands and reads real-time data as a
 * WormRealDataBean.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.WormRealDataBean;

public class WormDeviceControlContract {
    public interface WormDeviceControlView {
        void wormOrderSuccessInfo(String setWormControlParameterConfig);

        void wormOrderFailInfo(String message);

        void realTimeDataSuccess(WormRealDataBean realTimeData);

        void realTimeDataFail(String message);
    }

    public interface WormDeviceControlPresenter {
        /**
         * A command is a name plus an int value; the success callback receives only a String.
         */
        void wormOrder(String deviceAddress, String name, int value);

        void getRealTimeData(String deviceAddress);
    }
}
