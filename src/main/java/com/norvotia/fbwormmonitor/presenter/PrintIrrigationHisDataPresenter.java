/*
 * Serves BluetoothPrintForIrrigationActivity with the calls of the
 * IrrigationItemHistoryDataContract presenter interface: factors for a device over a time range,
 * and history data for given factor ids. Each call builds a new IrrigationItemHistoryDataModel
 * through getModelMap and reads it under "irrigateHisData". It then forwards the model's result or
 * message to the activity's matching method while getIView() is non-null. The two calls share no
 * presenter state.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.BluetoothPrintForIrrigationActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigationItemHistoryDataContract;
import com.norvotia.fbwormmonitor.model.IrrigationItemHistoryDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class PrintIrrigationHisDataPresenter extends BasePresenter<BluetoothPrintForIrrigationActivity> implements IrrigationItemHistoryDataContract.IrrigationItemHistoryDataPresenter{
    @Override
    public HashMap<String, IModel> getModelMap() {
        // A new model and map come back on each call, so nothing carries over between getFactors
        // and getIrrigationHistoryData.
        return loadModelMap(new IrrigationItemHistoryDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // The key must match the lookups below, and with an empty argument list iModels[0] throws.
        iModelMap.put("irrigateHisData",iModels[0]);
        return iModelMap;
    }

    @Override
    public void getFactors(String deviceId, String startTime, String endTime) {
        IrrigationItemHistoryDataModel model = (IrrigationItemHistoryDataModel) getModelMap().get("irrigateHisData");
        model.getFactors(deviceId,startTime,endTime, new IrrigationItemHistoryDataModel.FactorsInfoHint() {
            @Override
            public void successInfo(Device device) {
                // A reply that arrives when getIView() is null is dropped instead of calling into
                // a missing activity.
                if (getIView() != null) {
                    getIView().factorsSuccess(device);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null ) {
                    getIView().factorsFail(msg);
                }
            }
        });
    }

    @Override
    public void getIrrigationHistoryData(String deviceId, String factorIds, String startTime, String endTime) {
        IrrigationItemHistoryDataModel model = (IrrigationItemHistoryDataModel) getModelMap().get("irrigateHisData");
        // startTime and endTime are passed as the caller's strings, so their format is set by the
        // model.
        model.getIrrigationHistoryData(deviceId,factorIds,startTime, endTime, new IrrigationItemHistoryDataModel.IrrigateHisDataInfo() {
            @Override
            public void successInfo(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeans) {
                if (getIView() !=null) {
                    getIView().irrigateHisDataSuccess(irrigateFactorHisDataBeans);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null ) {
                    getIView().irrigateHisDataFail(msg);
                }
            }
        });
    }
}
