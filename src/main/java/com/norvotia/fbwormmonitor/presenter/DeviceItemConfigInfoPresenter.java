/*
 * Sends an edited device configuration (address, name and two integer settings) to a
 * DeviceItemConfigInfoModel. It reports the string reply or the failure message to
 * DeviceItemConfigInfoActivity. A new model and map are built for the request, and the view is
 * called only when getIView() returns non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.DeviceItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.contract.DeviceItemConfigInfoContract;
import com.norvotia.fbwormmonitor.model.DeviceItemConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class DeviceItemConfigInfoPresenter extends BasePresenter<DeviceItemConfigInfoActivity>
        implements DeviceItemConfigInfoContract.DeviceItemConfigInfoPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceItemConfigInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        hashMap.put("upDateDevice",iModels[0]);
        // The key upDateDevice is read back in updateDeviceConfig.
        return hashMap;
    }

    @Override
    public void updateDeviceConfig(String address, String name, int iCycleState, int iWorkType) {
        DeviceItemConfigInfoModel deviceItemConfigInfoModel = (DeviceItemConfigInfoModel) getModelMap().get("upDateDevice");
        // iCycleState and iWorkType are passed through as raw ints; their allowed values are not
        // checked here.
        deviceItemConfigInfoModel.updateDeviceConfig(address, name, iCycleState, iWorkType, new DeviceItemConfigInfoModel.UpdateHint() {
            @Override
            public void successInfo(String response) {
                // This presenter does not parse the reply string before handing it on.
                if (getIView() != null){
                    getIView().upDeviceConfigSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().upDeviceConfigFail(msg);
                }
            }
        });
    }
}
