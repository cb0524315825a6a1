/*
 * Presenter for batch control of controllers. It forwards three requests to a
 * BatchOperationOfControllersModel and hands each result back to
 * BatchOperationOfControllersActivity: a work pattern change, a work condition change and a
 * real-time data read by device address. All three look up the model under the same key, so one
 * map entry serves every request. Each call to getModelMap builds a new model, so no state carries
 * over between requests; the callback objects are what tie a reply to its view method.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.BatchOperationOfControllersActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.BatchOperationOfControllersContract;
import com.norvotia.fbwormmonitor.model.BatchOperationOfControllersModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class BatchOperationOfControllersPresenter extends BasePresenter<BatchOperationOfControllersActivity>
        implements BatchOperationOfControllersContract.BatchOperationOfControllersPresenter{
    @Override
    public HashMap<String, IModel> getModelMap() {
        // This runs once per request rather than being cached, so every request gets its own model
        // instance and map.
        return loadModelMap(new BatchOperationOfControllersModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        // All three request methods read this one key. Renaming it here without changing them
        // makes their lookups return null.
        hashMap.put("changeWork",iModels[0]);
        return hashMap;
    }

    @Override
    public void changeWorkPattern(String userId, String address, String pattern) {
        BatchOperationOfControllersModel batchOperationOfControllersModel = (BatchOperationOfControllersModel) getModelMap().get("changeWork");
        batchOperationOfControllersModel.changeWorkPattern(userId, address, pattern, new BatchOperationOfControllersModel.ChangeIrrigateWorkPattern() {
            @Override
            public void successInfo(String response) {
                // getIView() is read when the reply arrives, not when the request was sent, so the
                // check reflects the view state at reply time.
                if (getIView() != null){
                    getIView().changeWorkPatternSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().changeWorkPatternFail(msg);
                }
            }
        });
    }

    @Override
    public void changeWorkCondition(String userId, String address, String condition) {
        BatchOperationOfControllersModel batchOperationOfControllersModel = (BatchOperationOfControllersModel) getModelMap().get("changeWork");
        // This has the same shape as changeWorkPattern; only the model method, the callback type
        // and the pair of view methods differ.
        batchOperationOfControllersModel.changeWorkCondition(userId, address, condition, new BatchOperationOfControllersModel.ChangeIrrigateWorkCondition() {
            @Override
            public void successInfo(String response) {
                if (getIView() != null){
                    getIView().changeWorkConditionSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().changeWorkConditionFail(msg);
                }
            }
        });
    }

    @Override
    public void getDeviceRealTimeDataByDevAddress(String devAddress) {
        BatchOperationOfControllersModel batchOperationOfControllersModel = (BatchOperationOfControllersModel) getModelMap().get("changeWork");
        // Unlike the two change requests, success delivers a list of RealTimeDataBean rather than
        // a string.
        batchOperationOfControllersModel.getDeviceRealTimeDataByDevAddress(devAddress, new BatchOperationOfControllersModel.DeviceRealTimeDataInfoHint() {
            @Override
            public void successInfo(List<RealTimeDataBean> response) {
                if (getIView() != null){
                    getIView().devicesRealTimeDataSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().devicesRealTimeDataFail(msg);
                }
            }
        });
    }
}
