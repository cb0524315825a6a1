/*
 * Requests a logout and reports success or failure, each with a message string.
 */
package com.norvotia.fbwormmonitor.contract;

public class LogOutContract {
    public interface LogOutView {
         void  logOutSuccess(String s);

         void logOutFail(String s);
    }

    public interface LogOutPresenter {
        void logOut();
    }

}
