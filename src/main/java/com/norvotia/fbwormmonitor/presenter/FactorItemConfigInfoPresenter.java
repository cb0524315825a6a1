/*
 * Sends an edited factor configuration to a model and reports the outcome to the configuration
 * screen. updateFactorInfo gets a fresh model from getModelMap under the "upDateFactor" key. It
 * passes all sixteen values through in the same order with no checks. The model's success or
 * failure message is routed to updateSuccess or updateFail when a view is present.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.FactorItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.contract.FactorItemConfigInfoContract;
import com.norvotia.fbwormmonitor.model.FactorItemConfigInfoModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class FactorItemConfigInfoPresenter extends BasePresenter<FactorItemConfigInfoActivity> implements FactorItemConfigInfoContract.FactorItemConfigInfoPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        // A new model is created per call, so no configuration state survives between updates.
        return loadModelMap(new FactorItemConfigInfoModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // The key written here is the one updateFactorInfo reads, and the two must stay identical.
        modelMap.put("upDateFactor", args[0]);
        return modelMap;
    }

    @Override
    public void updateFactorInfo(String FactorId, String deviceId, int Type, String Unit, String Remark, int Enable, double LowerLimit, double UpperLimit, double AlarmLow, double AlarmHigh, int Update_time, int Decimal_digits, int Order_number, int register_number, int Operate_type, int Operate_interval) {

        FactorItemConfigInfoModel model = (FactorItemConfigInfoModel) getModelMap().get("upDateFactor");
        // Arguments are forwarded by position, so their order must match the model's parameter
        // list. Swapping two int or two double fields would still compile but send wrong values.
        model.updateFactorInfo(FactorId, deviceId, Type, Unit, Remark, Enable, LowerLimit, UpperLimit, AlarmLow, AlarmHigh, Update_time, Decimal_digits, Order_number, register_number, Operate_type, Operate_interval, new FactorItemConfigInfoModel.UpdateFactorConfigInfo() {
            @Override
            public void successInfo(String msg) {
                // A null view means the message is discarded rather than kept for later.
                if (getIView() != null) {
                    getIView().updateSuccess(msg);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().updateFail(errorMessage);
                }
            }
        });
    }
}
