/*
 * Supplies its activity with the list of device groups and with worm report history for a set of
 * devices, both through a WormRegionalStatisticsModel. Each request calls getModelMap, which
 * builds a new model in a one-entry map, then looks the model up under "RegionalStatistics" and
 * casts it. Results travel back through a separate callback for each request, and each callback
 * forwards to paired success and failure methods on the view, skipping delivery when getIView()
 * returns null. This class keeps no fields, so the group list and the report can be requested in
 * either order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.WormRegionalStatisticsActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.contract.WormRegionalStatisticsContract;
import com.norvotia.fbwormmonitor.model.WormRegionalStatisticsModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 蚯蚓设备区域统计
 */
public class WormRegionalStatisticsPresenter extends BasePresenter<WormRegionalStatisticsActivity> implements WormRegionalStatisticsContract.WormRegionalStatisticsPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new WormRegionalStatisticsModel());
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
        // Only the first model is kept, under the key both lookups below use.
        modelMap.put("RegionalStatistics", modelArray[0]);
        return modelMap;
    }

    @Override
    public void deviceGroup() {
        WormRegionalStatisticsModel regionalStatisticsModel = (WormRegionalStatisticsModel) getModelMap().get("RegionalStatistics");
        // deviceGroup sends no parameters, and the group list it returns is passed to the view
        // unchanged.
        regionalStatisticsModel.deviceGroup(new WormRegionalStatisticsModel.GroupInfo() {
            @Override
            public void successInfo(List<GroupBean> groupBeans) {
                if (getIView() != null) {
                    getIView().groupSuccess(groupBeans);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().groupFail(info);
                }
            }
        });
    }

    /**
     * 蚯蚓报告信息
     * @param deivcelist 设备id
     * @param startDate 开始时间
     * @param endDate 截止时间
     */
    @Override
    public void getWormPlantReport(String deivcelist, String startDate, String endDate) {
        WormRegionalStatisticsModel regionalStatisticsModel = (WormRegionalStatisticsModel) getModelMap().get("RegionalStatistics");
        // The presenter's getWormPlantReport maps onto the model's getWormReportHistory, with
        // deivcelist, startDate and endDate passed through in that order.
        regionalStatisticsModel.getWormReportHistory(deivcelist, startDate, endDate,new WormRegionalStatisticsModel.WormPlantInfo() {
            @Override
            public void successInfo(List<RealTimeWormReportBean> realTimeWormReportBeans) {
                if (getIView() != null) {
                    getIView().wormPlantReportSuccess(realTimeWormReportBeans);
                }
            }

            @Override
            public void failInfo(String info) {
                if (getIView() != null) {
                    getIView().wormPlantReportFail(info);
                }
            }
        });
    }
}
