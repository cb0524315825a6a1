/*
 * Loads a sensor node's history records for a chosen time window, lets the user pick records and
 * which readings to include, and exports them as a PDF report with a chart. A radio button or the
 * time dialog asks the presenter for data, and devicesNodeHisSuccess fills the list. The share
 * icon gathers the selected records into the static datasSelected and picks an output target: a
 * system file picker from API 29, otherwise a permission request. createWebCharts then sends the
 * points as JSON to a script in an off-screen WebView. The page returns a Base64 image through
 * JSInterface, and generateImage hands the decoded bytes to createPdf, which writes the report on
 * a worker thread. The outputStream field, beginTime and endTime, datasSelected and the adapter's
 * two show flags are the state these steps share.
 */
package com.norvotia.fbwormmonitor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.DeviceNodeHisDataAdapter;
import com.norvotia.fbwormmonitor.adapter.DevicePrintNodeAnalogNameAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.AnalogBean;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBaseBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;
import com.norvotia.fbwormmonitor.contract.DeviceNodeHisDataPrintContract;
import com.norvotia.fbwormmonitor.presenter.DeviceNodePrintHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

//蓝牙打印
public class BluetoothPrintForNodeActivity extends BaseActivity<DeviceNodePrintHisDataPresenter> implements DeviceNodeHisDataPrintContract.DeviceNodeHisDataPrintView {

    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;
    private TextView tv_closed;
    private TextView tv_temp_title;
    private TextView tv_hum_title;

    /**
     * Read from the launching intent in initView and may stay null, yet the query calls,
     * createWebCharts and createPdf call it without a null check, so the screen needs a node to
     * work.
     */
    private DeviceNode mDeviceNode;
    /**
     * Static, so it outlives any one instance. It is cleared in initData and rebuilt from each
     * record's select flag on every selection change and share click. The chart and PDF read only
     * this list, never datas.
     */
    public static List<DeviceNodeHisData> datasSelected = new ArrayList<>();

    private String btName, btAddress;
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Backs mAdapter by reference, so it is always refilled in place (clear, then addAll) instead
     * of being replaced.
     */
    private List<DeviceNodeHisData> datas = new ArrayList<>();
    private DeviceNodeHisDataAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView img_select_all, img_share;
    /**
     * Timestamp taken when the date radio group last changed. endTime and beginTime are both
     * derived from it.
     */
    private long time;
    private String deviceAddress;
    private String deviceName;
    /**
     * Formatted window bounds set by the radio group or the time dialog. They are reused for every
     * query, the suggested file name, the chart subtitle and the PDF table.
     */
    private String beginTime;
    private String endTime;
    private ProgressDialog progressDialog;
    private SelectHhmmDialog hhmmDialog;
    /**
     * Built in initView from the node type, holding one entry per reading the node has. Each
     * entry's select flag sets how many value columns the PDF record table gets.
     */
    private List<AnalogBean> analogNames = new ArrayList<>();
    /**
     * Filled on the PDF worker thread from datasSelected and used only for the max and min cells
     * of that report.
     */
    private List<Double> tempLists = new ArrayList<>();
    private List<Double> humLists = new ArrayList<>();
    private RecyclerView recycle_device_node_name;
    private DevicePrintNodeAnalogNameAdapter analogNameAdapter;
    /**
     * Shown only by showDialog.
     */
    private ProgressDialog jnrsLoadingDialog;
    /**
     * Stays "" when the node type has no temperature reading. The analog-name click handler
     * compares entry names against this value and huminame to decide which adapter flag to toggle.
     */
    private String tempname = "";
    private String huminame = "";

    /**
     * Request code for the legacy permission dialog, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Defaults to 1 when no node arrives with the intent, and is handed to the history adapter.
     */
    private int mNodetype = 1;
    StringBuilder delIDs = new StringBuilder();
    long[] mHits = new long[3];
    private TextView tv_relay_name;


    /**
     * Off-screen WebView built on the application context and never added to the layout. It exists
     * only to render the chart and hand the image back.
     */
    private WebView mWebView;


