/*
 * Connects the irrigation history screen to IrrigationItemHistoryDataModel. Each request builds a
 * fresh model through getModelMap, looks it up under the key "irrigateHisData", and hands it the
 * caller's arguments along with an anonymous callback. The callback forwards a success payload or
 * a failure message to the matching view method, but only while getIView() is non-null. getFactors
 * and getIrrigationHistoryData share no presenter state, so they can be called in either order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.IrrigationItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigationItemHistoryDataContract;
import com.norvotia.fbwormmonitor.model.IrrigationItemHistoryDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigationItemHistoryDataPresenter extends BasePresenter<IrrigationItemHistoryDataActivity> implements IrrigationItemHistoryDataContract.IrrigationItemHistoryDataPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        // A new model and a new map are built on every call, so no model instance is reused
        // between requests.
        return loadModelMap(new IrrigationItemHistoryDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only the first argument is stored, and a call with no arguments throws
        // ArrayIndexOutOfBoundsException. The key must match the one read in the request methods,
        // or the lookup returns null and the model call throws NullPointerException.
        iModelMap.put("irrigateHisData",iModels[0]);
        return iModelMap;
    }

    @Override
    public void getFactors(String deviceId, String startTime, String endTime) {
        IrrigationItemHistoryDataModel model = (IrrigationItemHistoryDataModel) getModelMap().get("irrigateHisData");
        model.getFactors(deviceId,startTime,endTime, new IrrigationItemHistoryDataModel.FactorsInfoHint() {
            @Override
            public void successInfo(Device device) {
                // A reply that comes when getIView() returns null is dropped instead of calling
                // into a missing view.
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
        // factorIds is passed through untouched, so any format it must have is set by the model.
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
