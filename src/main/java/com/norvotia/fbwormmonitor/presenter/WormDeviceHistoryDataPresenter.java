/*
 * Loads reported history for one device through a WormDeviceHistoryDataModel and passes the
 * WormDeviceReportHisDataBean list, or an error string, to its fragment. getWormHisData builds a
 * fresh model through getModelMap and reads it back under "wormHisData". It forwards the
 * callback's result, dropping it when getIView() returns null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceHistoryDataContract;
import com.norvotia.fbwormmonitor.fragment.WormDeviceHistoryDataFragment;
import com.norvotia.fbwormmonitor.model.WormDeviceHistoryDataModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 *菌包设备历史数据
 */
public class WormDeviceHistoryDataPresenter extends BasePresenter<WormDeviceHistoryDataFragment> implements WormDeviceHistoryDataContract.WormDeviceHistoryDataPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new WormDeviceHistoryDataModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... modelArray) {
        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only the first model is kept. The key must match the one getWormHisData reads, or the
        // model call fails with a NullPointerException.
        modelMap.put("wormHisData", modelArray[0]);
        return modelMap;
    }

    /**
     * 获取菌包上报历史数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param device_list_id 设备ID
     */
    @Override
    public void getWormHisData(String device_list_id, String startTime, String endTime) {
        WormDeviceHistoryDataModel wormDeviceHistoryDataModel  = (WormDeviceHistoryDataModel) getModelMap().get("wormHisData");
        // The device id goes first, then the start and end times, following the signature rather
        // than the order given in the Javadoc.
        wormDeviceHistoryDataModel.getWormHisData(device_list_id,startTime,endTime, new WormDeviceHistoryDataModel.WormHisDataInfo() {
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
