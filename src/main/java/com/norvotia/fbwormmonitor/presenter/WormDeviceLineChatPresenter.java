/*
 * Requests worm report records for a time range through a RealTimeWormPlantModel and hands the
 * list to its chart fragment. getRealTimeWormPlantReport builds a new model via getModelMap and
 * fetches it under "wormLineChart". It forwards the success list or the failure text to the view
 * while getIView() returns non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.contract.RealTimeWormPlantContract;
import com.norvotia.fbwormmonitor.fragment.WormDeviceLineChatFragment;
import com.norvotia.fbwormmonitor.model.RealTimeWormPlantModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class WormDeviceLineChatPresenter extends BasePresenter<WormDeviceLineChatFragment> implements RealTimeWormPlantContract.RealTimeWormPlantPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new RealTimeWormPlantModel());
    }

    /**
     * 加载Model层提供的数据接口
     *
     * @param modelArray Model层提供的数据接口合集
     * @return 映射表
     */
    @Override
    public HashMap<String, IModel> loadModelMap(IModel... modelArray) {
        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only modelArray[0] is stored, and the key has to match the lookup in
        // getRealTimeWormPlantReport.
        modelMap.put("wormLineChart", modelArray[0]);
        return modelMap;
    }

    @Override
    public void getRealTimeWormPlantReport(String startTime, String endTime,String devId) {
        RealTimeWormPlantModel realTimeWormPlantModel = (RealTimeWormPlantModel)getModelMap().get("wormLineChart");
        // Unlike the history requests in the other presenters, the times come first and devId
        // last, both in this signature and in the model call, so callers must not pass the id
        // first.
        realTimeWormPlantModel.getRealTimeWormReport( startTime, endTime,devId,new RealTimeWormPlantModel.RealTimeWormPlantInfo() {
            @Override
            public void successInfo(List<RealTimeWormReportBean> realTimeWormReportBeans) {
                if (getIView() != null) {
                    getIView().realTimeWormSuccess(realTimeWormReportBeans);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().realTimeWormFail(info);
                }
            }
        });
    }

    @Override
    public void delWormReport(String devId) {

    }
}
