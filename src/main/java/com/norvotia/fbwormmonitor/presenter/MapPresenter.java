/*
 * Feeds MapFragment with three independent lookups through MapModel: the device groups, the
 * devices of one group, and the real-time data of one device. Each method rebuilds the model via
 * getModelMap, reads it under the key "map", and hands it a callback. That callback forwards the
 * list or error message to the fragment's matching success or fail method. The presenter keeps no
 * state and enforces no order, so the caller chooses the groupId and deviceId it passes.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.MapContract;
import com.norvotia.fbwormmonitor.fragment.MapFragment;
import com.norvotia.fbwormmonitor.model.MapModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class MapPresenter extends BasePresenter<MapFragment> implements MapContract.MapPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        // Called once per request, so each request works with its own new MapModel.
        return loadModelMap(new MapModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only iModels[0] is stored, and with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        iModelMap.put("map",iModels[0]);
        return iModelMap;
    }


    @Override
    public void deviceGroup() {
        MapModel model = (MapModel) getModelMap().get("map");
        model.deviceGroup(new MapModel.GroupInfo() {
            @Override
            public void successInfo(List<GroupBean> list) {
                // The null check drops the result when getIView() returns null, which keeps a late
                // reply from throwing.
                if (getIView() != null) {
                    getIView().groupSuccess(list);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null) {
                    getIView().groupFail(msg);
                }
            }
        });
    }

    @Override
    public void getDevicesForGroup(String groupId) {
        MapModel model = (MapModel) getModelMap().get("map");
        // groupId is passed unchanged, and any checking of empty or unknown ids is left to the
        // model.
        model.getDevicesForGroup(groupId, new MapModel.DevicesForGroupInfoHint() {
            @Override
            public void successInfo(List<Device> list) {
                if (getIView()!=null) {
                    getIView().groupDevicesSuccess(list);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null) {
                    getIView().groupDevicesFail(msg);
                }
            }
        });
    }

    @Override
    public void getDeviceRealTimeData(String deviceId) {
        MapModel model = (MapModel) getModelMap().get("map");
        // deviceId goes to the model unchanged, and the list reaches devicesRealTimeDataSuccess as
        // received.
        model.getDeviceRealTimeData(deviceId, new MapModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(List<RealTimeDataBean> list) {
                if (getIView() !=null ) {
                    getIView().devicesRealTimeDataSuccess(list);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null ) {
                    getIView().devicesRealTimeDataFail(msg);
                }
            }
        });
    }
}
