/*
 * Reads an irrigation device's full configuration as a Device and updates it. The read and the
 * update each have their own success and failure callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.Device;

public class IrrigateDeviceConfigInfoContract {
    public interface IrrigateDeviceConfigInfoView {
        void configSuccess(Device devices);//查看设备所有节点成功
        void configFail(String message);//查看设备所有节点失败
        void updateSuccess(String s);//修改设备信息成功
        void updateFail(String message);//修改设备信息失败
    }
    public interface IrrigateDeviceConfigInfoPresenter {
        void getIrrigateDeviceConfigInfo(String s);//查看设备全部信息

        /**
         * Thirteen positional String and int parameters; since runs of same-typed arguments can be
         * swapped without a compile error, callers must match the implementer's order.
         */
        void updateIrrigateInfo(String s, String s1, String s2, String s3, int i, int i1, String s4, int i2,
                                int i3, int i4,int i5,int i6,int i7);
    }
}
