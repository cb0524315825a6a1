/*
 * Fetches stored report history for one device through a SporeDeviceHistoryDataModel and passes
 * the list or the failure text to its fragment. getWormHisData builds a fresh model via
 * getModelMap and finds it under "sporeHisData". It forwards the callback's result to
 * wormHisDataSuccess or wormHisDataFail, and drops it when getIView() returns null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceHistoryDataContract;
import com.norvotia.fbwormmonitor.fragment.SporeDeviceHistoryDataFragment;
import com.norvotia.fbwormmonitor.model.SporeDeviceHistoryDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 菌包设备历史数据
 */
public class SporeDeviceHistoryDataPresenter extends BasePresenter<SporeDeviceHistoryDataFragment> implements WormDeviceHistoryDataContract.WormDeviceHistoryDataPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new SporeDeviceHistoryDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... modelArray) {
        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only modelArray[0] is kept, and "sporeHisData" is the key getWormHisData reads back.
        modelMap.put("sporeHisData", modelArray[0]);
        return modelMap;
    }

    /**
     * 获取菌包上报历史数据
     *
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param device_list_id 设备ID
     */
    @Override
    public void getWormHisData(String device_list_id, String startTime, String endTime) {
        SporeDeviceHistoryDataModel sporeDeviceHistoryDataModel = (SporeDeviceHistoryDataModel) getModelMap().get("sporeHisData");
        // Arguments reach the model as id, start, end, in the same order as this method's
        // signature, although the Javadoc above lists the times first. The list is handed on
        // unchanged.
        sporeDeviceHistoryDataModel.getSporeHisData(device_list_id, startTime, endTime, new SporeDeviceHistoryDataModel.WormHisDataInfo() {
            @Override
            public void successInfo(List<WormDeviceReportHisDataBean> wormDeviceReportHisDataBeans) {
                if (getIView() != null) {
                    getIView().wormHisDataSuccess(wormDeviceReportHisDataBeans);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().wormHisDataFail(info);
                }
            }
        });
    }
}
