/*
 * Logs the user out through httpService.logOut and hands the server's string reply to a listener.
 * On failure the listener gets the exception message after the base subscriber's onError has run.
 * Nothing stored locally is cleared here.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

public class LogOutModel extends BaseModel {
    public void userLogOut(LogOutInfoHint logOutInfoHint) {
        httpService.logOut()
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String response) {
                        logOutInfoHint.successInfo(response);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        logOutInfoHint.failInfo(e.message);
                    }
                });
    }


    /**
     * Listener for logout; successInfo gets the raw reply, and failInfo gets the error message.
     */
    public interface LogOutInfoHint {
        void successInfo(String response);

        void failInfo(String error);
    }
}
