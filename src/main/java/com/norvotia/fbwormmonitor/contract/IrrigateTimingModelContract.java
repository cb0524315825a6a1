/*
 * Contract for the irrigation timing-mode screen. It lists timing rules for a device from a begin
 * time and updates one rule, with callbacks for each outcome.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.EditTimingModelConditionBean;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;

import java.util.List;

public class IrrigateTimingModelContract {
    public interface IrrigateTimingModelView {
        void conditionsSuccess(List<TimingModelConditionBean> autoModelConditionBeans);//请求灌溉定时模式列表成功
        void conditionsFail(String message);//请求灌溉定时模式列表失败
        void updateSuccess(String s);//灌溉定时模式修改条件内容成功
        void updateFail(String message);//灌溉定时模式修改条件内容失败

    }

    public interface IrrigateTimingModelPresenter {
        /**
         * The update takes an EditTimingModelConditionBean, a different type from the
         * TimingModelConditionBean items returned by the list query.
         */
        void updateIrrigationTimingControlRule(EditTimingModelConditionBean autoModelConditionBean);//灌溉定时模式修改条件内容
        /**
         * The listing is keyed by device address plus a begin time string.
         */
        void getIrrigationTimingControlRule(String devAddress,String beginTime);//请求灌溉定时模式列表
    }

}
