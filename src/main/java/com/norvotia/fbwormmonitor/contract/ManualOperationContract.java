/*
 * Changes an irrigation device's execution mode and reports the result as a String or as a failure
 * message.
 */
package com.norvotia.fbwormmonitor.contract;

public class ManualOperationContract {
    public interface ManualOperationView {
        void changeWorkPatternSuccess(String s);//修改灌溉设备的执行模式成功
        void changeWorkPatternFail(String message);//修改灌溉设备的执行模式失败
    }
    public interface ManualOperationPresenter {
        /**
         * Takes the same three String parameters as the batch contract's changeWorkPattern.
         */
        void changeWorkPattern(String id, String workPattern, String funcCode);//修改灌溉设备的执行模式
    }
}
