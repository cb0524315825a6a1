/*
 * Wires the logout action of MeFragment to LogOutModel: logOut builds a fresh model via
 * getModelMap, fetches it under the key "logout" and starts userLogOut with a callback.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.contract.LogOutContract;
import com.norvotia.fbwormmonitor.fragment.MeFragment;
import com.norvotia.fbwormmonitor.model.LogOutModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class LogOutPresenter extends BasePresenter<MeFragment> implements LogOutContract.LogOutPresenter {
    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new LogOutModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only the first model is kept. The key must equal the one logOut reads, or get returns
        // null and the call throws.
        iModelMap.put("logout",iModels[0]);
        return iModelMap;
    }

    @Override
    public void logOut() {
        LogOutModel model = (LogOutModel) getModelMap().get("logout");
        model.userLogOut(new LogOutModel.LogOutInfoHint() {
            @Override
            public void successInfo(String msg) {
            }

            @Override
            public void failInfo(String msg) {
            }
        });
    }
}
