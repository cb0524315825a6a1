/*
 * Reads and writes device settings through a WormDeviceConfigInfoModel on behalf of its activity.
 * Each of the three request methods calls getModelMap, which builds a new model and a one-entry
 * map, then fetches the model under "upDateWormDevice" and casts it. The model reports back
 * through a separate callback interface for each request, and each callback pair forwards to its
 * own success and failure methods on the view, skipping delivery when getIView() returns null.
 * getWormSettingInfo returns a WormSettingConfigBean, while both update calls return only a
 * message string, so neither update hands back the stored values.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.WormDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormSettingConfigBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.model.WormDeviceConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

/**
 * 设备设置
 */
public class WormDeviceConfigInfoPresenter extends BasePresenter<WormDeviceConfigInfoActivity> implements WormDeviceConfigInfoContract.WormDeviceConfigInfoPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // Each call makes a new model, so the three requests never share a model instance.
        return loadModelMap(new WormDeviceConfigInfoModel());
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
        // All three lookups below read the key "upDateWormDevice". Renaming it here alone would
        // make each get return null and the model call throw. Only the first model passed in is
        // stored.
        modelMap.put("upDateWormDevice", modelArray[0]);
        return modelMap;
    }

    /**
     * 设备基础配置
     *
     * @param devId      设备ID
     * @param userId     用户ID
     * @param onlineType 上下线类型
     * @param reportSet  上报数据频率
     */
    @Override
    public void updateDeviceConfig(String devId, String userId, int onlineType, int reportSet) {
        WormDeviceConfigInfoModel wormDeviceConfigInfoModel = (WormDeviceConfigInfoModel) getModelMap().get("upDateWormDevice");
        // onlineType and reportSet go to the model as plain ints, and no range check is made here.
        wormDeviceConfigInfoModel.updateDeviceConfig(devId, userId, onlineType, reportSet, new WormDeviceConfigInfoModel.UpdateHint() {
            @Override
            public void successInfo(String info) {
                if (getIView() != null) {
                    getIView().updateDeviceSuccessInfo(info);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().updateDeviceFailInfo(info);
                }
            }
        });
    }

    /**
     * 菌包设备设置信息
     *
     * @param deviceId 设备ID
     */
    @Override
    public void getWormSettingInfo(String deviceId) {
        WormDeviceConfigInfoModel wormDeviceConfigInfoModel = (WormDeviceConfigInfoModel) getModelMap().get("upDateWormDevice");
        wormDeviceConfigInfoModel.getWormSettingInfo(deviceId, new WormDeviceConfigInfoModel.WormSettingConfigInfo() {
            @Override
            public void successInfo(WormSettingConfigBean wormSettingConfigBean) {
                if (getIView() != null) {
                    getIView().wormDeviceSettingSuccessInfo(wormSettingConfigBean);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().wormDeviceSettingFailInfo(info);
                }
            }
        });
    }

    /**
     * 修改菌包设备设置信息
     *
     * @param devId          设备ID
     * @param userId         用户ID
     * @param onlineType     上下线类型
     * @param reportSet      上报数据频率
     * @param maxTemperature 最大温度
     * @param minTemperature 最小温度
     * @param maxHumidity    最大湿度
     * @param minHumidity    最小湿度
     */
    @Override
    public void updateWormSettingInfo(String devId, String userId, int onlineType, int reportSet, double maxTemperature, double minTemperature, double maxHumidity, double minHumidity) {
        WormDeviceConfigInfoModel wormDeviceConfigInfoModel = (WormDeviceConfigInfoModel) getModelMap().get("upDateWormDevice");
        // The eight values are passed in signature order, maximums before minimums. Nothing here
        // checks that maxTemperature is at least minTemperature, or that maxHumidity is at least
        // minHumidity.
        wormDeviceConfigInfoModel.updateWormSettingInfo(devId, userId, onlineType, reportSet, maxTemperature, minTemperature, maxHumidity, minHumidity,
                new WormDeviceConfigInfoModel.UpdateWormSettingConfigInfo() {
                    @Override
                    public void successInfo(String info) {
                        if (getIView() != null) {
                            getIView().updateWormDeviceSuccessInfo(info);
                        }
                    }

                    @Override
                    public void failInfo(String info) {
                        if (getIView() != null) {
                            getIView().updateWormDeviceFailInfo(info);
                        }
                    }
                });
    }
}
