/*
 * Draws one node's history as up to two lines, reusing the parent's refresh, show and line. Its
 * setDatas records the time label instead of a device, so this createWebCharts waits on
 * timeInterval rather than on the device.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.text.TextUtils;

import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 节点历史数据Web线形图表，温度和湿度各一条线
 */
public class DeviceNodeItemHisDataChartFragment extends DeviceItemHisDataChartFragment {

    /**
     * Shown as the time label; it is null until setDatas, and nothing is drawn before then.
     */
    private String timeInterval;
    private String tempName, humiName;

    /**
     * 刷新数据（切换时间区间）；视图建好之前只保存，页面加载完成后再显示
     */
    public void setDatas(List<DeviceNodeHisData> list, String timeInterval) {
        this.timeInterval = timeInterval;
        refresh(list);
    }

    @Override
    public void createWebCharts() {
        if (timeInterval == null) {
            return;
        }
        List<Number[]> temData = new ArrayList<>();
        List<Number[]> humData = new ArrayList<>();
        // Records are not filtered by node, so every record given is plotted, each adding one
        // point to both lists.
        for (DeviceNodeHisData data : hisDataList) {
            temData.add(new Number[]{data.getRecordTimeStamp(), data.getTem()});
            humData.add(new Number[]{data.getRecordTimeStamp(), data.getHum()});
        }
        // 标题由节点类型决定：类型3只有湿度，类型1两者都有，其余只有温度
        List<ToJsUpdateBean> toJsUpdateBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(tempName)) {
            toJsUpdateBeans.add(line(tempName, temData));
        }
        if (!TextUtils.isEmpty(humiName)) {
            toJsUpdateBeans.add(line(humiName, humData));
        }
        show(timeInterval, toJsUpdateBeans);
    }

    /**
     * 创建fragment
     * 温度名称、湿度名称（为空则不显示该曲线，已按节点类型给出）
     */
    public static DeviceNodeItemHisDataChartFragment getInstance(String tempName, String humiName, int nodeType) {
        // The names are set straight on the new instance; an empty name leaves that line out.
        DeviceNodeItemHisDataChartFragment fragment = new DeviceNodeItemHisDataChartFragment();
        fragment.tempName = tempName;
        fragment.humiName = humiName;
        return fragment;
    }
}
