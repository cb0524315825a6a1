/*
 * Loads and saves the automatic irrigation rules shown in the auto-mode fragment. Both requests
 * fetch a fresh model from getModelMap under "autoModel" and call it with an anonymous callback.
 * The result is relayed to the fragment only when getIView() is non-null. Reading returns a list
 * of condition beans for conditionsSuccess, and saving takes one edited bean and returns a message
 * for updateSuccess.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;
import com.norvotia.fbwormmonitor.contract.IrrigateAutoModelContract;
import com.norvotia.fbwormmonitor.fragment.IrrigateAutoModelFragment;
import com.norvotia.fbwormmonitor.model.IrrigateAutoModelModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigateAutoModelPresenter extends BasePresenter<IrrigateAutoModelFragment> implements IrrigateAutoModelContract.IrrigateAutoModelPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // Each call creates a new model, so reading and saving do not share model state.
        return loadModelMap(new IrrigateAutoModelModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // Only the first argument is kept, under the key both requests read.
        modelMap.put("autoModel", args[0]);
        return modelMap;
    }

    @Override
    public void getIrrigationControlRule(String deviceId) {
        IrrigateAutoModelModel model = (IrrigateAutoModelModel) getModelMap().get("autoModel");
        // deviceId is passed as given, and an empty or unknown id is left to the model to reject
        // through failInfo.
        model.getIrrigationControlRule(deviceId, new IrrigateAutoModelModel.DataInfoHint() {
            @Override
            public void successInfo(List<AutoModelConditionBean> conditionBeanList) {
                // The list goes to the view exactly as the model delivered it, empty or not.
                if (getIView() != null) {
                    getIView().conditionsSuccess(conditionBeanList);
                }
            }

            @Override
            public void failInfo(String errorMessage) {
                if (getIView() != null) {
                    getIView().conditionsFail(errorMessage);
                }
            }
        });
    }

    @Override
    public void updateIrrigationControlRule(AutoModelConditionBean conditionBean) {
        IrrigateAutoModelModel model = (IrrigateAutoModelModel) getModelMap().get("autoModel");
        // The bean is handed over as is, so any check of its fields must happen before this call
        // or inside the model.
        model.updateIrrigationControlRule(conditionBean, new IrrigateAutoModelModel.UpdateInfo() {
            @Override
            public void successInfo(String msg) {
                if (getIView() != null) {
                    // Only the model's message reaches the view, and the presenter does not reload
                    // the rule list after a save.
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
