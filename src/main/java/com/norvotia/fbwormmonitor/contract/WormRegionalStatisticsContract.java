/*
 * Contract for regional pest statistics. It loads device groups and pest reports over a time
 * range, and each has its own success and failure callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;

import java.util.List;

public class WormRegionalStatisticsContract {
    public interface WormRegionalStatisticsView {
        void wormPlantReportSuccess(List<RealTimeWormReportBean> realTimeWormReportBeans);
        void wormPlantReportFail(String message);

        void groupSuccess(List<GroupBean> groupBeans);
        void groupFail(String s);
    }

    public interface WormRegionalStatisticsPresenter {
        void deviceGroup();//获取设备分组
        /**
         * The time range and user id are strings; the results arrive as a List of
         * RealTimeWormReportBean.
         */
        void getWormPlantReport(String beginTime, String endTime, String userId);
    }
}
