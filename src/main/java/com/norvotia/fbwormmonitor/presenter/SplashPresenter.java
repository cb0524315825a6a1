/*
 * Runs the login for SplashActivity: login looks up a newly built LoginModel under the key
 * "splash" and passes the user name and password unchanged. It forwards the LoginBean or failure
 * message to the activity's loginSuccess or loginFail while getIView() is non-null.
 */
package com.norvotia.fbwormmonitor.presenter;

import com.norvotia.fbwormmonitor.activity.SplashActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.contract.LoginContract;
import com.norvotia.fbwormmonitor.model.LoginModel;
import com.norvotia.fbwormmonitor.mvp.IModel;

import java.util.HashMap;

public class SplashPresenter extends BasePresenter<SplashActivity> implements LoginContract.LoginPresenter {
    @Override
    public void login(String userName, String password) {
        // getModelMap is declared below login but is called per request, so each login gets its
        // own LoginModel.
        LoginModel model = (LoginModel) getModelMap().get("splash");
        model.login(userName, password, new LoginModel.InfoHint() {
            @Override
            public void successInfo(LoginBean loginBean) {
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
        // An empty argument list makes iModels[0] throw.
        iModelMap.put("splash",iModels[0]);
        return iModelMap;
    }
}
