/*
 * Logs in with a name and password sent as a JSON body and keeps the session details in SpUtils.
 * Before the request it saves the name and password and removes any stored token. A non-null
 * LoginBean then stores the token and expiry date, sets isLogin and calls successInfo. An error
 * clears isLogin and calls failInfo.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;
import com.norvotia.fbwormmonitor.util.SpUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends BaseModel {
    /**
     * Shared between login and its subscriber callbacks, which set it on each reply.
     */
    private boolean isLogin = false;

    //登录
    public boolean login(String loginName, String loginPwd, InfoHint infoHint) {
        // These writes run before the listener check, so they stay stored even when a null
        // listener makes the method throw.
        SpUtils.put("password", loginPwd);
        SpUtils.put("userName", loginName);
        if (infoHint == null) {
            throw new RuntimeException("InfoHint不能为空");
        }
        // Only onNext writes a new token, so removing the old one here means a failed login leaves
        // no token stored.
        SpUtils.remove("token");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginName", loginName);
            jsonObject.put("loginPwd", loginPwd);
            String content = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), content);
            httpService.login(requestBody)
                    .compose(new CommonTransformer<LoginBean>())
                    .subscribe(new CommonSubscriber<LoginBean>(WormApplication.getmContext()) {
                        @Override
                        public void onNext(LoginBean bean) {
                            // A null bean changes nothing and calls neither listener method.
                            if (bean != null) {
                                isLogin = true;
                                SpUtils.put("token", bean.getToken());
                                SpUtils.put("expired_date", bean.getExpDate());
                                infoHint.successInfo(bean);
                            }
                        }

                        @Override
                        protected void onError(ApiException e) {
                            super.onError(e);
                            isLogin = false;
                            infoHint.failInfo(e.message);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException prints its trace and sends no request; the token removed above stays
            // removed.
            e.printStackTrace();
        }
        // Returns the field as it reads at this point; the subscriber callbacks above are what
        // change it.
        return isLogin;
    }

    public interface InfoHint {
        void successInfo(LoginBean mBean);

        void failInfo(String error);
    }
}
