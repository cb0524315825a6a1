/*
 * Fetches a worm device's operation history over a time range as a List of
 * WormOperationHiaDataBean.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.WormOperationHiaDataBean;

import java.util.List;

public class WormDeviceControlHistoryContract {
    public interface WormDeviceControlHistoryView {
        void wormHisDataSuccess(List<WormOperationHiaDataBean> hisDataList);

        void wormHisDataFail(String message);
    }

    public interface WormDeviceControlHistoryPresenter {
        /**
         * The device address and both time bounds are all strings.
         */
        void getWormHisData(String deviceAddr, String beginTime, String endTime);
    }
}
