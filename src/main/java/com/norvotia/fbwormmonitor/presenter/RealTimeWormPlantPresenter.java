/*
 * Backs RealTimeWormPlantActivity with two calls on RealTimeWormPlantModel: one loads the worm
 * report list for a device between startTime and endTime, the other deletes a report by reportId.
 * Each call builds a fresh model via getModelMap, reads it under "realtimeWormPlant", and passes a
 * callback. That callback forwards data or an error message to the activity's matching method when
 * getIView() is non-null. The calls share no state and need no order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.RealTimeWormPlantActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.contract.RealTimeWormPlantContract;
import com.norvotia.fbwormmonitor.model.RealTimeWormPlantModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class RealTimeWormPlantPresenter extends BasePresenter<RealTimeWormPlantActivity> implements RealTimeWormPlantContract.RealTimeWormPlantPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new RealTimeWormPlantModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only the first model is stored, and an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        iModelMap.put("realtimeWormPlant",iModels[0]);
        return iModelMap;
    }

    @Override
    public void getRealTimeWormPlantReport(String deviceId, String startTime, String endTime) {
        RealTimeWormPlantModel model = (RealTimeWormPlantModel) getModelMap().get("realtimeWormPlant");
        model.getRealTimeWormReport(deviceId,startTime,endTime, new RealTimeWormPlantModel.RealTimeWormPlantInfo() {
            @Override
            public void successInfo(List<RealTimeWormReportBean> list) {
                // A reply that arrives when getIView() returns null is dropped, not queued.
                if (getIView() != null) {
                    getIView().realTimeWormSuccess(list);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null) {
                    getIView().realTimeWormFail(msg);
                }
            }
        });
    }

    @Override
    public void delWormReport(String reportId) {
        RealTimeWormPlantModel model = (RealTimeWormPlantModel) getModelMap().get("realtimeWormPlant");
        // reportId is passed unchanged, and the view learns the outcome through delSuccess or
        // delFail.
        model.delReport(reportId, new RealTimeWormPlantModel.DelReportInfo() {
            @Override
            public void successInfo(Boolean flag) {
                if (getIView()!=null) {
                    getIView().delSuccess(flag);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null) {
                    getIView().delFail(msg);
                }
            }
        });
    }
}