    /**
     * Packs the extras read back in initView. The node is read with getSerializableExtra, so it
     * travels as a Serializable.
     */
    public static void goActivity(Activity activity, int termId, DeviceNode deviceNode, String deviceAddress,
                                  String deviceName) {
        Intent intent = new Intent(activity, BluetoothPrintForNodeActivity.class);
        intent.putExtra("termID", termId);
        intent.putExtra("deviceNode", deviceNode);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);
    }

    @Override
    protected DeviceNodePrintHisDataPresenter loadPresenter() {
        return new DeviceNodePrintHisDataPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_print_for_node;
    }

    @Override
    protected void initData() {
        // The list is static, so selections left by an earlier instance are dropped here.
        datasSelected.clear();
    }


    /**
     * Uses the views and adapters created in initView, so they must already exist when this runs.
     */
    @Override
    protected void initListener() {
        tv_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothPrintForNodeActivity.this.finish();
            }
        });
        //一天、一周、一月、选择日期
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // endTime is always "now". Each case moves back from it by one day, seven days or
                // one month for beginTime. The custom-range button has no case here and goes
                // through chooseTime instead.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(), String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                        // Stays up until devicesNodeHisSuccess or devicesNodeHisFail dismisses it,
                        // because the dialog cannot be cancelled.
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(), String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(), String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                        progressDialog.show();
                        break;
                }
            }
        });

        analogNameAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Counts the selected reading entries so the last one cannot be turned off. With
                // two entries and only the temperature one selected, clicking temperature gives
                // flagSelect 1 on a selected item, so a toast shows and nothing changes.
                int flagSelect = 0;
                for (int i = 0; i < analogNames.size(); i++) {
                    if (analogNames.get(i).isSelect()) {
                        flagSelect++;
                    }
                }
                if (flagSelect == 1 && analogNames.get(position).isSelect()) {
                    toast(getString(R.string.printMode_min));
                } else {
                    img_select_all.setSelected(true);
                    analogNames.get(position).setSelect(!analogNames.get(position).isSelect());
                    analogNameAdapter.notifyDataSetChanged();
                    // Matching by name ties an entry to an adapter flag. The temperature name
                    // toggles showFlag1 and the humidity name toggles showFlag2. Those flags later
                    // decide which series the chart gets and which columns the PDF prints, so they
                    // must stay in step with the entry flags.
                    if (analogNames.get(position).getName().equals(tempname)) {
                        mAdapter.setShowFlag1(analogNames.get(position).isSelect());
                        tv_temp_title.setVisibility(analogNames.get(position).isSelect() == true ? View.VISIBLE : View.GONE);
                    } else if (analogNames.get(position).getName().equals(huminame)) {
                        mAdapter.setShowFlag2(analogNames.get(position).isSelect());
                        tv_hum_title.setVisibility(analogNames.get(position).isSelect() == true ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        mAdapter.setOnSelectListener(new DeviceNodeHisDataAdapter.OnSelectListener() {
            @Override
            public void select(int checkedId, DeviceNodeHisData data) {
                // Rebuilds the shared selection from the per-record flags the adapter changed. The
                // select-all icon is lit only when every record is selected, which also holds for
                // an empty list (0 equals 0).
                datasSelected.clear();
                for (DeviceNodeHisData deviceNodeHisData : datas) {
                    if (deviceNodeHisData.isSelect()) {
                        datasSelected.add(deviceNodeHisData);
                    }
                }
                if (datasSelected.size() == datas.size()) {
                    img_select_all.setSelected(true);
                } else {
                    img_select_all.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // The checked-change listener is registered just above, so this call at once runs the
        // one-day query when the screen opens.
        radioButton_OneDay.setChecked(true);

        //选择指定日期
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the icon first, then copies its new state to every record. datasSelected
                // therefore ends up holding either all records or none.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (DeviceNodeHisData deviceNodeHisData : datas) {
                    deviceNodeHisData.setSelected(img_select_all.isSelected());
                    if (img_select_all.isSelected()) {
                        datasSelected.add(deviceNodeHisData);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt again here because records can be toggled without going through the
                // adapter listener. The export starts only when a node is present.
                datasSelected.clear();
                for (DeviceNodeHisData deviceNodeHisData : datas) {
                    if (deviceNodeHisData.isSelect()) {
                        datasSelected.add(deviceNodeHisData);
                    }
                }
                if (mDeviceNode != null) {
                    verifyStoragePermissions(BluetoothPrintForNodeActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // 11 is the request code used for the create-document intent. When the picker is
        // cancelled, resultData is null and nothing happens.
        if (requestCode == 11) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                alterDocument(uri);
            }
        }
    }

    /**
     * Set to null at the start of each export and opened from the picked document on API 29 and
     * above. The JS callback reads it to choose between stream and file output, and it is closed
     * in createPdf's finally block or in onDestroy.
     */
    OutputStream outputStream = null;

    /**
     * Opens a stream on the document the user created, then starts the chart step that eventually
     * writes the PDF into it. If the stream cannot be opened, a toast shows and no chart is
     * requested.
     */
    private void alterDocument(Uri uri) {
        try {
            if (uri != null) {
                outputStream = (OutputStream) getContentResolver().
                        openOutputStream(uri);
                createWebCharts();
            }
        } catch (IOException e) {
            ToastUtil.setToast("修改文件失败！");
        }
    }

    /**
     * 检查文件读写权限；Android 10及以上由用户选择保存位置
     */
    public void verifyStoragePermissions(Activity activity) {

        // Cleared so that the legacy path writes to a file instead of reusing a stream left from
        // an earlier export.
        outputStream = null;
        if (Build.VERSION.SDK_INT >= 29) {//通过系统文件选择器创建PDF文件
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // The suggested name uses the same stem, term name + begin + "~" + end, that
            // generateImage passes to createPdf for the legacy file.
            intent.putExtra(Intent.EXTRA_TITLE, mDeviceNode.getTermName() + beginTime + "~" + endTime + ".pdf");
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);

            // The chosen document comes back through onActivityResult with request code 11.
            activity.startActivityForResult(intent, 11);
        } else {
            try {
                // 检查是否有写的权限
                int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                // Only write permission is checked here, while the result handler needs both read
                // and write before it continues.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写文件的权限，去申请读写文件的权限，系统会弹出权限许可对话框
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    createWebCharts();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 权限申请结果，读写权限均已授予时生成图表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // If either permission is denied, the export stops silently with no message.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(BluetoothPrintForNodeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BluetoothPrintForNodeActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                createWebCharts();
            }
        }
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // Without extras, mDeviceNode stays null and mNodetype keeps its default of 1.
            mDeviceNode = (DeviceNode) getIntent().getSerializableExtra("deviceNode");
            deviceAddress = getIntent().getStringExtra("deviceAddress");
            deviceName = getIntent().getStringExtra("deviceName");
        }
        //温度、湿度指数
        analogNames.clear();
        if (mDeviceNode != null) {
            mNodetype = mDeviceNode.getNodeType();
            // Types 2, 4, 5, 6, 7 and 8 get only a temperature entry, type 3 only humidity, type 1
            // both, and any other type none, leaving both names "". The tag is appended in
            // parentheses only when present: a name "T" with tag "x" gives "T(x)", and with an
            // empty tag just "T".
            if (mDeviceNode.getNodeType() == 2 || mDeviceNode.getNodeType() == 4 || mDeviceNode.getNodeType() == 5
                    || mDeviceNode.getNodeType() == 6 || mDeviceNode.getNodeType() == 7 || mDeviceNode.getNodeType() == 8) {
                tempname = mDeviceNode.getTemName() + (TextUtils.isEmpty(mDeviceNode.getTemTag()) ? "" : "(" + mDeviceNode.getTemTag() + ")");
                analogNames.add(new AnalogBean(tempname, true));
            } else if (mDeviceNode.getNodeType() == 3) {
                huminame = mDeviceNode.getHumName() + (TextUtils.isEmpty(mDeviceNode.getHumTag()) ? "" : "(" + mDeviceNode.getHumTag() + ")");
                analogNames.add(new AnalogBean(huminame, true));
            } else if (mDeviceNode.getNodeType() == 1) {
                tempname = mDeviceNode.getTemName() + (TextUtils.isEmpty(mDeviceNode.getTemTag()) ? "" : "(" + mDeviceNode.getTemTag() + ")");
                huminame = mDeviceNode.getHumName() + (TextUtils.isEmpty(mDeviceNode.getHumTag()) ? "" : "(" + mDeviceNode.getHumTag() + ")");
                analogNames.add(new AnalogBean(tempname, true));
                analogNames.add(new AnalogBean(huminame, true));
            }
        }

        // One non-cancellable spinner serves both the history query and PDF generation.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));

        jnrsLoadingDialog = new ProgressDialog(this);
        hhmmDialog = new SelectHhmmDialog(this);

        tv_relay_name = (TextView) findViewById(R.id.tv_relay_name);
        tv_closed = (TextView) findViewById(R.id.tv_cancel);
        tv_temp_title = (TextView) findViewById(R.id.tv_temp_title);
        tv_hum_title = (TextView) findViewById(R.id.tv_hum_title);

        tv_temp_title.setText(tempname);
        tv_hum_title.setText(huminame);
        // A header is hidden when the node has no such reading, which is the case when its name
        // stayed "".
        tv_temp_title.setVisibility(TextUtils.isEmpty(tempname) ? View.GONE : View.VISIBLE);
        tv_hum_title.setVisibility(TextUtils.isEmpty(huminame) ? View.GONE : View.VISIBLE);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);

        //温度、湿度指数
        recycle_device_node_name = (RecyclerView) findViewById(R.id.recycle_device_node_name);
        recycle_device_node_name.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        analogNameAdapter = new DevicePrintNodeAnalogNameAdapter(this, analogNames);
        recycle_device_node_name.setAdapter(analogNameAdapter);
        //历史记录列表
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_his_data);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to datas, so changes to that list show up after
        // notifyDataSetChanged.
        mAdapter = new DeviceNodeHisDataAdapter(this, datas, mNodetype, true);
        mRecyclerView.setAdapter(mAdapter);

        img_select_all = (ImageView) findViewById(R.id.img_select_all);
        // Starts lit to match devicesNodeHisSuccess, which marks every loaded record selected.
        img_select_all.setSelected(true);
        img_share = (ImageView) findViewById(R.id.img_share);


        mWebView = new WebView(getApplicationContext());
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on both for evaluateJavascript in createWebCharts and for the bridge
        // that returns the chart image.
        settings.setJavaScriptEnabled(true);//android 调用js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js调用windows.open
        settings.setAppCacheEnabled(true);//开启应用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        settings.setSupportZoom(true);                  //是否支持缩放
        settings.setUseWideViewPort(true);              //支持viewport
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置WebView的排版方式
        settings.setDisplayZoomControls(true); //显示原生的缩放控件
        settings.setDefaultFontSize(12);
        settings.setAllowFileAccess(true);

        // Page scripts can reach JSInterface under the name pdfLineChart.
        mWebView.addJavascriptInterface(new JSInterface(), "pdfLineChart");
        // Loaded once when the view is built. createWebCharts calls the page's test function
        // later, so the page has to have finished loading by the time of export.
        mWebView.loadUrl("file:///android_asset/test2.html");
    }

    @Override
    protected void otherViewClick(View v) {

    }

    public class JSInterface {
        @JavascriptInterface
        public void getJSPDFPngBase64(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("JS调用了Android的hello方法" + data);
                    // Keeps the text from the first comma onward, dropping the data-URL media-type
                    // prefix in front of the Base64 payload.
                    String iconSmall = data.substring(data.indexOf(","));//图片类型，与base64的分割点
                    // A null stream makes createPdf write to a file under external storage instead
                    // of the picked document.
                    if (outputStream != null) {
                        generateImage(iconSmall, outputStream);
                    } else {
                        generateImage(iconSmall, null);
                    }
                }
            });
        }
    }


    /**
     * Indeterminate and not cancellable, so it stays up until code elsewhere dismisses it.
     */
    public void showDialog(String message) {

        jnrsLoadingDialog.setMessage(message);
        jnrsLoadingDialog.setIndeterminate(true);
        jnrsLoadingDialog.setCancelable(false);
        jnrsLoadingDialog.show();

    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed, and a stream that is still open is closed. That
        // happens, for example, when a document was picked but the chart image never came back.
        super.onDestroy();
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.destroy();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException exception) {
                exception.fillInStackTrace();
            }
        }
        // Runs last, after the WebView is destroyed, and only clears static framework references
        // through reflection.
        releaseAllWebViewCallback();

    }

    @Override
    public void devicesNodeHisSuccess(List<DeviceNodeHisData> data) {
        // Every freshly loaded record starts selected, so the icon is turned on to match.
        img_select_all.setSelected(true);
        datas.clear();
        // Only cleared here, not refilled. The share handler rebuilds it from the record flags
        // before any export.
        datasSelected.clear();
        datas.addAll(data);
        for (DeviceNodeHisData deviceNodeHisData : datas) {
            deviceNodeHisData.setSelected(true);
            // Display strings are computed once here. Locale.US keeps a dot as the decimal
            // separator, so 23.456 becomes "23.46".
            deviceNodeHisData.setHumString(String.format(Locale.US, "%.2f", deviceNodeHisData.getHum()));
            // For node types 5 and 8 the record's text is shown in place of a formatted
            // temperature number.
            if (deviceNodeHisData.getNodeType() == 5 || deviceNodeHisData.getNodeType() == 8) {
                deviceNodeHisData.setTemString(deviceNodeHisData.getText());
            }else{
                deviceNodeHisData.setTemString(String.format(Locale.US, "%.2f", deviceNodeHisData.getTem()));
            }

        }


        mAdapter.notifyDataSetChanged();
        // The adapter is refreshed before this check, so an empty result both clears the list and
        // shows a toast.
        if (datas.size() < 1) {
            Toast.makeText(BluetoothPrintForNodeActivity.this, getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
        }
        progressDialog.dismiss();
    }

    @Override
    public void devicesNodeHisFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }

    @Override
    public void delHisDataSuccess(String msg) {
        toast(msg);
        // Reloads the same window so the list reflects the deletion.
        mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(), String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
    }

    @Override
    public void delHisDataFail(String msg) {
        toast(msg);
    }

    /**
     * The dialog returns "begin~end". The range is accepted only when begin is strictly earlier
     * than end, so equal times are rejected. On rejection the dialog reopens along with an error
     * message, and the previous window is kept.
     */
    private void chooseTime() {
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... objs) {
                String[] timeres = hhmmDialog.getSelectedItem().split("~");
                if (DateUtil.StringDateTime(timeres[0]).getTime() < DateUtil.StringDateTime(timeres[1]).getTime()) {
                    beginTime = timeres[0];
                    endTime = timeres[1];
                    mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(), String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(BluetoothPrintForNodeActivity.this, BluetoothPrintForNodeActivity.this.getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }

    /**
     * Turns datasSelected into up to two line series and passes them to the page's test function
     * along with a title and the time range. The image later comes back through JSInterface.
     */
    public void createWebCharts() {
        String timeRange = beginTime + "到" + endTime;
        ToJsUpdateBaseBean toJsUpdateBaseBean = new ToJsUpdateBaseBean();
        List<ToJsUpdateBean> toJsUpdateBeans = new ArrayList<>();
        toJsUpdateBeans.clear();
        ToJsUpdateBean tempToJsUpdateBean = new ToJsUpdateBean();
        // Unlike tempname, this title always includes the parentheses, even when the tag is empty.
        String tempLineTitle = mDeviceNode.getTemName() + "(" + mDeviceNode.getTemTag() + ")";
        tempToJsUpdateBean.setName(tempLineTitle);
        tempToJsUpdateBean.setType("line");  //线图默认为：line
        // A raw list of Number[] pairs. Gson writes it as an array of [timestamp, value] arrays,
        // so a record at 1000 with temperature 21.5 becomes [1000,21.5].
        List data = new ArrayList();
        data.clear();

        ToJsUpdateBean humToJsUpdateBean = new ToJsUpdateBean();
        String HumLineTitle = mDeviceNode.getHumName() + "(" + mDeviceNode.getHumTag() + ")";
        humToJsUpdateBean.setName(HumLineTitle);
        humToJsUpdateBean.setType("line");
        List humData = new ArrayList();
        humData.clear();
        for (DeviceNodeHisData nodeHisData : datasSelected) {
            data.add(new Number[]{nodeHisData.getRecordTimeStamp(), nodeHisData.getTem()}); //记录时间戳与温度值
            humData.add(new Number[]{nodeHisData.getRecordTimeStamp(), nodeHisData.getHum()}); //记录时间戳与湿度值
        }
        tempToJsUpdateBean.setData(data);//添加的是历史日期及数据的温度值
        // A series is added only while its reading is shown in the adapter. With both flags off
        // the JSON holds an empty series list.
        if (mAdapter.isShowFlag1()){
            toJsUpdateBeans.add(tempToJsUpdateBean);
        }

        humToJsUpdateBean.setData(humData); //添加历史数据的湿度值
        if(mAdapter.isShowFlag2()){
            toJsUpdateBeans.add(humToJsUpdateBean);
        }

        toJsUpdateBaseBean.setToJsUpdateBeans(toJsUpdateBeans);  //添加温度数据及湿度数据
        Gson gson = new Gson();
        String toJsUpdateBaseBeanStr = gson.toJson(toJsUpdateBaseBean, ToJsUpdateBaseBean.class);//封装的温度、湿度数据的json
        Log.i("toJsUpdateBaseBean", "javascript:test(" + "历史曲线" + "," + timeRange + "," + "'" + toJsUpdateBaseBeanStr + "')");
        mWebView.evaluateJavascript("javascript:test(" + "'历史曲线'" + "," + "'" + timeRange + "'" + "," + "'" + toJsUpdateBaseBeanStr + "')",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        // The script's return value is only logged. The chart image arrives
                        // separately through the pdfLineChart bridge.
                        System.out.println("JS调用了Android的hello方法" + value);
                        //此处为 js 返回的结果
                    }
                });
    }

    /**
     * <p>Title: releaseAllWebViewCallback</P>
     * <p>Description: 通过反射清空WebView的sConfigCallback静态引用 </P>
     * void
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


    /**
     * filePath is a name stem without extension and is used only when outputStream is null. The
     * stream parameter shadows the field of the same name. The progress dialog is posted to the UI
     * thread, the lists are cleared on the caller's thread, and the report is built on a new
     * thread.
     */
    public void createPdf(final String filePath, final byte[] bytes, final OutputStream outputStream) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        tempLists.clear();
        humLists.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is written if the activity was destroyed before the thread started.
                if (isDestroyed()) {//Activity销毁结束线程
                    return;
                }
                double sumTempLists = 0.0;
                double sumHumLists = 0.0;
                for (DeviceNodeHisData data : datasSelected) {
                    tempLists.add(data.getTem());
                    sumTempLists += data.getTem();
                    humLists.add(data.getHum());
                    sumHumLists += data.getHum();
                }
                // Both lists are filled in the same loop, so they always have the same length.
                // Temperatures 20, 22 and 24 sum to 66 and average 22, which prints as "22.00".
                // With no records, both averages stay 0.0.
                if (tempLists.size() > 0) {
                    sumTempLists = sumTempLists / tempLists.size();
                }
                if (humLists.size() > 0) {
                    sumHumLists = sumHumLists / tempLists.size();
                }


                // Stays null if the writer cannot be created. The finally block hands it to
                // Utils.closePdf either way.
                PdfDocument pdfDocument = null;
                try {
                    //初始化PDF写入的文件
                    // The legacy path builds "<external root>/<app_name>PDF/<filePath>.pdf". mkdir
                    // creates only the last folder.
                    if (outputStream == null) {
                        String dirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                        File dirFile = new File(dirPath);
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        File file = new File(dirPath+filePath+".pdf");
                        pdfDocument = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                        // Kept for the success message. With a picked document the stream has no
                        // path, so it is set to "".
                        filepath = file.getAbsolutePath();
                    }else{
                        filepath = "";
                        pdfDocument = new PdfDocument(new PdfWriter(outputStream));
                    }

                    // B5 pages, with immediate flushing enabled in the layout Document
                    // constructor.
                    Document document = new Document(pdfDocument, PageSize.B5, true);
                    PdfFont font = null;
                    try {
                        // The font is loaded from the assets path with Identity-H encoding so the
                        // non-Latin labels can be drawn. If loading fails, the title is skipped
                        // and the cells below receive a null font.
                        font = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);

                        Paragraph title = new Paragraph(deviceName + "\n" + mDeviceNode.getTermName());
                        title.setFont(font);
                        title.setFontColor(new DeviceRgb(38, 50, 56));
                        title.setFontSize(16);
                        title.setTextAlignment(TextAlignment.CENTER);
                        document.add(title);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    //表格布局
                    UnitValue[] colunmWidth = {UnitValue.createPercentValue(20), UnitValue.createPercentValue(30),
                            UnitValue.createPercentValue(20), UnitValue.createPercentValue(30)};
                    Table table = new Table(colunmWidth).setWidth(UnitValue.createPercentValue(100));
                    //在表格中添加列
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(deviceName)).setFont(font));
                    //上、下限
                    if (mDeviceNode.getNodeType() == 1) {
                        if (mAdapter.isShowFlag1()) {
                            table.addCell(new Cell().add(new Paragraph(mDeviceNode.getTemName() + "上限")).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getTemMax()))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(mDeviceNode.getTemName() + "下限")).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getTemMin()))).setFont(font));
                        }
                        if (mAdapter.isShowFlag2()) {
                            table.addCell(new Cell().add(new Paragraph(mDeviceNode.getHumName() + "上限")).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getHumMax()))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(mDeviceNode.getHumName() + "下限")).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getHumMin()))).setFont(font));
                        }
                    } else if (mDeviceNode.getNodeType() == 2 || mDeviceNode.getNodeType() == 4 || mDeviceNode.getNodeType() == 6 || mDeviceNode.getNodeType() == 7) {
                        table.addCell(new Cell().add(new Paragraph(mDeviceNode.getTemName() + "上限")).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getTemMax()))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(mDeviceNode.getTemName() + "下限")).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getTemMin()))).setFont(font));
                    } else if (mDeviceNode.getNodeType() == 3) {
                        table.addCell(new Cell().add(new Paragraph(mDeviceNode.getHumName() + "上限")).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getHumMax()))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(mDeviceNode.getHumName() + "下限")).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(mDeviceNode.getHumMin()))).setFont(font));
                    }

                    //时间
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(beginTime)).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(endTime)).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(font));
                    //总条数
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(font));
                    //最值和平均值
                    if (mDeviceNode.getNodeType() == 1) {
                        if (mAdapter.isShowFlag1()) {
                            table.addCell(new Cell().add(new Paragraph("最高" + mDeviceNode.getTemName())).setFont(font));
                            // With no selected record the highest and lowest cells are left empty.
                            table.addCell(new Cell().add(new Paragraph(maxText(tempLists))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph("最低" + mDeviceNode.getTemName())).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(minText(tempLists))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph("平均" + mDeviceNode.getTemName())).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(new DecimalFormat("#0.00").format(sumTempLists))).setFont(font));
                        }
                        if (mAdapter.isShowFlag2()) {
                            table.addCell(new Cell().add(new Paragraph("最高" + mDeviceNode.getHumName())).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(maxText(humLists))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph("最低" + mDeviceNode.getHumName())).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(minText(humLists))).setFont(font));
                            table.addCell(new Cell().add(new Paragraph("平均" + mDeviceNode.getHumName())).setFont(font));
                            table.addCell(new Cell().add(new Paragraph(new DecimalFormat("#0.00").format(sumHumLists))).setFont(font));
                        }
                        if (mAdapter.isShowFlag1() && mAdapter.isShowFlag2()) {
                            table.addCell(new Cell().add(new Paragraph()).setFont(font));
                            table.addCell(new Cell().add(new Paragraph()).setFont(font));
                        }
                    } else if (mDeviceNode.getNodeType() == 2 || mDeviceNode.getNodeType() == 4 || mDeviceNode.getNodeType() == 6 || mDeviceNode.getNodeType() == 7) {
                        table.addCell(new Cell().add(new Paragraph("最高" + mDeviceNode.getTemName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(maxText(tempLists))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph("最低" + mDeviceNode.getTemName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(minText(tempLists))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph("平均" + mDeviceNode.getTemName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(new DecimalFormat("#0.00").format(sumTempLists))).setFont(font));
                    } else if (mDeviceNode.getNodeType() == 3) {
                        table.addCell(new Cell().add(new Paragraph("最高" + mDeviceNode.getHumName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(maxText(humLists))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph("最低" + mDeviceNode.getHumName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(minText(humLists))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph("平均" + mDeviceNode.getHumName())).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(new DecimalFormat("#0.00").format(sumHumLists))).setFont(font));
                    } else {
                        // Types 5, 8 and any other type reach here with 10 cells (name, time and
                        // count), and two blanks bring that to 12, filling three rows.
                        table.addCell(new Cell().add(new Paragraph()).setFont(font));
                        table.addCell(new Cell().add(new Paragraph()).setFont(font));
                    }
                    document.add(table.setHorizontalAlignment(HorizontalAlignment.CENTER));

                    Paragraph lineBreakPg = new Paragraph("\n");
                    lineBreakPg.setTextAlignment(TextAlignment.CENTER);
                    document.add(lineBreakPg);//换行

                    //添加图片
                    Image image = new Image(ImageDataFactory.create(bytes));
                    document.add(new Paragraph().add(image));

                    Paragraph lineBreakPg1 = new Paragraph("\n");
                    lineBreakPg1.setTextAlignment(TextAlignment.CENTER);
                    document.add(lineBreakPg1);//换行


                    //表格布局
                    int colunmWidth1Length = 0;
                    for (int k = 0; k < analogNames.size(); k++) {
                        if (analogNames.get(k).isSelect()) {
                            colunmWidth1Length++;
                        }
                    }
                    Table table1 = new Table(colunmWidth1Length + 3).setWidth(UnitValue.createPercentValue(100));

                    table1.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                    table1.addCell(new Cell().add(new Paragraph(getString(R.string.device_node_name))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                    for (AnalogBean bean : analogNames) {
                        if (bean.isSelect()) {
                            table1.addCell(new Cell().add(new Paragraph(bean.getName())).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        }
                    }
                    table1.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                    for (DeviceNodeHisData data : datasSelected) {
                        // Every row repeats the same device address and term name, and only the
                        // values and time change per record.
                        table1.addCell(new Cell().add(new Paragraph(deviceAddress)).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(mDeviceNode.getTermName())).setFont(font));
                        if (mAdapter.isShowFlag1()) {
                            table1.addCell(new Cell().add(new Paragraph(data.getTemString())).setFont(font));
                        }
                        if (mAdapter.isShowFlag2()) {
                            table1.addCell(new Cell().add(new Paragraph(data.getHumString())).setFont(font));
                        }
                        table1.addCell(new Cell().add(new Paragraph(data.getRecordTime())).setFont(font));
                    }
                    document.add(table1.setHorizontalAlignment(HorizontalAlignment.CENTER));

                    //关闭文档
                    document.close();
                    // Checked again after the slow write so no dialog is shown on a destroyed
                    // activity.
                    if (isDestroyed()) {//Activity销毁结束线程
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Utils.successDialog(BluetoothPrintForNodeActivity.this, getString(R.string.save_pdf_in_phone, filepath));
                        }
                    });

                } catch (FileNotFoundException | PdfException e) {
                    e.printStackTrace();
                    if (isDestroyed()) {//Activity销毁结束线程
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Utils.errorDialog(BluetoothPrintForNodeActivity.this, "保存失败");
                        }
                    });
                } finally {
                    // Runs on every path, whether the PDF succeeded or failed, and closes the
                    // picked document's stream when one was used.
                    Utils.closePdf(pdfDocument);
                    if (outputStream!=null)
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.fillInStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Written on the worker thread and read by the success dialog posted afterwards.
     */
    String filepath = "";

    /**
     * An empty list gives "", which leaves the cell blank. Otherwise the Double prints in full,
     * for example "25.0", without the two-decimal format used for averages.
     */
    private static String maxText(List<Double> list) {
        return list.isEmpty() ? "" : String.valueOf(Collections.max(list));
    }

    private static String minText(List<Double> list) {
        return list.isEmpty() ? "" : String.valueOf(Collections.min(list));
    }

    /**
     * Decodes the Base64 chart and starts the PDF, named term name + begin + "~" + end for the
     * legacy path. A null outputStream makes createPdf write to a file. Any exception here is only
     * logged, so no PDF is made and no dialog shows.
     */
    public void generateImage(String iconSmall, OutputStream outputStream) {
        try {
            // Base64解码
            byte[] b = Base64.decode(iconSmall, Base64.DEFAULT);
            // 生成图片
            BitmapFactory.decodeByteArray(b, 0, b.length);
            createPdf(mDeviceNode.getTermName() + beginTime + "~" + endTime, b, outputStream);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }
}
