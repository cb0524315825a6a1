/*
 * Shows one factor's history as a line chart in a WebView page loaded from assets, with min,
 * average and max labels above it. setDatas copies the incoming beans into a field, recomputes the
 * labels and pushes the series to the page, but only once the views are bound. If it is called
 * earlier, onResume fills the labels and onPageFinished draws the chart from the stored list.
 * createWebCharts turns the beans into [timestamp, value] pairs, serializes them with Gson and
 * calls the page's test function. onDestroy clears and destroys the WebView.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBaseBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description : 历史数据Web线形图表
 */

public class IrrigateFactorHisDataChartFragment extends BaseFragment {

    /**
     * The fragment owns this list and setDatas refills it in place, so the caller's list object is
     * not kept. The bean objects inside are shared, though, and each one gets flagged as selected.
     */
    private List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeanList = new ArrayList<>();

    private TextView tv_time_horizon;
    private TextView tv_min_value;
    private TextView tv_average_value;
    private TextView tv_max_value;
    private WebView mWebView;

    /**
     * Null until setDatas runs; it is shown in tv_time_horizon and passed to the page as the
     * chart's time range.
     */
    private String timeInterval;

    private String factorName;
    private String unit;

    /**
     * Holds the parsed non-empty values from the latest stats pass and is cleared before each
     * pass, so repeated resumes do not accumulate entries.
     */
    private List<Double> valueList = new ArrayList<>();

