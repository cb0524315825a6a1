/*
 * Supplies node history data to BluetoothPrintForDeviceActivity using the same contract and model
 * as DeviceHisDataPresenter. getDeviceNodeHistoryData builds a DeviceNodeHisDataModel and asks for
 * a node's records between two times. It forwards the list or the failure message to the view when
 * getIView() is not null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.BluetoothPrintForDeviceActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceHisDataContract;
import com.norvotia.fbwormmonitor.model.DeviceNodeHisDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class DeviceHisDataPrintPresenter extends BasePresenter<BluetoothPrintForDeviceActivity>
        implements DeviceHisDataContract.DeviceNodeHisDataPresenter{
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceNodeHisDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        hashMap.put("deviceHisData",iModels[0]);
        return hashMap;
    }

    @Override
    public void getDeviceNodes(String devAddress) {
    }

    @Override
    public void getDeviceNodeHistoryData(String nodeId, String devAddress, String startTime, String endTime) {
        DeviceNodeHisDataModel deviceNodeHisDataModel = (DeviceNodeHisDataModel) getModelMap().get("deviceHisData");
        // Whatever list the model supplies is passed on as is; this presenter does not filter or
        // sort it.
        deviceNodeHisDataModel.getDeviceNodeHisData(nodeId, devAddress, startTime, endTime, new DeviceNodeHisDataModel.DeviceNodeHisDataHint() {
            @Override
            public void successInfo(List<DeviceNodeHisData> response) {
                if (getIView() != null){
                    getIView().devicesNodeHisSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                // A failed request is not retried here; the message goes straight to
                // devicesNodeHisFail.
                if (getIView() != null){
                    getIView().devicesNodeHisFail(msg);
                }
            }
        });
    }
}
