/*
 * Serves the home screen with four independent requests: weather by coordinates, the group list,
 * the devices in a group, and real-time data by type. Each request runs on a new HomeModel from
 * getModelMap. Each one hands the model an anonymous callback whose two methods forward the
 * success payload or the error message to a pair of view methods, skipping both if getIView()
 * returns null. The requests share no state.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.CityWeatherBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.HomeContract;
import com.norvotia.fbwormmonitor.fragment.HomeFragment;
import com.norvotia.fbwormmonitor.model.HomeModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class HomePresenter extends BasePresenter<HomeFragment> implements HomeContract.HomePresenter {

    /**
     * A new HomeModel is built on each call, so separate requests never share a model instance.
     */
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new HomeModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // Every request below reads this "home" key. Changing it in only one place makes get
        // return null and the following model call throw.
        modelMap.put("home", args[0]);
        return modelMap;
    }

    @Override
    public void refreshCityWeather(double lon, double lat) {

        HomeModel model = (HomeModel) getModelMap().get("home");
        // The parameters arrive as lon, lat but are handed to the model as lat, lon. Callers must
        // therefore keep longitude first here, while the model receives latitude first.
        model.refreshWeather(lat, lon, new HomeModel.WeatherInfo() {
            @Override
            public void successInfo(CityWeatherBean cityWeatherBean) {
                if (getIView() != null) {
                    // The weather bean is forwarded whole, and the presenter neither inspects nor
                    // caches it.
                    getIView().weatherSuccess(cityWeatherBean);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().weatherFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void deviceGroup() {

        HomeModel model = (HomeModel) getModelMap().get("home");
        // Takes no input. The view receives either the whole group list or one error string.
        model.deviceGroup(new HomeModel.GroupInfo() {
            @Override
            public void successInfo(List<GroupBean> groupBeans) {
                if (getIView() != null) {
                    getIView().groupSuccess(groupBeans);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().groupFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void getDevicesForGroup(String groupId) {
        HomeModel model = (HomeModel) getModelMap().get("home");
        // groupId is passed through unchecked, and the presenter keeps no record of which group
        // was last requested.
        model.getDevicesForGroup(groupId, new HomeModel.DevicesForGroupInfoHint() {
            @Override
            public void successInfo(List<Device> devices) {
                if (getIView() != null) {
                    getIView().groupDevicesSuccess(devices);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().groupDevicesFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void getDeviceRealTimeDataByType(String id, int dataType) {
        HomeModel model = (HomeModel) getModelMap().get("home");
        // dataType is passed through unchanged, and the presenter does not check its range.
        model.getDeviceRealTimeDataByType(id, dataType, new HomeModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(List<RealTimeDataBean> data) {
                if (getIView() != null) {
                    // Success and failure go to the view methods ending in 1, a different pair
                    // from the devicesRealTimeDataSuccess pair used in IrrigateItemInfoPresenter.
                    getIView().devicesRealTimeDataSuccess1(data);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().devicesRealTimeDataFail1(errorMessage);
                }
            }
        });
    }
}
