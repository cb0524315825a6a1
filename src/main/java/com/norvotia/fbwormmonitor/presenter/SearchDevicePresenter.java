/*
 * Gives SearchDeviceActivity two lookups through SearchModel: the device list, and real-time data
 * selected by an int type. Each call rebuilds the model via getModelMap, reads it under the key
 * "search", and forwards the result to the activity only when getIView() is non-null. The two
 * calls share no presenter state, so they may run in either order.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.SearchDeviceActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.SearchContract;
import com.norvotia.fbwormmonitor.model.SearchModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class SearchDevicePresenter extends BasePresenter<SearchDeviceActivity> implements SearchContract.SearchPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new SearchModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only iModels[0] is stored. The key must match the lookups below, or get returns null and
        // the model call throws.
        iModelMap.put("search",iModels[0]);
        return iModelMap;
    }

    @Override
    public void getDeviceRealTimeDataByType(int type) {
        SearchModel model = (SearchModel) getModelMap().get("search");
        // type is passed as given, and which values are valid is decided by the model.
        model.getDeviceRealTimeDataByType(type, new SearchModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(List<RealTimeDataBean> list) {
                if (getIView() !=null ) {
                    // This call reports through devicesRealTimeDataSuccess1 and
                    // devicesRealTimeDataFail1, which are separate from the view methods
                    // getDevices uses.
                    getIView().devicesRealTimeDataSuccess1(list);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null ) {
                    getIView().devicesRealTimeDataFail1(msg);
                }
            }
        });
    }

    @Override
    public void getDevices() {
        SearchModel model = (SearchModel) getModelMap().get("search");
        model.getDevices(new SearchModel.DevicesInfoHint() {
            @Override
            public void successInfo(List<Device> devices) {
                if (getIView() != null) {
                    getIView().devicesSuccess(devices);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView()!= null) {
                    getIView().devicesFail(msg);
                }
            }
        });
    }
}
