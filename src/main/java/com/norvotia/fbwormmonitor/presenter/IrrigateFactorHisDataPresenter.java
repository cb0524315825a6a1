/*
 * Requests irrigation factor history for the history screen and passes the resulting bean list or
 * error text back. getIrrigationHistoryData builds a fresh model through getModelMap, reads it
 * back under "irrigateHisData", and forwards id, foreignKey, msgType and date unchanged. The
 * callback reaches the view only if getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.IrrigationFactorHistoryDataActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigateFactorHisDataContract;
import com.norvotia.fbwormmonitor.model.IrrigateFactorHisDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigateFactorHisDataPresenter extends BasePresenter<IrrigationFactorHistoryDataActivity> implements IrrigateFactorHisDataContract.IrrigateFactorHisDataPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // Builds a new model each time, so repeated history queries do not share state.
        return loadModelMap(new IrrigateFactorHisDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // IrrigationDeviceControlHistoryPresenter uses the same key string. This causes no clash
        // because each call builds its own map.
        modelMap.put("irrigateHisData", args[0]);
        return modelMap;
    }

    @Override
    public void getIrrigationHistoryData(String id, String foreignKey, String msgType, String date) {

        IrrigateFactorHisDataModel model = (IrrigateFactorHisDataModel) getModelMap().get("irrigateHisData");
        // The date string is not parsed here, so its format is whatever the model expects.
        model.getIrrigationHistoryData(id, foreignKey, msgType, date, new IrrigateFactorHisDataModel.IrrigateHisDataInfo() {
            @Override
            public void successInfo(List<IrrigateFactorHisDataBean> irrigateHisData) {
                if (getIView() != null) {
                    // The list is forwarded as received, including when it is empty.
                    getIView().irrigateHisDataSuccess(irrigateHisData);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().irrigateHisDataFail(errorMessage);
                }
            }
        });
    }
}
