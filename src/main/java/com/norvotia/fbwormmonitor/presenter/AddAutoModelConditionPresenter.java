/*
 * Presenter for the automatic-mode condition screen. Each request builds a fresh
 * AddAutoModelConditionModel through getModelMap, passes its arguments on with an anonymous
 * callback, and relays the model's success or failure result to the attached
 * AddAutoModelConditionActivity. Every callback checks getIView() for null first, so a result that
 * arrives while it returns null is dropped rather than thrown. No model is kept in a field; the
 * map key is the only link between getModelMap and the request methods.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.AddAutoModelConditionActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.contract.AddAutoModelConditionContract;
import com.norvotia.fbwormmonitor.model.AddAutoModelConditionModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * P层实现类，关联到BasePresenter，调用M层的方法并回调到接口，然后执行相应的抽象方法
 */
public class AddAutoModelConditionPresenter extends BasePresenter<AddAutoModelConditionActivity> implements AddAutoModelConditionContract.AddAutoModelConditionPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new AddAutoModelConditionModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        // Only the first vararg is stored. An empty call throws ArrayIndexOutOfBoundsException,
        // and any further models are ignored.
        hashMap.put("AddAutoModelCondition",iModels[0]);
        return hashMap;
    }

    @Override
    public void getUserAllDevice(String userId) {
        // The key must match the one put in loadModelMap, or get returns null and the next call
        // throws NullPointerException.
        AddAutoModelConditionModel addAutoModelConditionModel = (AddAutoModelConditionModel) getModelMap().get("AddAutoModelCondition");
        addAutoModelConditionModel.getUserAllDevice(userId, new AddAutoModelConditionModel.DevicesInfoHint() {
            @Override
            public void successInfo(List<Device> response) {
                if (getIView() != null){
                    getIView().devicesSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().devicesFail(msg);
                }
            }
        });

    }

    @Override
    public void getFactors(String userId, String address, String factor) {
        AddAutoModelConditionModel addAutoModelConditionModel = (AddAutoModelConditionModel) getModelMap().get("AddAutoModelCondition");
        addAutoModelConditionModel.getFactors(userId, address, factor, new AddAutoModelConditionModel.FactorsInfoHint() {
            @Override
            public void successInfo(Device response) {
                if (getIView() != null){
                    getIView().factorsSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() != null){
                    getIView().factorsFail(msg);
                }
            }
        });
    }
}
