/*
 * Reads and updates one device node's configuration. The read returns a DeviceNode, the update
 * returns a String, and both have failure callbacks.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.DeviceNode;

public class DeviceNodeItemConfigInfoContract {
    public interface DeviceNodeItemConfigInfoView {
        void deviceNodeConfigSuccess(DeviceNode s);//查看设备节点配置数据成功
        void deviceNodeConfigFail(String message);//查看设备节点配置数据失败
        void upDeviceNodeConfigSuccess(String s);//更新设备节点配置数据成功
        void upDeviceNodeConfigFail(String message);//更新设备节点配置数据失败
    }
    public interface DeviceNodeItemConfigInfoPresenter {
        /**
         * The lookup key is an int here, while the update's parameter list starts with a String.
         */
        void getDeviceNodeConfig(int id);//查看设备节点配置数据
        /**
         * Thirteen positional parameters of String, int and float types; neighbouring ones such as
         * i/i1 or f/f1 share a type, so a swapped argument still compiles and the caller must
         * follow the implementer's order.
         */
        void updateDeviceNodeConfig(String s, int i, int i1, String aux, int i2, String s1,
                                    String s2,  float f,  float f1,  String s3,  String s4,  float f2,  float f3);
        //更新设备节点配置数据
    }
}
