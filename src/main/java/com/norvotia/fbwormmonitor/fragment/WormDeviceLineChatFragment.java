/*
 * Shows one device's real-time report as a line chart drawn by a local HTML page inside a WebView.
 * The user picks a "begin~end" range in a dialog, and a valid range is sent to the presenter along
 * with the device address. The rows that come back through realTimeWormSuccess are stored, turned
 * into JSON with Gson and passed to the page's loadCurveData function. The page-finished hook also
 * pushes the stored list, so rows already held are drawn once the page is ready. A modal spinner
 * opens when a request starts, and both the success and failure callbacks close it.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.contract.RealTimeWormPlantContract;
import com.norvotia.fbwormmonitor.presenter.WormDeviceLineChatPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//实时报表折线图展示

public class WormDeviceLineChatFragment extends BaseFragment<WormDeviceLineChatPresenter> implements RealTimeWormPlantContract.RealTimeWormPlantView {

    /**
     * Latest report rows. The list is cleared and refilled in place on each success and starts
     * empty, so a page load before any request pushes an empty array.
     */
    private List<RealTimeWormReportBean> realTimeWormReportBeanList = new ArrayList<>();
    private WebView mWebView;
    private String mDeviceName;
    private String mDeviceAddr;
    /**
     * Last accepted range halves. They are set only when begin parses to a time strictly before
     * end.
     */
    private String beginTime, endTime;
    private LinearLayout linear_choose_date;
    private SelectHhmmDialog hhmmDialog;
    private TextView tv_time_range;
    private long time;
    private ProgressDialog progressDialog;

    @Override
    protected WormDeviceLineChatPresenter loadPresenter() {
        return new WormDeviceLineChatPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_worm_linchart, container, false);
    }

    @Override
    public void findViewById(View rootView) {
        // Arguments carry the address and name across system recreation of the fragment, which
        // rebuilds it without getInstance and so without the fields that getInstance set directly.
        Bundle args = getArguments();
        if (args != null) {
            mDeviceAddr = args.getString("deviceAddr");
            mDeviceName = args.getString("deviceName");
        }
        // The spinner cannot be dismissed by back or by an outside touch. It stays up until
        // realTimeWormSuccess or realTimeWormFail closes it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        hhmmDialog = new SelectHhmmDialog(mActivity);
        linear_choose_date = (LinearLayout) rootView.findViewById(R.id.linear_choose_date);
        tv_time_range = (TextView) rootView.findViewById(R.id.tv_time_range);
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        //加快硬件渲染速度
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); //设置可执行JS脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//  允许JS自动打开窗口

        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(16);
        settings.setAllowFileAccess(true);
        // The page can call getJSPDFPngBase64 on the object named pdfLineChart, but that method
        // ignores the value it receives.
        mWebView.addJavascriptInterface(new JSInterface(), "pdfLineChart"); //参数一是工具类对象,参数二是暴露给JS的对象名
        // createWebCharts can only draw if this asset page defines loadCurveData.
        mWebView.loadUrl("file:///android_asset/trendAnalysis.html");
    }

    @Override
    public void setViewData(View rootView) {
        // The hook redraws from realTimeWormReportBeanList rather than a copy. Because success
        // refills that same list, a later page reload shows the newest rows.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                createWebCharts(realTimeWormReportBeanList);
            }
        });
    }

    @Override
    public void setClickEvent(View rootView) {

        linear_choose_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });
    }

    //时间选择器
    private void chooseTime() {
        // The dialog is preset with TimeUtil.getStartOrEndTime(0) and (1) as its initial start and
        // end.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... args) {
                String selectedItem = hhmmDialog.getSelectedItem();
                // The selection is expected as "start~end", giving split[0] and split[1]. The two
                // halves are compared as parsed millisecond values.
                String[] split = selectedItem.split("~");
                // Equal or reversed times fail this check. For example, if both halves parse to
                // the same instant, the dialog reopens and an error dialog is shown instead of a
                // request.
                if (DateUtil.StringDateTime(split[0]).getTime() < DateUtil.StringDateTime(split[1]).getTime()) {
                    beginTime = split[0];
                    endTime = split[1];
                    tv_time_range.setText(beginTime + "~" + endTime);
                    mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(mActivity, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();

    }


    /**
     * Object exposed to the page's script under the name pdfLineChart. Only methods annotated with
     * JavascriptInterface can be called from the page.
     */
    public class JSInterface {
        @JavascriptInterface
        public void getJSPDFPngBase64(String base64Png) {
        }
    }

    /*
        将数据传给网页中的图表
    */
    public void createWebCharts(List<RealTimeWormReportBean> list) {

        // Gson writes the list as a JSON array. An empty list gives "[]", so the script becomes
        // loadCurveData([]) and the page receives an array literal, not a string.
        Gson gson = new Gson();

        String beanJson = gson.toJson(list);

        //和JS方法对应
        String method = "javascript:loadCurveData('" + beanJson + "')";

        // The logged text wraps the JSON in quotes, while the script evaluated below passes it
        // unquoted as a JavaScript literal.
        Log.i("toJsUpdateBaseBean", method);

        // evaluateJavascript runs the script asynchronously in the page. The value returned to the
        // callback is ignored.
        mWebView.evaluateJavascript("javascript:loadCurveData(" + beanJson + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }


    /**
     * Sets the fields directly for immediate use and also stores them as arguments so findViewById
     * can read them back later.
     */
    public static WormDeviceLineChatFragment getInstance(String deviceAddr, String deviceName) {
        WormDeviceLineChatFragment wormDeviceLineChatFragment = new WormDeviceLineChatFragment();
        wormDeviceLineChatFragment.mDeviceAddr = deviceAddr;
        wormDeviceLineChatFragment.mDeviceName = deviceName;
        Bundle args = new Bundle();
        args.putString("deviceAddr", deviceAddr);
        args.putString("deviceName", deviceName);
        wormDeviceLineChatFragment.setArguments(args);
        return wormDeviceLineChatFragment;
    }

    @Override
    public void realTimeWormSuccess(List<RealTimeWormReportBean> list) {

        // The list is updated in place so the page-finished hook, which holds this same list, sees
        // the new rows.
        realTimeWormReportBeanList.clear();
        realTimeWormReportBeanList.addAll(list);
        // With no rows only a toast is shown and the page chart is not updated, so it keeps
        // whatever it drew before.
        if (list.size() == 0) {
            ToastUtil.setToast(getString(R.string.noData));
        } else {
            createWebCharts(realTimeWormReportBeanList);
        }
        progressDialog.dismiss();
    }

    @Override
    public void realTimeWormFail(String errorMsg) {
        progressDialog.dismiss();
        ToastUtil.setToast(errorMsg);
    }

    /**
     * Delete callbacks required by the shared contract have no effect in this chart view.
     */
    @Override
    public void delFail(String errorMsg) {
    }

    @Override
    public void delSuccess(Boolean deleteOrUpdate) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cache and history are cleared before destroy, and the static callback release runs last.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.destroy();
        releaseAllWebViewCallback();
    }

    /**
     * Clears the static sConfigCallback field by reflection, passing a null target because the
     * field is static. Below SDK 16 it reaches the field through the types of WebView's
     * mWebViewCore and mBrowserFrame fields. Otherwise it looks up android.webkit.BrowserFrame by
     * name. Lookup and access exceptions are swallowed, so platforms without these members are
     * left unchanged.
     */
    public void releaseAllWebViewCallback() {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");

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

}
