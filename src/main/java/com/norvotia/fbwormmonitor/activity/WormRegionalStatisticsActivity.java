/*
 * Charts worm report totals for a chosen device group over a chosen time range, drawn by a local
 * HTML page in a WebView. The user picks a range through SelectHhmmDialog and a group through
 * GroupItemPopup, whose entries come from the presenter's deviceGroup call. Whichever choice
 * completes the pair triggers getWormPlantReport. The presenter answers through
 * wormPlantReportSuccess, which stores the reports, collects worm names and per-device counts, and
 * passes the reports as JSON to the page's loadCurveData function. The page-finished hook repeats
 * that call, so reports already held when the page loads are sent to it again.
 */
package com.norvotia.fbwormmonitor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.bean.WormNameCountBean;
import com.norvotia.fbwormmonitor.contract.WormRegionalStatisticsContract;
import com.norvotia.fbwormmonitor.presenter.WormRegionalStatisticsPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.GroupItemPopup;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 虫区域统计
 */
public class WormRegionalStatisticsActivity extends BaseActivity<WormRegionalStatisticsPresenter> implements WormRegionalStatisticsContract.WormRegionalStatisticsView {
    private ImageView backBtn;
    private LinearLayout linear_choose_date, linear_choose_area;
    private SelectHhmmDialog hhmmDialog;
    /**
     * Set together in chooseTime, and only when begin is earlier than end. Both stay empty until
     * then, which the group listener checks.
     */
    private String beginTime,endTime;
    private long time;
    private GroupItemPopup groupItemPopup;
    private TextView tv_selected_group_name;
    private String selectedGroupId; //要查询的区域id
    private TextView tv_time_range;
    private WebView mWebView; //图表
    private List<RealTimeWormReportBean> realTimeWormReportBeanList = new ArrayList<>(); //报告数据集合
    /**
     * Keyed by device address and device name joined with an underscore. Each value maps a worm
     * name to its summed count.
     */
    private Map<String, Map<String,Integer>> mapDatas = new HashMap<>(); //用于存储数据源数据
    Gson gson = new Gson();
    private List<String> wormNames = new ArrayList<>(); //存放虫名称的集合

    @Override
    protected WormRegionalStatisticsPresenter loadPresenter() {
        return new WormRegionalStatisticsPresenter();
    }

