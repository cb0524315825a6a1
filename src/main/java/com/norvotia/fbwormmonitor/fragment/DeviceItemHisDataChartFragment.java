/*
 * Draws a device's history as lines on a local web page. setDatas stores the device, and refresh
 * copies the records. Drawing runs at once when the WebView exists, and again whenever the page
 * finishes loading, so data that arrives early is still shown. createWebCharts builds one series
 * per channel of each node, and show hands the series to the page's script as JSON. The node chart
 * subclass reuses refresh, show, line and hisDataList with its own createWebCharts.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBaseBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 设备历史数据Web线形图表，每个节点的每个模拟量一条线；节点图表在此基础上只画一个节点
 */
public class DeviceItemHisDataChartFragment extends BaseFragment {

    private TextView tv_time_horizon;
    private WebView mWebView;
    /**
     * Refilled in place by refresh and read by the subclass's createWebCharts.
     */
    protected List<DeviceNodeHisData> hisDataList = new ArrayList<>();
    /**
     * Null until setDatas; createWebCharts draws nothing while it is null.
     */
    private Device mDevice;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_hisdata_chart, container, false);
    }

    @Override
    public void findViewById(View view) {
        tv_time_horizon = view.findViewById(R.id.tv_time_horizon);
        mWebView = view.findViewById(R.id.web_view);
        // Scripts must be enabled for show's evaluateJavascript call to reach the page's chart
        // function.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.loadUrl("file:///android_asset/chartline.html");//加载assets目录下的html
    }

    @Override
    public void setViewData(View view) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后显示已有的数据
                createWebCharts();
            }
        });
    }

    @Override
    public void setClickEvent(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    /**
     * 刷新数据；视图建好之前只保存，页面加载完成后再显示
     */
    public void setDatas(List<DeviceNodeHisData> list, Device device) {
        mDevice = device;
        refresh(list);
    }

    /**
     * The list must not be null. Its elements are added to hisDataList, so later changes to the
     * caller's list leave the chart alone, and an empty list clears the lines.
     */
    protected void refresh(List<DeviceNodeHisData> list) {
        hisDataList.clear();
        hisDataList.addAll(list);
        if (mWebView != null) {
            createWebCharts();
        }
    }

    public void createWebCharts() {
        if (mDevice == null) {
            return;
        }
        // 时间区间为第一条到最后一条记录的时间
        String time = hisDataList.isEmpty() ? "" : hisDataList.get(0).getRecordTime() + "~" + hisDataList.get(hisDataList.size() - 1).getRecordTime();
        List<ToJsUpdateBean> toJsUpdateBeans = new ArrayList<>();
        for (DeviceNode node : mDevice.getTerms()) {
            // Types 1, 2 and 4 to 8 get a temperature line, and types 1 and 3 get a humidity line.
            // So type 1 gives two lines, type 5 one and type 9 none.
            boolean tem = node.getNodeType() == 1 || node.getNodeType() == 2 || node.getNodeType() >= 4 && node.getNodeType() <= 8;
            boolean hum = node.getNodeType() == 1 || node.getNodeType() == 3;
            List<Number[]> temData = new ArrayList<>();
            List<Number[]> humData = new ArrayList<>();
            // Every record is scanned once per node, so the work grows with nodes times records.
            // Both point lists are filled even when only one becomes a line.
            for (DeviceNodeHisData data : hisDataList) {
                if (data.getNodeID() == node.getTermId()) {
                    temData.add(new Number[]{data.getRecordTimeStamp(), data.getTem()});
                    humData.add(new Number[]{data.getRecordTimeStamp(), data.getHum()});
                }
            }
            if (tem) {
                // A node "N1" with name "Temp" and tag "A" gives "N1-Temp(A)"; an empty tag drops
                // the brackets.
                toJsUpdateBeans.add(line(node.getTermName() + "-" + node.getTemName() + (TextUtils.isEmpty(node.getTemTag()) ? "" : "(" + node.getTemTag() + ")"), temData));
            }
            if (hum) {
                toJsUpdateBeans.add(line(node.getTermName() + "-" + node.getHumName() + (TextUtils.isEmpty(node.getHumTag()) ? "" : "(" + node.getHumTag() + ")"), humData));
            }
        }
        show(time, toJsUpdateBeans);
    }

    protected void show(String time, List<ToJsUpdateBean> toJsUpdateBeans) {
        tv_time_horizon.setText(time);
        ToJsUpdateBaseBean toJsUpdateBaseBean = new ToJsUpdateBaseBean();
        toJsUpdateBaseBean.setToJsUpdateBeans(toJsUpdateBeans);
        Gson gson = new Gson();
        // The JSON goes through toJson once more, so it reaches the script as a quoted, escaped
        // string literal, just as the time label does.
        String json = gson.toJson(toJsUpdateBaseBean, ToJsUpdateBaseBean.class);
        //参数依次是：图表类型，时间区间，图表数据
        mWebView.evaluateJavascript("javascript:test('历史曲线'," + gson.toJson(time) + "," + gson.toJson(json) + ")", null);
    }

    protected ToJsUpdateBean line(String name, List<Number[]> data) {
        ToJsUpdateBean toJsUpdateBean = new ToJsUpdateBean();
        toJsUpdateBean.setName(name);
        toJsUpdateBean.setType("line");
        toJsUpdateBean.setData(data);
        return toJsUpdateBean;
    }
}
