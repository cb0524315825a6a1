/*
 * Loads the operation log of an irrigation device for the control-history screen.
 * getIrrigationOperationLog gets a fresh model from getModelMap, reads it back under
 * "irrigateHisData", and forwards its four string arguments unchanged. The callback passes the
 * list of operation records or the error text to the view while getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.IrrigateDeviceControlHistoryActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigationDeviceControlHistoryContract;
import com.norvotia.fbwormmonitor.model.IrrigationDeviceControlHistoryModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigationDeviceControlHistoryPresenter extends BasePresenter<IrrigateDeviceControlHistoryActivity> implements IrrigationDeviceControlHistoryContract.IrrigationDeviceControlHistoryPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // Each call creates its own model, so consecutive log queries are independent.
        return loadModelMap(new IrrigationDeviceControlHistoryModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // Shares its key with IrrigateFactorHisDataPresenter but not its map, since each
        // getModelMap call creates a new one.
        modelMap.put("irrigateHisData", args[0]);
        return modelMap;
    }


    @Override
    public void getIrrigationOperationLog(String id, String foreignKey, String msgType, String date) {
        IrrigationDeviceControlHistoryModel model = (IrrigationDeviceControlHistoryModel) getModelMap().get("irrigateHisData");
        // No argument is checked here, so a malformed date or msgType surfaces only through
        // failInfo.
        model.getIrrigationOperationLog(id, foreignKey, msgType, date, new IrrigationDeviceControlHistoryModel.IrrigateHisDataInfo() {
            @Override
            public void successInfo(List<IrrigationOperationHisDataBean> irrigateHisData) {
                if (getIView() != null) {
                    // The view method names match those of the factor history presenter, though
                    // here the list holds operation records.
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
