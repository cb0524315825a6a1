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
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBaseBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 节点历史数据Web线形图表，温度和湿度各一条线
 */
public class DeviceNodeItemHisDataChartFragment extends BaseFragment {

    private TextView tv_time_horizon;
    private WebView mWebView;
    private List<DeviceNodeHisData> hisDataList = new ArrayList<>();
    private String timeInterval;
    private String tempName, humiName;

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
     * 刷新数据（切换时间区间）；视图建好之前只保存，页面加载完成后再显示
     */
    public void setDatas(List<DeviceNodeHisData> list, String timeInterval) {
        this.timeInterval = timeInterval;
        hisDataList.clear();
        hisDataList.addAll(list);
        if (mWebView != null) {
            createWebCharts();
        }
    }

    public void createWebCharts() {
        if (timeInterval == null) {
            return;
        }
        tv_time_horizon.setText(timeInterval);
        List<Number[]> temData = new ArrayList<>();
        List<Number[]> humData = new ArrayList<>();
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
        ToJsUpdateBaseBean toJsUpdateBaseBean = new ToJsUpdateBaseBean();
        toJsUpdateBaseBean.setToJsUpdateBeans(toJsUpdateBeans);
        Gson gson = new Gson();
        String json = gson.toJson(toJsUpdateBaseBean, ToJsUpdateBaseBean.class);
        //参数依次是：图表类型，时间区间，图表数据
        mWebView.evaluateJavascript("javascript:test('历史曲线'," + gson.toJson(timeInterval) + "," + gson.toJson(json) + ")", null);
    }

    private ToJsUpdateBean line(String name, List<Number[]> data) {
        ToJsUpdateBean toJsUpdateBean = new ToJsUpdateBean();
        toJsUpdateBean.setName(name);
        toJsUpdateBean.setType("line");
        toJsUpdateBean.setData(data);
        return toJsUpdateBean;
    }

    /**
     * 创建fragment
     * 温度名称、湿度名称（为空则不显示该曲线，已按节点类型给出）
     */
    public static DeviceNodeItemHisDataChartFragment getInstance(String tempName, String humiName, int nodeType) {
        DeviceNodeItemHisDataChartFragment fragment = new DeviceNodeItemHisDataChartFragment();
        fragment.tempName = tempName;
        fragment.humiName = humiName;
        return fragment;
    }
}
