/*
 * Contract for the home screen. Its presenter loads device groups, refreshes the weather from
 * coordinates, lists a group's devices and pages real-time data by device type. The view has a
 * success and a failure callback for each of these four requests.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.CityWeatherBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;

import java.util.List;

public class HomeContract {
    public interface HomeView {
        void groupSuccess(List<GroupBean> groupBeans);
        void groupFail(String s);
        void weatherSuccess(CityWeatherBean cityWeatherBean);
        void weatherFail(String s);
        void groupDevicesSuccess(List<Device> devices);
        void groupDevicesFail(String s);
        void devicesRealTimeDataSuccess1(List<RealTimeDataBean> realTimeDataList);
        void devicesRealTimeDataFail1(String message);
    }

    public interface HomePresenter {
        void deviceGroup();//获取设备分组
        /**
         * Takes doubles, the same type as the static longitude and latitude in GlobalConst.
         */
        void refreshCityWeather(double longitude,double latitude);//根据当前经纬度，刷新天气
        void getDevicesForGroup(String s);//根据当前分组，查询该分组下设备
        /**
         * Paged by pageNo, with the device type passed as a String; results arrive through
         * devicesRealTimeDataSuccess1 or devicesRealTimeDataFail1.
         */
        void getDeviceRealTimeDataByType(String deviceType,int pageNo);//查看用户某类型设备实时数据
    }

}
