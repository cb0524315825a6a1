/*
 * Reads and edits timed irrigation rules for the timing-mode fragment. Reading needs both a device
 * id and its foreign key and yields a list of TimingModelConditionBean. Saving sends an
 * EditTimingModelConditionBean, a different type from the one read, and the presenter does no
 * conversion between the two. Each call gets a fresh model from getModelMap under "timingModel"
 * and relays success or failure only while getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.EditTimingModelConditionBean;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;
import com.norvotia.fbwormmonitor.contract.IrrigateTimingModelContract;
import com.norvotia.fbwormmonitor.fragment.IrrigateTimingModelFragment;
import com.norvotia.fbwormmonitor.model.IrrigateTimingModelModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;
import java.util.List;

public class IrrigateTimingModelPresenter extends BasePresenter<IrrigateTimingModelFragment> implements IrrigateTimingModelContract.IrrigateTimingModelPresenter {

    @Override
    public HashMap<String, IModel> getModelMap() {
        // A new model is made on every call, so no rule list is held between reading and saving.
        return loadModelMap(new IrrigateTimingModelModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... args) {

        HashMap<String, IModel> modelMap = new HashMap<>();
        // The stored key is the one both requests look up.
        modelMap.put("timingModel", args[0]);
        return modelMap;
    }

    @Override
    public void getIrrigationTimingControlRule(String deviceId, String deviceForeignKey) {
        IrrigateTimingModelModel model = (IrrigateTimingModelModel) getModelMap().get("timingModel");
        // Both identifiers are forwarded as given, and neither is checked for null or emptiness
        // here.
        model.getIrrigationTimingControlRule(deviceId, deviceForeignKey, new IrrigateTimingModelModel.DataInfoHint() {
            @Override
            public void successInfo(List<TimingModelConditionBean> conditionBeanList) {
                if (getIView() != null) {
                    // The list reaches the view untouched, in the order the model supplied.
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
    public void updateIrrigationTimingControlRule(EditTimingModelConditionBean editTimingModelConditionBean) {
        IrrigateTimingModelModel model = (IrrigateTimingModelModel) getModelMap().get("timingModel");
        // The edit bean is passed whole, so building it correctly from the read beans is left to
        // the caller.
        model.updateIrrigationTimingControlRule(editTimingModelConditionBean, new IrrigateTimingModelModel.UpdateInfo() {
            @Override
            public void successInfo(String msg) {
                if (getIView() != null) {
                    // Only a message comes back, and the presenter does not reload the rules after
                    // the save.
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
