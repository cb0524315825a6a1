/*
 * Contract for the irrigation auto-mode screen. It lists a device's condition rules and updates
 * one rule, with separate success and failure callbacks for the list and for the update.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;

import java.util.List;

public class IrrigateAutoModelContract {
    public interface IrrigateAutoModelView {
        void conditionsSuccess(List<AutoModelConditionBean> autoModelConditionBeans);//请求条件列表成功
        void conditionsFail(String message);//请求条件列表失败
        void updateSuccess(String s);//修改条件内容成功
        void updateFail(String message);//修改条件内容失败

    }

    public interface IrrigateAutoModelPresenter {
        /**
         * Sends a whole AutoModelConditionBean, but on success the view gets only a String back,
         * not the updated bean.
         */
        void updateIrrigationControlRule(AutoModelConditionBean autoModelConditionBean);//修改条件内容
        void getIrrigationControlRule(String s);//请求条件列表
    }

}