    @Override
    protected void initData() {
        // When the asset page finishes loading, the currently held report list is sent to it; on
        // first load that list is empty.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                createWebCharts(realTimeWormReportBeanList);
            }
        });
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linear_choose_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               chooseTime();
            }
        });

        linear_choose_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // The popup itself appears only once the presenter returns groups, in
                        // groupSuccess.
                        mPresenter.deviceGroup();
            }
        });

        groupItemPopup.setItemOnClickListener(new GroupItemPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(GroupBean groupBean, int position) {
               selectedGroupId = groupBean.getGroupId();
                tv_selected_group_name.setText(groupBean.getGroupName());
                // A query needs both a group and a range. Picking a group first only records it
                // and prompts for a time range.
                if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
                    mPresenter.getWormPlantReport(selectedGroupId,beginTime,endTime);
                }else {
                    toast("请选择要查询的时间范围");
                }

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        backBtn = (ImageView) findViewById(R.id.img_back);
        hhmmDialog = new SelectHhmmDialog(this);
        linear_choose_date = (LinearLayout) findViewById(R.id.linear_choose_date);
        linear_choose_area = (LinearLayout) findViewById(R.id.linear_choose_area);
        tv_selected_group_name = (TextView) findViewById(R.id.tv_selected_group_name);
        tv_time_range = (TextView) findViewById(R.id.tv_time_range);

        // The popup width wraps its content; its height is fixed at 240 dp converted to pixels.
        groupItemPopup = new GroupItemPopup(this, WindowManager.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this,240));
        groupItemPopup.setShowSureBtn(false);

        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js弹出窗口
        webSettings.setAppCacheEnabled(true);//开启应用程序缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存:
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局
        webSettings.setDisplayZoomControls(true);//显示缩放控件
        webSettings.setDefaultFontSize(16);//设置默认字体大小
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        // Exposes a JSInterface instance to the page's scripts under the name pdfLineChart.
        mWebView.addJavascriptInterface(new JSInterface(), "pdfLineChart");
        // Loads the chart page bundled in the app's assets. Report data reaches it only through
        // loadCurveData calls after it has loaded.
        mWebView.loadUrl("file:///android_asset/zonalStatistics.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed after super.onDestroy, and then the static callback
        // reference is dropped by reflection.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.destroy();
        releaseAllWebViewCallback();
    }

    /**
     * Uses reflection to set a static sConfigCallback field to null. Below API 16 the field is
     * reached through WebView's internal core and frame types; otherwise it is read from
     * BrowserFrame directly. A missing class or field is ignored, so on platforms without them
     * this does nothing.
     */
    public void releaseAllWebViewCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    public class JSInterface {
        @JavascriptInterface
        public void getJSPDFPngBase64(String base64Img) {

        }
    }

    /**
     * Serializes the whole bean list with Gson and evaluates loadCurveData with that JSON as its
     * literal argument. An empty list sends [], and the script's return value is ignored.
     */
    public void createWebCharts(List<RealTimeWormReportBean> data) {
        Gson gson = new Gson();

        String toJsUpdateBaseBean = gson.toJson(data);
        Log.i("toJsUpdateBaseBean", "javascript:loadCurveData(" + toJsUpdateBaseBean + ")");

        mWebView.evaluateJavascript("javascript:loadCurveData(" + toJsUpdateBaseBean + ")", new ValueCallback<String>() {//JAVA调用js代码
            @Override
            public void onReceiveValue(String value) {
            }

        });
    }

    private void chooseTime() {
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0),TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... params) {
                // The dialog's selection is read as begin~end, so "A~B" gives begin A and end B.
                // Indexing split[1] relies on the separator being present.
                String[] split = hhmmDialog.getSelectedItem().split("~");
                String begin = split[0];
                String end = split[1];
                // Both ends are parsed by DateUtil and compared in milliseconds. Equal or reversed
                // times keep the previous range, reopen the dialog and show an error.
                if (DateUtil.StringDateTime(begin).getTime() < DateUtil.StringDateTime(end).getTime()) {
                    beginTime = begin;
                    endTime = end;
                    tv_time_range.setText(beginTime+"~"+endTime);
                    // With a valid range set, a query runs only if a group was already chosen;
                    // otherwise the user is asked to pick one.
                    if (!TextUtils.isEmpty(selectedGroupId)){
                        mPresenter.getWormPlantReport(selectedGroupId,beginTime,endTime);
                    }else {
                        toast("请选择要查询的区域");
                    }
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(WormRegionalStatisticsActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }


    public static void goActivity(Activity activity) {
        Intent intent = new Intent(activity, WormRegionalStatisticsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worm_regional_statistics;
    }

    @Override
    protected void otherViewClick(View v) {

    }

    @Override
    public void groupSuccess(List<GroupBean> groupBeans) {
        // Each deviceGroup reply refills the popup and anchors it below the area selector.
        groupItemPopup.setDatas(groupBeans);
        groupItemPopup.showDownForView(linear_choose_area);
    }

    @Override
    public void groupFail(String msg) {
        toast(msg);
    }

    @Override
    public void wormPlantReportSuccess(List<RealTimeWormReportBean> realTimeWormReportBeans) {
        // The latest reply replaces the stored report list, which the page-finished hook also
        // reads.
        realTimeWormReportBeanList.clear();
        realTimeWormReportBeanList.addAll(realTimeWormReportBeans);
        List<WormNameCountBean> listBean; //虫名称的集合
        wormNames.clear();
        for (RealTimeWormReportBean bean : realTimeWormReportBeanList){
            // analyseData is parsed as a JSON array of name and count objects. It is parsed again
            // below to build the per-device totals.
            listBean = gson.fromJson(bean.getAnalyseData(), new TypeToken<List<WormNameCountBean>>(){}.getType());
            /*先把虫的名字全部加入数据集合*/
            for (int i=0; i<listBean.size();i++ ){
                // Checking the list before adding keeps first-seen order and skips repeated names.
                if (!wormNames.contains(listBean.get(i).getName())){
                    wormNames.add(listBean.get(i).getName());
                }
            }

            // For example, address A1 and name Trap give the key A1_Trap. A later report for the
            // same device adds its counts to the existing entries, so 3 and then 4 of one worm
            // gives 7.
            if (mapDatas.containsKey(bean.getDeviceAddr()+"_"+bean.getDeviceName())) {//已有该设备
                Map<String,Integer> wormNameCountLists = mapDatas.get(bean.getDeviceAddr()+"_"+bean.getDeviceName());
                List<WormNameCountBean> wormNameCountBeans = gson.fromJson(bean.getAnalyseData(), new TypeToken<List<WormNameCountBean>>(){}.getType());
                for (int i = 0; i<wormNameCountBeans.size();i++){
                    if (wormNameCountLists.containsKey(wormNameCountBeans.get(i).getName())){ //已有这条记录
                       // A null stored count counts as 0 before the new number is added.
                       wormNameCountLists.put(wormNameCountBeans.get(i).getName(),(wormNameCountLists.get(wormNameCountBeans.get(i).getName())==null?0:wormNameCountLists.get(wormNameCountBeans.get(i).getName()))+wormNameCountBeans.get(i).getNum());
                    }else {
                        wormNameCountLists.put(wormNameCountBeans.get(i).getName(),wormNameCountBeans.get(i).getNum());
                    }
                }

            } else {
                Map<String,Integer> wormNameCountLists = new HashMap<>();
                List<WormNameCountBean> wormNameCountBeans = gson.fromJson(bean.getAnalyseData(), new TypeToken<List<WormNameCountBean>>(){}.getType());
                for (int i = 0; i<wormNameCountBeans.size();i++){
                    wormNameCountLists.put(wormNameCountBeans.get(i).getName(),wormNameCountBeans.get(i).getNum());
                }
                mapDatas.put(bean.getDeviceAddr()+"_"+bean.getDeviceName(),wormNameCountLists);
            }
        }

        // An empty reply shows the no-data toast and does not send anything to the chart, which
        // keeps its last drawing.
        if (realTimeWormReportBeanList.size() == 0){
            toast(getString(R.string.noData));
        }else {
            createWebCharts(realTimeWormReportBeanList);
        }
    }

    @Override
    public void wormPlantReportFail(String msg) {
        toast(msg);
    }
}
