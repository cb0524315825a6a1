/*
 * Relays a work-pattern change from ManualOperationFragment to BatchOperationOfControllersModel.
 * changeWorkPattern obtains a freshly built model under the key "changeWork" and passes deviceId,
 * plcCode and commandId unchanged. It then routes the model's success or failure message to the
 * fragment while getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.contract.ManualOperationContract;
import com.norvotia.fbwormmonitor.fragment.ManualOperationFragment;
import com.norvotia.fbwormmonitor.model.BatchOperationOfControllersModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class ManualOperationPresenter extends BasePresenter<ManualOperationFragment> implements ManualOperationContract.ManualOperationPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new BatchOperationOfControllersModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only iModels[0] is stored, and an empty argument list throws. A key that differs from
        // the one read in changeWorkPattern makes the lookup return null.
        iModelMap.put("changeWork",iModels[0]);
        return iModelMap;
    }

    @Override
    public void changeWorkPattern(String deviceId, String plcCode, String commandId) {
        BatchOperationOfControllersModel model = (BatchOperationOfControllersModel) getModelMap().get("changeWork");
        model.changeWorkPattern(deviceId,plcCode,commandId, new BatchOperationOfControllersModel.ChangeIrrigateWorkPattern() {
            @Override
            public void successInfo(String msg) {
                // Both callbacks check the view first, so a reply that comes when getIView()
                // returns null is dropped rather than throwing.
                if (getIView() !=null) {
                    getIView().changeWorkPatternSuccess(msg);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null) {
                    getIView().changeWorkPatternFail(msg);
                }
            }
        });
    }
}
