/*
 * Requests a camera configuration by id and returns it as a CameraConfigBean, or a message on
 * failure.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.CameraConfigBean;

public class CameraConfigContract {
    public interface CameraConfigView {
        void cameraSuccess(CameraConfigBean cameraConfigBean);

        void cameraFail(String s);

    }

    public interface CameraConfigPresenter {
        void getCameraConfig(String id);

    }

}
