/*
 * Requests one node's history between two time strings for DeviceNodeItemHistoryDataActivity and
 * forwards the resulting DeviceNodeHisData list, or the failure message, to it. It uses the same
 * DeviceNodeHisDataModel as the device-level history presenters, but with a different contract and
 * the map key deviceNodeHisData.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.DeviceNodeItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceNodeHisDataContract;
import com.norvotia.fbwormmonitor.model.DeviceNodeHisDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class DeviceNodeHisDataPresenter extends BasePresenter<DeviceNodeItemHistoryDataActivity>
        implements DeviceNodeHisDataContract.DeviceNodeHisDataPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceNodeHisDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        // This must match the lookup in getDeviceNodeHistoryData. The other history presenters use
        // deviceHisData, which would not be found here.
        hashMap.put("deviceNodeHisData",iModels[0]);
        return hashMap;
    }

    @Override
    public void getDeviceNodeHistoryData(String nodeId, String devAddress, String startTime, String endTime) {
        DeviceNodeHisDataModel deviceNodeHisDataModel = (DeviceNodeHisDataModel) getModelMap().get("deviceNodeHisData");
        // nodeId and devAddress are both strings here and go to the model, together with the time
        // range, unchecked.
        deviceNodeHisDataModel.getDeviceNodeHisData(nodeId, devAddress, startTime, endTime, new DeviceNodeHisDataModel.DeviceNodeHisDataHint() {
            @Override
            public void successInfo(List<DeviceNodeHisData> response) {
                if (getIView() != null){
                    getIView().devicesNodeHisSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().devicesNodeHisFail(msg);
                }
            }
        });
    }

}
