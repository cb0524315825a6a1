/*
 * Relays three device requests from its activity to a SporeDeviceControlModel and hands each
 * outcome back to the activity. Every request method first calls getModelMap, which builds a new
 * model and a new one-entry map, then looks the model up under the key "sporeDeviceControl" and
 * casts it. Each request passes an anonymous callback whose success and failure methods forward to
 * a matching pair of view methods. Both callback methods skip delivery whenever getIView() returns
 * null at the moment the callback runs. This class keeps no fields of its own, so the three
 * requests can be made in any order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.SporeDeviceControlContract;
import com.norvotia.fbwormmonitor.model.SporeDeviceControlModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

/**
 * 菌包控制
 */
public class SporeDeviceControlPresenter extends BasePresenter<SporeDeviceControlActivity> implements SporeDeviceControlContract.SporeDeviceControlPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // A new model instance is created on every call, so no model object carries over from one
        // request to the next.
        return loadModelMap(new SporeDeviceControlModel());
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
        // Only the first argument is stored, any further models are ignored, and an empty array
        // throws ArrayIndexOutOfBoundsException. The key must match the string used by the lookups
        // below, or get returns null and the following model call fails with a
        // NullPointerException.
        modelMap.put("sporeDeviceControl", modelArray[0]);
        return modelMap;
    }

    /**
     * 加载实时数据
     *
     * @param devId 设备ID
     */
    @Override
    public void getRealTimeData(String devId) {
        SporeDeviceControlModel sporeDeviceControlModel = (SporeDeviceControlModel) getModelMap().get("sporeDeviceControl");
        sporeDeviceControlModel.getRealTimeData(devId, new SporeDeviceControlModel.RealTimeSporeDataInfo() {
            @Override
            public void successInfo(RealTimeDataBean realTimeDataBean) {
                if (getIView() != null) {
                    getIView().realTimeDataSuccess(realTimeDataBean);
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
     * 菌包指令控制
     *
     * @param devId  设备ID
     * @param userId 用户Id
     * @param mode   模式
     */
    @Override
    public void sporeOrder(String devId, String userId, int mode) {
        SporeDeviceControlModel sporeDeviceControlModel = (SporeDeviceControlModel) getModelMap().get("sporeDeviceControl");
        sporeDeviceControlModel.sporeOrder(devId, userId, mode, new SporeDeviceControlModel.SporeOrderInfo() {
            @Override
            public void successInfo(String info) {
                if (getIView() != null) {
                    getIView().sporeOrderSuccess(info);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().sporeOrderFail(info);
                }
            }
        });
    }

    /**
     * 模式切换
     *
     * @param devId 设备ID
     * @param mode  模式
     */
    @Override
    public void changeMode(String devId, int mode) {
        SporeDeviceControlModel sporeDeviceControlModel = (SporeDeviceControlModel) getModelMap().get("sporeDeviceControl");
        sporeDeviceControlModel.changeMode(devId, mode, new SporeDeviceControlModel.SporeChangeModeInfo() {
            @Override
            public void successInfo(String info) {
                if (getIView() != null) {
                    getIView().sporeChangeModeSuccess(info);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().sporeChangeModeFail(info);
                }
            }
        });
    }

}
