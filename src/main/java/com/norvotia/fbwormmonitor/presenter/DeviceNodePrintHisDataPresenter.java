/*
 * Connects the node-history print screen to a history data model. Each request builds a fresh
 * model through getModelMap and reads it back under the key that loadModelMap stores it with. It
 * then calls the model with an anonymous callback. The callback forwards the success payload or
 * the error text to the matching view method, but only when getIView() is non-null at that moment,
 * so a late result is silently dropped. Fetching and deleting history records share nothing but
 * this lookup.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.BluetoothPrintForNodeActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceNodeHisDataPrintContract;
import com.norvotia.fbwormmonitor.model.DeviceNodeHisDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class DeviceNodePrintHisDataPresenter extends BasePresenter<BluetoothPrintForNodeActivity> implements DeviceNodeHisDataPrintContract.DeviceNodeHisDataPrintPresenter {

    /**
     * Returns a new map holding a new model on every call. Nothing is cached, so each request
     * below works on its own model instance.
     */
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new DeviceNodeHisDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only args[0] is stored. Further arguments are ignored, and a call with no arguments
        // throws ArrayIndexOutOfBoundsException.
        modelMap.put("deviceNodeHisDataPrint", args[0]);
        return modelMap;
    }


    @Override
    public void getDeviceNodeHistoryData(String deviceId, String foreignKey, String date, String attributeName) {

        // The key must equal the one used in loadModelMap. A mismatch makes get return null, and
        // the model call on the next line then throws NullPointerException.
        DeviceNodeHisDataModel model = (DeviceNodeHisDataModel) getModelMap().get("deviceNodeHisDataPrint");
        model.getDeviceNodeHisData(deviceId, foreignKey, date, attributeName, new DeviceNodeHisDataModel.DeviceNodeHisDataHint() {
            @Override
            public void successInfo(List<DeviceNodeHisData> deviceNodeHisData) {
                // getIView() is checked when the callback runs, not when the request starts, so a
                // view that is gone by then receives nothing.
                if (getIView() != null) {
                    getIView().devicesNodeHisSuccess(deviceNodeHisData);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().devicesNodeHisFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void delHistoryData(String id) {

        // Builds a separate model from the one used for fetching, so a delete does not depend on
        // any earlier fetch having run.
        DeviceNodeHisDataModel model = (DeviceNodeHisDataModel) getModelMap().get("deviceNodeHisDataPrint");
        model.delHistoryData(id, new DeviceNodeHisDataModel.DelHistoryHint() {
            @Override
            public void successInfo(String msg) {
                // The success message is forwarded as the model produced it, and the presenter
                // does not refresh the history list itself.
                if (getIView() != null) {
                    getIView().delHisDataSuccess(msg);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().delHisDataFail(errorMessage);
                }
            }
        });
    }
}
