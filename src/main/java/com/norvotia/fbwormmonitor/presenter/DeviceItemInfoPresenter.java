/*
 * Drives DeviceItemInfoActivity with two reads keyed by device address: the Device record and its
 * current RealTimeDataBean. Both requests share one map key and a DeviceItemInfoModel that
 * getModelMap creates anew on each call. Each reply is routed to the matching success or fail view
 * method. The two reads do not depend on each other here, so the activity can issue them in either
 * order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.DeviceItemInfoContract;
import com.norvotia.fbwormmonitor.model.DeviceItemInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class DeviceItemInfoPresenter extends BasePresenter<DeviceItemInfoActivity>
        implements DeviceItemInfoContract.DeviceItemInfoPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceItemInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        hashMap.put("deviceNode",iModels[0]);
        return hashMap;
    }

    @Override
    public void getDeviceNodes(String devAddress) {
        // The same devAddress string identifies the device in both requests.
        DeviceItemInfoModel deviceItemInfoModel = (DeviceItemInfoModel) getModelMap().get("deviceNode");
        deviceItemInfoModel.getDevice(devAddress, new DeviceItemInfoModel.DevicesInfoHint() {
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
    public void getDeviceRealTimeDataByDevAddress(String devAddress) {
        DeviceItemInfoModel deviceItemInfoModel = (DeviceItemInfoModel) getModelMap().get("deviceNode");
        // Here success yields a single RealTimeDataBean, whereas
        // BatchOperationOfControllersPresenter's method of the same name receives a list.
        deviceItemInfoModel.getDeviceRealTimeDataByDevAddress(devAddress, new DeviceItemInfoModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(RealTimeDataBean response) {
                // As in getDeviceNodes, the view is checked for null, so a reply arriving while
                // getIView() returns null is ignored.
                if (getIView() != null){
                    getIView().devicesRealTimeDataSuccess(response);
                }

            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().devicesRealTimeDataFail(msg);
                }
            }
        });
    }
}
