/*
 * Contract for batch controller screens. Its presenter sends work-pattern and work-condition
 * changes and requests real-time data by address. The view declares a success and a failure
 * callback for each request, and failures carry only a message string.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

import java.util.List;

public class BatchOperationOfControllersContract {
    public interface BatchOperationOfControllersView {
        void changeWorkPatternSuccess(String s);

        void changeWorkPatternFail(String message);

        void changeWorkConditionSuccess(String s);

        void changeWorkConditionFail(String message);

        void devicesRealTimeDataSuccess(List<RealTimeDataBean> realTimeDataList);

        void devicesRealTimeDataFail(String message);
    }

    public interface BatchOperationOfControllersPresenter {
        void changeWorkPattern(String id, String workPattern, String funcCode);

        /**
         * Has the same three String parameters as changeWorkPattern; its outcome goes to the
         * changeWorkCondition callbacks.
         */
        void changeWorkCondition(String id, String workPattern, String funcCode);

        /**
         * Takes one address, yet the matching success callback receives a List of
         * RealTimeDataBean.
         */
        void getDeviceRealTimeDataByDevAddress(String devAddress);
    }

}
