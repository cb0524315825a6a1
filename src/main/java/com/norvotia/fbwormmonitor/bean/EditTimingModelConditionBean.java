/*
 * Wraps a list of timing conditions in the field irrigationControlTiming; the list has no default,
 * so it stays null until set.
 */
package com.norvotia.fbwormmonitor.bean;

import java.util.List;

public class EditTimingModelConditionBean {


    private List<TimingModelConditionBean> irrigationControlTiming;

    public List<TimingModelConditionBean> getIrrigationControlTiming() {
        return irrigationControlTiming;
    }

    public void setIrrigationControlTiming(List<TimingModelConditionBean> irrigationControlTiming) {
        this.irrigationControlTiming = irrigationControlTiming;
    }

}
