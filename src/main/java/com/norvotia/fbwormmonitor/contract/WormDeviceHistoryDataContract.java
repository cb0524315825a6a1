/*
 * Fetches a worm device's report history over a time range as a List of
 * WormDeviceReportHisDataBean.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;

import java.util.List;

public class WormDeviceHistoryDataContract {
    public interface WormDeviceHistoryDataView {
        void wormHisDataSuccess(List<WormDeviceReportHisDataBean> hisDataList);

        void wormHisDataFail(String message);
    }

    public interface WormDeviceHistoryDataPresenter {
        /**
         * Has the same signature as the control-history contract's getWormHisData but returns a
         * different bean type.
         */
        void getWormHisData(String deviceAddr, String beginTime, String endTime);
    }
}
