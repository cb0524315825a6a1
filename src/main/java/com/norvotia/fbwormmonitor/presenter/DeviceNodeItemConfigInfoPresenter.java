/*
 * Reads and writes the configuration of one device node for DeviceNodeItemConfigInfoActivity
 * through a DeviceNodeItemConfigInfoModel. getDeviceNodeConfig fetches a DeviceNode by integer id,
 * and updateDeviceNodeConfig sends the edited limits, units and names back; each reports to its
 * own pair of view methods. Both share the upDateDeviceNode key and a model created afresh per
 * call. Nothing fetched by the read is held for the update, so the view must pass every field
 * again.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.DeviceNodeItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.contract.DeviceNodeItemConfigInfoContract;
import com.norvotia.fbwormmonitor.model.DeviceNodeItemConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class DeviceNodeItemConfigInfoPresenter extends BasePresenter<DeviceNodeItemConfigInfoActivity>
        implements DeviceNodeItemConfigInfoContract.DeviceNodeItemConfigInfoPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceNodeItemConfigInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        hashMap.put("upDateDeviceNode",iModels[0]);
        return hashMap;
    }

    @Override
    public void getDeviceNodeConfig(int nodeId) {
        DeviceNodeItemConfigInfoModel deviceNodeItemConfigInfoModel = (DeviceNodeItemConfigInfoModel) getModelMap().get("upDateDeviceNode");
        // The read takes an int nodeId, while the history presenters pass node ids as strings.
        deviceNodeItemConfigInfoModel.getDeviceNodeConfig(nodeId, new DeviceNodeItemConfigInfoModel.DeviceNodeConfigInfoHint() {
            @Override
            public void successInfo(DeviceNode response) {
                if (getIView() != null){
                    getIView().deviceNodeConfigSuccess(response);
                }

            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().deviceNodeConfigFail(msg);
                }
            }
        });
    }

    /**
     * All thirteen values are forwarded to the model in the order declared. Swapping two arguments
     * of the same type, such as nodeLowerLimit and nodeUpperLimit, would still compile and send
     * the wrong limits.
     */
    @Override
    public void updateDeviceNodeConfig(String loginName, int associatedId, int aging, String email, int nameLimitMin, String nameLimitMax, String nameUnit, float nodeLowerLimit, float nodeUpperLimit, String secondName, String secondUnit, float secondLowerLimit, float secondUpperLimit) {
        DeviceNodeItemConfigInfoModel deviceItemConfigInfoModel = (DeviceNodeItemConfigInfoModel) getModelMap().get("upDateDeviceNode");
        // No check that a lower limit does not exceed its upper limit is made on either pair
        // before sending.
        deviceItemConfigInfoModel.updateDeviceNodeConfig(loginName, associatedId, aging, email, nameLimitMin, nameLimitMax, nameUnit, nodeLowerLimit, nodeUpperLimit, secondName, secondUnit, secondLowerLimit, secondUpperLimit, new DeviceNodeItemConfigInfoModel.UpdateDeviceNodeConfigInfoHint() {
            @Override
            public void successInfo(String response) {
                if (getIView() != null){
                    // The update reply is a string, unlike the read, which delivers a DeviceNode.
                    getIView().upDeviceNodeConfigSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().upDeviceNodeConfigFail(msg);
                }
            }
        });
    }
}
