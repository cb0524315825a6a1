/*
 * Connects SporeDeviceConfigInfoActivity to SporeDeviceConfigInfoModel for three requests:
 * updating a device's basic config, reading the spore setting config, and updating that setting.
 * Every method takes a fresh model from getModelMap under the key "upDateSporeDevice" and passes
 * its arguments through unchanged. It then sends the model's reply to a distinct pair of success
 * and fail methods on the activity, dropping it when getIView() returns null. The presenter holds
 * no fields, so the three calls share no state and need no order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.SporeDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.SporeSettingConfigBean;
import com.norvotia.fbwormmonitor.contract.SporeDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.model.SporeDeviceConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class SporeDeviceConfigInfoPresenter extends BasePresenter<SporeDeviceConfigInfoActivity> implements SporeDeviceConfigInfoContract.SporeDeviceConfigInfoPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // Each call returns a new model, so a read and a later update go through different model
        // instances.
        return loadModelMap(new SporeDeviceConfigInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // All three methods look up this key. Only iModels[0] is stored, and an empty argument
        // list throws.
        iModelMap.put("upDateSporeDevice",iModels[0]);
        return iModelMap;
    }

    @Override
    public void updateDeviceConfig(String deviceId, String name, int isShowAlarm, int type) {
        SporeDeviceConfigInfoModel sporeDeviceConfigInfoModel = (SporeDeviceConfigInfoModel) getModelMap().get("upDateSporeDevice");
        // isShowAlarm and type are ints passed through as given, and their allowed values are set
        // by the model.
        sporeDeviceConfigInfoModel.updateDeviceConfig(deviceId, name, isShowAlarm, type, new SporeDeviceConfigInfoModel.UpdateHint() {
            @Override
            public void successInfo(String msg) {
                if (getIView()!=null) {
                    getIView().updateDeviceSuccessInfo(msg);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null) {
                    getIView().updateDeviceFailInfo(msg);
                }
            }
        });
    }

    @Override
    public void getSporeSettingInfo(String deviceId) {
        SporeDeviceConfigInfoModel sporeDeviceConfigInfoModel = (SporeDeviceConfigInfoModel) getModelMap().get("upDateSporeDevice");
        sporeDeviceConfigInfoModel.getSporeSettingInfo(deviceId, new SporeDeviceConfigInfoModel.SporeSettingConfigInfo() {
            @Override
            public void successInfo(SporeSettingConfigBean configBean) {
                if (getIView() != null) {
                    // The config bean reaches the view as received, and a null bean is not checked
                    // here.
                    getIView().sporeDeviceSettingSuccessInfo(configBean);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null) {
                    getIView().sporeDeviceSettingFailInfo(msg);
                }
            }
        });
    }

    @Override
    public void updateSporeSettingInfo(String deviceId, String name, String LightStartTime, String LightEndTime, String remark, int templateControl, int updateCycle) {
        SporeDeviceConfigInfoModel sporeDeviceConfigInfoModel = (SporeDeviceConfigInfoModel) getModelMap().get("upDateSporeDevice");
        // Seven values pass straight to the model in the same order. LightStartTime and
        // LightEndTime stay strings, so any time format is the model's concern.
        sporeDeviceConfigInfoModel.updateSporeSettingInfo(deviceId, name, LightStartTime, LightEndTime, remark, templateControl, updateCycle, new SporeDeviceConfigInfoModel.UpdateSporeSettingConfigInfo() {
            @Override
            public void successInfo(String msg) {
                if (getIView() != null) {
                    getIView().updateSporeDeviceSuccessInfo(msg);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null) {
                    getIView().updateSporeDeviceFailInfo(msg);
                }
            }
        });
    }
}
