/*
 * Drives an irrigation device detail screen with three independent calls: loading its factors as
 * one Device, loading real-time readings, and sending a work-condition change. Each call obtains a
 * new model from getModelMap under "devicefactors". Each gives the model an anonymous callback
 * whose success and failure branches map to their own pair of view methods. Results are dropped
 * whenever getIView() returns null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigateItemInfoContract;
import com.norvotia.fbwormmonitor.model.IrrigateItemInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigateItemInfoPresenter extends BasePresenter<IrrigateItemInfoActivity> implements IrrigateItemInfoContract.IrrigateItemInfoPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // A fresh model per call means the three requests never see each other's results.
        return loadModelMap(new IrrigateItemInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // All three requests read this key, so it must stay in step with them.
        modelMap.put("devicefactors", args[0]);
        return modelMap;
    }

    @Override
    public void getFactors(String id, String factorId, String msgType) {

        IrrigateItemInfoModel model = (IrrigateItemInfoModel) getModelMap().get("devicefactors");
        // id, factorId and msgType pass through unchanged, and the reply is a single Device rather
        // than a list.
        model.getFactors(id, factorId, msgType, new IrrigateItemInfoModel.FactorsInfoHint() {
            @Override
            public void successInfo(Device device) {
                if (getIView() != null) {
                    getIView().factorsSuccess(device);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().factorsFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void getDeviceRealTimeDataByDevAddress(String id) {
        IrrigateItemInfoModel model = (IrrigateItemInfoModel) getModelMap().get("devicefactors");
        // Readings come back as a list that the view receives unchanged, and nothing is stored for
        // comparison with later polls.
        model.getDeviceRealTimeDataByDevAddress(id, new IrrigateItemInfoModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(List<RealTimeDataBean> data) {
                if (getIView() != null) {
                    getIView().devicesRealTimeDataSuccess(data);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().devicesRealTimeDataFail(errorMessage);
                }
            }
        });

    }

    @Override
    public void changeWorkCondition(String deviceAddress, String actuatorNo, String operate) {
        IrrigateItemInfoModel model = (IrrigateItemInfoModel) getModelMap().get("devicefactors");
        // deviceAddress, actuatorNo and operate are strings passed through unchecked. The view
        // learns the outcome only through the returned message.
        model.changeWorkCondition(deviceAddress, actuatorNo, operate, new IrrigateItemInfoModel.ChangeIrrigateWorkCondition() {
            @Override
            public void successInfo(String msg) {
                if (getIView() != null) {
                    // The presenter does not re-read real-time data after a change, so the view
                    // must request it if it needs fresh readings.
                    getIView().changeWorkConditionSuccess(msg);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().changeWorkConditionFail(errorMessage);
                }
            }
        });

    }
}
