/*
 * Loads a device's operation history through a WormDeviceControlHistoryModel and hands the list of
 * WormOperationHiaDataBean records, or an error string, to its fragment. getWormHisData builds a
 * new model via getModelMap and reads it back under "wormOperationHisData". It passes a callback
 * that forwards to the view only while getIView() returns non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormOperationHiaDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceControlHistoryContract;
import com.norvotia.fbwormmonitor.fragment.WormDeviceControlHistoryFragment;
import com.norvotia.fbwormmonitor.model.WormDeviceControlHistoryModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 设备控制历史数据
 */
public class WormDeviceControlHistoryPresenter extends BasePresenter<WormDeviceControlHistoryFragment> implements WormDeviceControlHistoryContract.WormDeviceControlHistoryPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new WormDeviceControlHistoryModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... modelArray) {
        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only the first model is stored, under the key getWormHisData looks up, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        modelMap.put("wormOperationHisData", modelArray[0]);
        return modelMap;
    }

    /**
     * 获取设备操作历史数据
     *
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param device_list_id 设备ID
     */
    @Override
    public void getWormHisData(String device_list_id, String startTime, String endTime) {
        WormDeviceControlHistoryModel wormDeviceControlHistoryModel = (WormDeviceControlHistoryModel) getModelMap().get("wormOperationHisData");
        // Parameters are passed in id, start, end order, matching this method's signature rather
        // than its Javadoc, and the list is forwarded as received.
        wormDeviceControlHistoryModel.getWormHisData(device_list_id, startTime, endTime, new WormDeviceControlHistoryModel.WormHisDataInfo() {
            @Override
            public void successInfo(List<WormOperationHiaDataBean> wormOperationHiaDataBeans) {
                if (getIView() != null) {
                    getIView().wormHisDataSuccess(wormOperationHiaDataBeans);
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
