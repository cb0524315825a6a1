/*
 * Loads a device and its node history for DeviceItemHistoryDataActivity. getDeviceNodes returns
 * one Device by address, and getDeviceNodeHistoryData returns a list of DeviceNodeHisData for a
 * node between a start time and an end time. Both go through a DeviceNodeHisDataModel made fresh
 * per call and report back through the view's success or fail methods. Neither method waits for or
 * reads the other's result.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.DeviceItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceHisDataContract;
import com.norvotia.fbwormmonitor.model.DeviceNodeHisDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class DeviceHisDataPresenter extends BasePresenter<DeviceItemHistoryDataActivity>
        implements DeviceHisDataContract.DeviceNodeHisDataPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceNodeHisDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        // The key deviceHisData is shared with DeviceHisDataPrintPresenter, which uses the same
        // model class.
        hashMap.put("deviceHisData",iModels[0]);
        return hashMap;
    }

    @Override
    public void getDeviceNodes(String devAddress) {
        DeviceNodeHisDataModel deviceNodeHisDataModel = (DeviceNodeHisDataModel) getModelMap().get("deviceHisData");
        deviceNodeHisDataModel.getDevice(devAddress, new DeviceNodeHisDataModel.DevicesInfoHint() {
            @Override
            public void successInfo(Device response) {
                if (getIView() != null){
                    getIView().devicesSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().devicesFail(msg);
                }
            }
        });
    }

    @Override
    public void getDeviceNodeHistoryData(String nodeId, String devAddress, String startTime, String endTime) {
        DeviceNodeHisDataModel deviceNodeHisDataModel = (DeviceNodeHisDataModel) getModelMap().get("deviceHisData");
        // The four strings are passed to the model as given. This presenter does not parse either
        // time or check that startTime precedes endTime.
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
