/*
 * Fetches a device's current readings and sends work-state orders through a WormDeviceControlModel
 * for its activity. Both request methods call getModelMap, which creates a new model in a
 * one-entry map, then look the model up under "WormDeviceControl" and cast it. Results come back
 * through callbacks that forward to the view's success and failure methods, skipping delivery when
 * getIView() returns null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormRealDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceControlContract;
import com.norvotia.fbwormmonitor.model.WormDeviceControlModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 菌包控制
 */
public class WormDeviceControlPresenter extends BasePresenter<WormDeviceControlActivity>  implements WormDeviceControlContract.WormDeviceControlPresenter{

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new WormDeviceControlModel());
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
        // The key is capitalised here and in both lookups. HashMap keys are case-sensitive, so the
        // spellings must stay identical.
        modelMap.put("WormDeviceControl", modelArray[0]);
        return modelMap;
    }

    /**
     * 加载实时数据
     * @param devId 设备ID
     */
    @Override
    public void getRealTimeData(String devId) {
        WormDeviceControlModel wormDeviceControlModel = (WormDeviceControlModel) getModelMap().get("WormDeviceControl");
        wormDeviceControlModel.getRealTimeData(devId, new WormDeviceControlModel.RealTimeWormDataInfo() {
            @Override
            public void successInfo(List<WormRealDataBean> wormRealDataBeans) {
                if (getIView() != null) {
                    // The model yields a list but the view takes a single bean. When the list has
                    // entries, its first element is passed; otherwise a newly constructed
                    // WormRealDataBean is passed. An empty list of zero readings therefore still
                    // reaches realTimeDataSuccess rather than the failure path, and for a list of
                    // three readings only index 0 is shown.
                    getIView().realTimeDataSuccess(wormRealDataBeans.size() > 0 ? wormRealDataBeans.get(0) : new WormRealDataBean());
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().realTimeDataFail(info);
                }
            }
        });
    }

    /**
     * 菌包指令下发
     * @param devId 设备ID
     * @param userId 用户ID
     * @param workType 设备工作状态
     */
    @Override
    public void wormOrder(String devId, String userId, int workType) {

        WormDeviceControlModel wormDeviceControlModel = (WormDeviceControlModel) getModelMap().get("WormDeviceControl");
        wormDeviceControlModel.wormOrder(devId, userId,workType, new WormDeviceControlModel.WormOrderInfo() {
            @Override
            public void successInfo(String info) {
                if (getIView() != null) {
                    getIView().wormOrderSuccessInfo(info);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().wormOrderFailInfo(info);
                }
            }
        });
    }
}
