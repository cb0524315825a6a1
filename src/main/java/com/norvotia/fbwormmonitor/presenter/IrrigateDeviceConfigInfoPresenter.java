/*
 * Fetches and updates an irrigation device's configuration for its configuration screen. Both
 * methods take a new model from getModelMap under "upDateIrrigateDevice" and pass it an anonymous
 * callback. The fetch delivers one Device to configSuccess, and the update delivers a message to
 * updateSuccess. Failures go to configFail or updateFail. No state is kept between the two calls,
 * so the screen must supply the id again for the update.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.IrrigateDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.contract.IrrigateDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.model.IrrigateDeviceConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class IrrigateDeviceConfigInfoPresenter extends BasePresenter<IrrigateDeviceConfigInfoActivity> implements IrrigateDeviceConfigInfoContract.IrrigateDeviceConfigInfoPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // The model is rebuilt on every call rather than held in a field.
        return loadModelMap(new IrrigateDeviceConfigInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // Both methods read this exact key, so renaming it here alone would make their lookups
        // return null.
        modelMap.put("upDateIrrigateDevice", args[0]);
        return modelMap;
    }

    @Override
    public void getIrrigateDeviceConfigInfo(String id) {

        IrrigateDeviceConfigInfoModel model = (IrrigateDeviceConfigInfoModel) getModelMap().get("upDateIrrigateDevice");
        // Only the id is sent, and the Device it produces is not kept by the presenter.
        model.getIrrigateDeviceConfigInfo(id, new IrrigateDeviceConfigInfoModel.DeviceConfigInfo() {
            @Override
            public void successInfo(Device device) {
                if (getIView() != null) {
                    // Forwarded only while getIView() is non-null; otherwise the Device is
                    // dropped.
                    getIView().configSuccess(device);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().configFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void updateIrrigateInfo(String id, String name, String num, String info, int orderNumber, int cardType, String ipId, int attributeValue, int attributeValue2, int attributeValue3, int attributeValue4, int attributeValue5, int attributeValue6) {

        IrrigateDeviceConfigInfoModel model = (IrrigateDeviceConfigInfoModel) getModelMap().get("upDateIrrigateDevice");
        // All thirteen values are forwarded by position. The six attributeValue ints cannot be
        // told apart by type, so their order here must match the model's parameters exactly.
        model.updateIrrigateInfo(id, name, num, info, orderNumber, cardType, ipId, attributeValue, attributeValue2, attributeValue3, attributeValue4, attributeValue5, attributeValue6, new IrrigateDeviceConfigInfoModel.UpdateIrrigateConfigInfo() {
            @Override
            public void successInfo(String msg) {
                if (getIView() != null) {
                    // The same updateSuccess and updateFail pair serves as the outcome channel for
                    // every field change.
                    getIView().updateSuccess(msg);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().updateFail(errorMessage);
                }
            }
        });
    }
}
