/*
 * Sends login credentials, and on success delivers a LoginBean, or a message string on failure.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.LoginBean;

public class LoginContract {
    //定义了视图接口都有哪些操作，现在写的是登录操作
    public interface LoginView {
        void loginSuccess(LoginBean s);

        void loginFail(String s);
    }

    public interface LoginPresenter {
        void login(String s , String s1);
    }

}
