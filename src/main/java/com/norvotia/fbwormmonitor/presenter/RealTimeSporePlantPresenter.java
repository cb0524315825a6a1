/*
 * Backs RealTimeSporePlantActivity with two calls on RealTimeSporePlantModel: one fetches the
 * report list for a device and time range, the other deletes one report by id. It implements
 * RealTimeWormPlantContract, so its method and view callback names use the worm wording even
 * though the model is RealTimeSporePlantModel. Each call obtains a new model under the key
 * "realtimeSporePlant" and passes the result to the activity only while getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.RealTimeSporePlantActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.contract.RealTimeWormPlantContract;
import com.norvotia.fbwormmonitor.model.RealTimeSporePlantModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class RealTimeSporePlantPresenter extends BasePresenter<RealTimeSporePlantActivity> implements RealTimeWormPlantContract.RealTimeWormPlantPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new RealTimeSporePlantModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only iModels[0] is kept, and the key must match the two lookups below or they get null.
        iModelMap.put("realtimeSporePlant",iModels[0]);
        return iModelMap;
    }

    @Override
    public void getRealTimeWormPlantReport(String deviceId, String startTime, String endTime) {
        RealTimeSporePlantModel model = (RealTimeSporePlantModel) getModelMap().get("realtimeSporePlant");
        model.getRealTimeWormReport(deviceId,startTime,endTime, new RealTimeSporePlantModel.RealTimeWormPlantInfo() {
            @Override
            public void successInfo(List<RealTimeWormReportBean> list) {
                // The list goes to the view as the model delivered it, with nothing filtered here.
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
        RealTimeSporePlantModel model = (RealTimeSporePlantModel) getModelMap().get("realtimeSporePlant");
        model.delReport(reportId, new RealTimeSporePlantModel.DelReportInfo() {
            @Override
            public void successInfo(Boolean flag) {
                // flag is forwarded as received, so a false or null Boolean is left for the view
                // to handle.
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
