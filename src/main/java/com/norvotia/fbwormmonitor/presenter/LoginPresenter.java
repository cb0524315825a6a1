/*
 * Signing in goes from login to a LoginModel taken from getModelMap, which wraps a new model in a
 * one-entry map through loadModelMap. The model's callback passes the LoginBean or the failure
 * message to the attached view.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.contract.LoginContract;
import com.norvotia.fbwormmonitor.model.LoginModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

/**
 * The login screen signs in through LoginModel, as the splash screen does.
 */
public class LoginPresenter extends BasePresenter<LoginActivity> implements LoginContract.LoginPresenter {
    @Override
    public void login(String userName, String password) {
        // "login" must match the key stored in loadModelMap. getModelMap builds a new LoginModel
        // on each call.
        LoginModel model = (LoginModel) getModelMap().get("login");
        model.login(userName, password, new LoginModel.InfoHint() {
            @Override
            public void successInfo(LoginBean loginBean) {
                // getIView() is null when no view is attached by the time the answer arrives, and
                // the result is then dropped.
                if (getIView()!=null) {
                    getIView().loginSuccess(loginBean);
                }
            }

            @Override
            public void failInfo(String msg) {
                if (getIView() !=null) {
                    getIView().loginFail(msg);
                }
            }
        });
    }

    @Override
    public HashMap<String, IModel> getModelMap() {
        return loadModelMap(new LoginModel());
    }

    @Override
    public HashMap<String, IModel> loadModelMap(IModel... iModels) {
        HashMap<String,IModel> iModelMap = new HashMap<>();
        // Only iModels[0] is kept, so at least one model must be passed, or this line throws.
        iModelMap.put("login",iModels[0]);
        return iModelMap;
    }
}