    @Override
    protected BasePresenter loadPresenter() {
        // No presenter: all data is pushed in from outside through setDatas.
        return null;
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_irrigate_factor_historychart_line, container, false);
    }

    @Override
    public void findViewById(View view) {
        tv_time_horizon = view.findViewById(R.id.tv_time_horizon);
        tv_min_value = view.findViewById(R.id.tv_min_value);
        tv_average_value = view.findViewById(R.id.tv_average_value);
        tv_max_value = view.findViewById(R.id.tv_max_value);
        mWebView = view.findViewById(R.id.web_view);

        //WebView加载web资源
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // JavaScript must be enabled because the chart is drawn by script in the page, and data
        // reaches it only through evaluateJavascript.
        WebSettings setting = mWebView.getSettings();

        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setAppCacheEnabled(true);
        // With this cache mode a cached copy is used whenever one exists, even if it is stale,
        // before going to the network.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setDisplayZoomControls(true);
        setting.setDefaultFontSize(16);

        setting.setAllowFileAccess(true);

        // Only methods annotated with @JavascriptInterface are callable from the page, under the
        // name pdfLineChart. The interface is registered before loadUrl so the first load can see
        // it.
        mWebView.addJavascriptInterface(new IrrigateFactorHisDataChartFragment.JSInterface(), "pdfLineChart");
        // Loading the page is asynchronous, so the chart data is pushed later, from
        // onPageFinished.
        mWebView.loadUrl("file:///android_asset/chartline.html");//加载assets目录下的html
    }

    @Override
    public void setClickEvent(View view) {

    }

    @Override
    public void setViewData(View view) {
        // The arguments written by getInstance restore the name and unit after the fragment is
        // recreated.
        Bundle args = getArguments();
        if (args != null) {
            factorName = args.getString("factorName");
            unit = args.getString("unit");
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Draws whatever list is stored when the page finishes loading; if setDatas has
                // not run yet, the page receives an empty series and a null time range.
                createWebCharts(irrigateFactorHisDataBeanList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the stats pass from setDatas. Example: values "1.5", "" and "2.5" give valueList
        // [1.5, 2.5] and sum 4.0, so the labels read 1.50, 2.00 and 2.50. Null or empty values are
        // skipped, while a non-numeric string throws NumberFormatException.
        tv_time_horizon.setText(timeInterval);

        double sum = 0;
        valueList.clear();
        for (IrrigateFactorHisDataBean bean : irrigateFactorHisDataBeanList) {
            bean.setSelected(true);
            if (!TextUtils.isEmpty(bean.getValue())) {
                sum += Double.parseDouble(bean.getValue());
                valueList.add(Double.parseDouble(bean.getValue()));
            }
        }
        if (valueList.size() > 0) {
            tv_min_value.setText(new DecimalFormat("#0.00").format(Collections.min(valueList)));
            tv_max_value.setText(new DecimalFormat("#0.00").format(Collections.max(valueList)));
            double value = sum / valueList.size();
            tv_average_value.setText(new DecimalFormat("#0.00").format(value));
        } else {
            // With no usable values, all three labels fall back to 0.00 instead of calling
            // Collections.min, which would throw on an empty list.
            tv_min_value.setText("0.00");
            tv_average_value.setText("0.00");
            tv_max_value.setText("0.00");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.destroy();
        // Clears a static config callback through reflection after the WebView is destroyed. Every
        // lookup failure is caught and ignored, so when the internal class or field does not
        // exist, nothing happens.
        releaseAllWebViewCallback();
    }

    public void releaseAllWebViewCallback() {
        // Below API 16 the field is reached through the WebView's internal core and frame fields;
        // otherwise it is looked up directly on the BrowserFrame class by name.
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

    /**
     * 刷新数据（切换时间区间）
     */
    public void setDatas(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeanList, String timeInterval) {
        // The interval and the list are stored before the view check, so a call made before
        // findViewById is not lost: onResume and onPageFinished pick them up later.
        this.timeInterval = timeInterval;
        valueList.clear();

        this.irrigateFactorHisDataBeanList.clear();
        this.irrigateFactorHisDataBeanList.addAll(irrigateFactorHisDataBeanList);

        // A null label means the views are not bound yet; in that case nothing is shown and the
        // chart is not pushed.
        if (tv_time_horizon != null) {
            tv_time_horizon.setText(timeInterval);
            double sum = 0;
            for (IrrigateFactorHisDataBean bean : this.irrigateFactorHisDataBeanList) {
                bean.setSelected(true);
                if (!TextUtils.isEmpty(bean.getValue())) {
                    sum += Double.parseDouble(bean.getValue());
                    valueList.add(Double.parseDouble(bean.getValue()));
                }
            }
            if (valueList.size() > 0) {
                tv_min_value.setText(new DecimalFormat("#0.00").format(Collections.min(valueList)));
                tv_max_value.setText(new DecimalFormat("#0.00").format(Collections.max(valueList)));
                double value = sum / valueList.size();
                tv_average_value.setText(new DecimalFormat("#0.00").format(value));
            } else {
                tv_min_value.setText("0.00");
                tv_average_value.setText("0.00");
                tv_max_value.setText("0.00");
            }

            createWebCharts(this.irrigateFactorHisDataBeanList);
        }
    }

    public void createWebCharts(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeanList) {
        String time = timeInterval;
        ToJsUpdateBaseBean toJsUpdateBaseBean = new ToJsUpdateBaseBean();
        List<ToJsUpdateBean> toJsUpdateBeans = new ArrayList<>();
        toJsUpdateBeans.clear();
        ToJsUpdateBean toJsUpdateBean = new ToJsUpdateBean();
        // The series label is "name(unit)"; when the arguments are missing this becomes
        // "null(null)".
        toJsUpdateBean.setName(factorName + "(" + unit + ")");
        toJsUpdateBean.setType("line");
        List<Number[]> data = new ArrayList<>();
        data.clear();
        for (int i = 0; i < irrigateFactorHisDataBeanList.size(); i++) {
            IrrigateFactorHisDataBean irrigateFactorHisDataBean = irrigateFactorHisDataBeanList.get(i);
            // Null values are left off the chart, but an empty string is plotted as 0. This
            // differs from the stats, which skip both. Example: values null, "" and "3" give
            // points [t2, 0.0] and [t3, 3.0], while min and max are both 3.00.
            if (irrigateFactorHisDataBean.getValue() != null) {
                Number[] datasPoint = new Number[2];
                datasPoint[0] = irrigateFactorHisDataBean.getRecordTimeStamp();
                datasPoint[1] = TextUtils.isEmpty(irrigateFactorHisDataBean.getValue()) ? 0d : Double.parseDouble(irrigateFactorHisDataBean.getValue());
                data.add(datasPoint);
            }
        }
        toJsUpdateBean.setData(data);
        toJsUpdateBeans.add(toJsUpdateBean);
        toJsUpdateBaseBean.setToJsUpdateBeans(toJsUpdateBeans);
        Gson gson = new Gson();
        String json = gson.toJson(toJsUpdateBaseBean, ToJsUpdateBaseBean.class);
        // String.valueOf turns a null interval into the text "null", so the page always receives a
        // quoted string.
        String timeLiteral = gson.toJson(String.valueOf(time));
        // The JSON is encoded a second time as a JavaScript string literal, so quotes inside it
        // are escaped and the page receives one string argument that it must parse itself.
        String jsonLiteral = gson.toJson(json);
        // The logged call is unquoted and differs from the script actually evaluated below.
        Log.i("toJsUpdateBaseBean", "javascript:test(历史曲线," + time + ",'" + json + "')");
        //参数依次是：图表类型，时间区间，图表数据
        mWebView.evaluateJavascript("javascript:test('历史曲线'," + timeLiteral + "," + jsonLiteral + ")", new ValueCallback<String>() {
            // Whatever the page's test function returns is ignored.
            @Override
            public void onReceiveValue(String s) {
                //此处为 js 返回的结果
            }
        });
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the fragment.
     */
    public class JSInterface {
        @JavascriptInterface
        public void getJSPDFPngBase64(String base64) {
        }
    }

    /**
     * 创建fragment
     * @param: [factorName, unit]
     * 具体因子名称、单位
     */
    public static IrrigateFactorHisDataChartFragment getInstance(String factorName, String unit) {
        // Fields are set directly for immediate use, and the same values are put in the arguments
        // for recreation.
        IrrigateFactorHisDataChartFragment fragment = new IrrigateFactorHisDataChartFragment();
        // The factor name and unit are written into fields and kept in the arguments, so the
        // series label survives recreation of the fragment.
        fragment.factorName = factorName;
        fragment.unit = unit;
        Bundle args = new Bundle();
        args.putString("factorName", factorName);
        args.putString("unit", unit);
        fragment.setArguments(args);
        return fragment;
    }

}
