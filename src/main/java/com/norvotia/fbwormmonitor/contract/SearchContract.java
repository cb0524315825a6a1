/*
 * Contract for the search screen. It lists the user's devices and fetches real-time data by device
 * type, and each result has a success and a failure callback.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

import java.util.List;

public class SearchContract {
    public interface SearchView {
        void devicesSuccess(List<Device> devices);
        void devicesFail(String message);

        void devicesRealTimeDataSuccess1(List<RealTimeDataBean> realTimeDataList);
        void devicesRealTimeDataFail1(String message);

    }

    public interface SearchPresenter {
        void getDevices();
        /**
         * The type is an int here, while HomeContract's version takes a String type plus a page
         * number.
         */
        void getDeviceRealTimeDataByType(int type);//查看用户某类型设备实时数据
    }

}
