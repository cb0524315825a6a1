/*
 * Supplies the data behind the home view: weather for a coordinate pair, the list of device
 * groups, the devices in a group, and real-time readings either per device address or per group
 * and device type. Every method makes one httpService request, composes it with CommonTransformer
 * and subscribes a CommonSubscriber bound to WormApplication.getmContext(). Results go to a
 * method-specific callback interface: successInfo with the payload, or failInfo with ex.message
 * after the base onError. A typical flow is deviceGroup first, then using a returned group id for
 * getDevicesForGroup or getDeviceRealTimeDataByType. The model itself keeps no group or device
 * state between calls.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.CityWeatherBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

/**
 * 描述: 首页
 */
public class HomeModel extends BaseModel {

    /**
     * The coordinates are joined into one "lat,lon" string rather than sent as two parameters.
     */
    public void refreshWeather(double latitude, double longitude, final WeatherInfo weatherInfo) {
        // The doubles are converted with Java's default formatting. For example, 31.23 and 121.5
        // become "31.23,121.5", 30 becomes "30.0", and a very small value such as 0.0001 becomes
        // "1.0E-4".
        String position = latitude+ ","+longitude;
        httpService.cityWeather(position)
                .compose(new CommonTransformer<CityWeatherBean>())
                .subscribe(new CommonSubscriber<CityWeatherBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(CityWeatherBean data) {
                        weatherInfo.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        weatherInfo.failInfo(ex.message);
                    }
                });
    }

    /**
     * This takes no arguments and no token. The reply is a list of GroupBean that is passed on
     * unchanged.
     */
    public void deviceGroup(final GroupInfo groupInfo) {
        httpService.deviceGroup()
                .compose(new CommonTransformer<List<GroupBean>>())
                .subscribe(new CommonSubscriber<List<GroupBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<GroupBean> data) {
                        groupInfo.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        groupInfo.failInfo(ex.message);
                    }
                });
    }

    /**
     * groupId is forwarded as a string to getDevicesForGroupByGroupId. The devices arrive as one
     * list.
     */
    public void getDevicesForGroup(String groupId, final DevicesForGroupInfoHint devicesForGroupInfoHint) {
        httpService.getDevicesForGroupByGroupId(groupId)
                .compose(new CommonTransformer<List<Device>>())
                .subscribe(new CommonSubscriber<List<Device>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<Device> data) {
                        devicesForGroupInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        devicesForGroupInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * This fetches readings for one device address, but the reply is a list of RealTimeDataBean,
     * unlike the single-bean calls in DeviceItemInfoModel.
     */
    public void getDeviceRealTimeData(String deviceAddress, final DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        httpService.getDeviceRealTimeData(deviceAddress)
                .compose(new CommonTransformer<List<RealTimeDataBean>>())
                .subscribe(new CommonSubscriber<List<RealTimeDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeDataBean> data) {
                        deviceRealTimeDataInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        deviceRealTimeDataInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * This narrows the readings to one group and one deviceType. Both are passed as given, with no
     * check on the type value here. It shares the DeviceRealTimeDataInfoHint callback with
     * getDeviceRealTimeData, so one callback object can serve both.
     */
    public void getDeviceRealTimeDataByType(String groupId, int deviceType, final DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        httpService.getDeviceRealTimeDataByType(groupId,deviceType)
                .compose(new CommonTransformer<List<RealTimeDataBean>>())
                .subscribe(new CommonSubscriber<List<RealTimeDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeDataBean> data) {
                        deviceRealTimeDataInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        deviceRealTimeDataInfoHint.failInfo(ex.message);
                    }
                });
    }


    /**
     * Callback for refreshWeather. It receives the CityWeatherBean or the error message text.
     */
    public interface WeatherInfo {
        void successInfo(CityWeatherBean cityWeatherBean);
        void failInfo(String destription);
    }

    /**
     * Callback for deviceGroup, carrying the group list.
     */
    public interface GroupInfo {
        void successInfo(List<GroupBean> data);
        void failInfo(String destription);
    }

    /**
     * Callback for getDevicesForGroup, carrying the devices of the requested group.
     */
    public interface DevicesForGroupInfoHint {
        void successInfo(List<Device> data);
        void failInfo(String destription);
    }
    /**
     * Shared callback for both real-time queries. successInfo cannot tell which of the two
     * requests produced the list.
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(List<RealTimeDataBean> data);
        void failInfo(String destription);
    }
}
