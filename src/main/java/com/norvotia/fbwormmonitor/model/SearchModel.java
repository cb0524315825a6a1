/*
 * Wraps two read-only server queries behind callback interfaces: real-time data filtered by a
 * numeric type, and a device list. Each method builds a Flowable from the inherited httpService
 * and composes it with CommonTransformer. It then subscribes an anonymous CommonSubscriber created
 * with the application context. onNext forwards the emitted list to the hint's successInfo.
 * onError runs the base CommonSubscriber handling, then forwards the ApiException message to
 * failInfo. Neither method returns a value or keeps the subscription, so results reach the caller
 * only through the hint object.
 */
package com.norvotia.fbwormmonitor.model;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import io.reactivex.Flowable;

public class SearchModel extends BaseModel {

    /**
     * 结果接口
     */
    public interface DeviceRealTimeDataInfoHint {
        void successInfo(List<RealTimeDataBean> dataList);

        void failInfo(String message);
    }

    /**
     * 获取实时数据
     *
     * @param type 类型
     */
    public void getDeviceRealTimeDataByType(int type, final DeviceRealTimeDataInfoHint deviceRealTimeDataInfoHint) {
        // The type is sent unchanged as the second argument, after a fixed string first argument.
        // Nothing here checks its range, so any int reaches the service call.
        Flowable<List<RealTimeDataBean>> RealTimeDataBeanObservable = httpService.getDeviceRealTimeDataByType("", type)
                .compose(new CommonTransformer<List<RealTimeDataBean>>());

        CommonSubscriber<List<RealTimeDataBean>> subscriber =
                new CommonSubscriber<List<RealTimeDataBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<RealTimeDataBean> realTimeDataBeans) {
                        // successInfo is called once for each list the Flowable emits, with the
                        // list passed through as received.
                        deviceRealTimeDataInfoHint.successInfo(realTimeDataBeans);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // super.onError runs before the callback, so the base subscriber's
                        // handling happens first. failInfo then receives only the message text,
                        // not the exception itself.
                        super.onError(ex);
                        deviceRealTimeDataInfoHint.failInfo(ex.message);
                    }
                };

        // The hint can only be called back after this subscribe call, because the Flowable built
        // above has no subscriber until here.
        RealTimeDataBeanObservable.subscribe(subscriber);
    }

    /**
     * 结果接口
     */
    public interface DevicesInfoHint {
        void successInfo(List<Device> devices);

        void failInfo(String message);
    }

    /**
     * 获取设备
     */
    public void getDevices(final DevicesInfoHint devicesInfoHint) {
        // The only argument is a fixed string, so every call makes the same request regardless of
        // caller state.
        Flowable<List<Device>> RealTimeDataBeanObservable = httpService.getDevicesForGroupByGroupId("")
                .compose(new CommonTransformer<List<Device>>());

        CommonSubscriber<List<Device>> subscriber =
                new CommonSubscriber<List<Device>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<Device> realTimeDataBeans) {
                        devicesInfoHint.successInfo(realTimeDataBeans);

                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        devicesInfoHint.failInfo(ex.message);
                    }
                };

        RealTimeDataBeanObservable.subscribe(subscriber);
    }
}
