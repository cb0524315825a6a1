/*
 * Fetches the camera configuration of one device by its address and passes it, as a
 * CameraConfigBean, to the caller's CameraInfoHint. The request goes through CommonTransformer and
 * a CommonSubscriber bound to WormApplication.getmContext(). On failure, the base onError runs
 * before failInfo receives the message.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.CameraConfigBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

/**
 * 描述: 监测设备配置->摄像头
 */
public class CameraConfigModel extends BaseModel {

    /**
     * devAddress is the only input; no token is sent with this request.
     */
    public void getConfig(String devAddress, final CameraInfoHint cameraInfoHint) {
        httpService.getCameraConfig(devAddress)
                .compose(new CommonTransformer<CameraConfigBean>())
                .subscribe(new CommonSubscriber<CameraConfigBean>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(CameraConfigBean data) {
                        cameraInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        cameraInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * successInfo receives the bean from onNext; failInfo receives only ex.message.
     */
    public interface CameraInfoHint {
        void successInfo(CameraConfigBean cameraConfig);
        void failInfo(String destription);
    }
}
