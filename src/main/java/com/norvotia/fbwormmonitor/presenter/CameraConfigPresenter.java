/*
 * Fetches the camera configuration for a user through a new CameraConfigModel and passes the
 * CameraConfigBean, or the failure message, to the attached PlayBackActivity. The presenter is
 * typed to PlayBackActivity, so getIView() results are called with that activity's cameraSuccess
 * and cameraFail.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.CameraConfigBean;
import com.norvotia.fbwormmonitor.contract.CameraConfigContract;
import com.norvotia.fbwormmonitor.model.CameraConfigModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class CameraConfigPresenter extends BasePresenter<PlayBackActivity> implements CameraConfigContract.CameraConfigPresenter{
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new CameraConfigModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> hashMap = new HashMap<>();
        hashMap.put("cameraconfig",iModels[0]);
        return hashMap;
    }

    @Override
    public void getCameraConfig(String userId) {
        // The contract method getCameraConfig maps to the model's getConfig. The key cameraconfig
        // must match the one used in loadModelMap.
        CameraConfigModel cameraConfigModel = (CameraConfigModel) getModelMap().get("cameraconfig");
        cameraConfigModel.getConfig(userId, new CameraConfigModel.CameraInfoHint() {
            @Override
            public void successInfo(CameraConfigBean response) {
                if (getIView() != null){
                    getIView().cameraSuccess(response);
                }
            }

            @Override
            public void failInfo(String msg) {
                // Failure text from the model is passed through unchanged.
                if (getIView() != null){
                    getIView().cameraFail(msg);
                }
            }
        });
    }

}
