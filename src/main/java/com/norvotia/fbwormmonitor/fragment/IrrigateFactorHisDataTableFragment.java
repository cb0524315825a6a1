/*
 * Shows one device factor's history records in a filterable, selectable list with on-screen
 * minimum, maximum and average figures, and exports the selected records to a PDF. setDatas fills
 * the full list, the displayed list and the selection, and computes the figures; the radio group
 * rebuilds the displayed list from the full list. Export runs in stages: the download button
 * collects selected records and opens a document picker, onActivityResult opens the chosen file's
 * stream, createWebCharts sends the series to a hidden WebView page, and when that page calls
 * getJSPDFPngBase64 the decoded image reaches createPdf, which writes the PDF on a worker thread.
 * The outputStream field carries the chosen destination through these steps, and setDatas needs
 * findViewById to have run first because it writes into the views found there.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.itextpdf.io.image.ImageData;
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
import com.norvotia.fbwormmonitor.adapter.IrrigateFactorHisDataAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBaseBean;
import com.norvotia.fbwormmonitor.bean.ToJsUpdateBean;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DragView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IrrigateFactorHisDataTableFragment extends BaseFragment {

    /**
     * beginTime and endTime are filled only by setDatas and are later printed in the PDF header
     * table; the other four come from getInstance or the fragment arguments.
     */
    private String deviceAddress, deviceName, factorName, beginTime, endTime, unit;
    private ImageView img_select_all, img_empty;
    private IrrigateFactorHisDataAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Full record list from the last setDatas call; the filter, the select-all toggle and the
     * export all read from it, never from showList.
     */
    private List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeanList = new ArrayList<>();
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<IrrigateFactorHisDataBean> showList = new ArrayList<>();
    /**
     * Rebuilt from the selected flags before use (download click, row select), so its contents
     * between those points should not be relied on; createPdf reads it from the worker thread.
     */
    private List<IrrigateFactorHisDataBean> datasSelected = new ArrayList<>();
    private RadioGroup radio_group;
    private RadioButton btn_all, btn_one;
    private DragView btn_downLoad;
    private TextView tv_empty, tv_factor_name, tv_time_horizon, tv_max_value, tv_min_value, tv_average_value;
    private WebView mWebView;
    /**
     * Parsed non-empty values for the on-screen statistics; valueList1 holds the same kind of
     * values for the selected records only, for the PDF.
     */
    private List<Double> valueList = new ArrayList<>();
    private List<Double> valueList1 = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * 0 shows every record and the download button; 1 shows only records whose alarming value is
     * above zero and hides the download button.
     */
    private int showType = 0;

    /**
     * Destination chosen in the document picker; null means createPdf writes to a file on external
     * storage instead. Cleared before each picker launch and closed after each export or in
     * onDestroy.
     */
    OutputStream outputStream = null;
    /**
     * Path shown in the success dialog; set on the worker thread, and left empty when the PDF goes
     * to a picked stream.
     */
    String filepath = "";


    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_irrigate_factor_hisdata_table, container,false);
    }

    @Override
    public void findViewById(View view) {
        // Reading the arguments here restores the values after the system recreates the fragment,
        // when the fields set directly in getInstance are gone.
        Bundle args = getArguments();
        if (args != null) {
            deviceAddress = args.getString("deviceAddress");
            deviceName = args.getString("deviceName");
            factorName = args.getString("factorName");
            unit = args.getString("unit");
        }
        // Non-cancelable spinner shown for the whole PDF build, so the user cannot act while the
        // worker thread runs.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        tv_time_horizon = view.findViewById(R.id.tv_time_horizon);
        tv_min_value = view.findViewById(R.id.tv_min_value);
        tv_average_value = view.findViewById(R.id.tv_average_value);
        tv_max_value = view.findViewById(R.id.tv_max_value);
        radio_group = view.findViewById(R.id.radio_group);
        btn_all = view.findViewById(R.id.btn_all);
        btn_one = view.findViewById(R.id.btn_one);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter holds showList itself, so every change to showList must be followed by a
        // notify call.
        adapter = new IrrigateFactorHisDataAdapter(mActivity, showList);
        recyclerView.setAdapter(adapter);
        img_empty = view.findViewById(R.id.img_empty);
        tv_empty = view.findViewById(R.id.tv_empty);
        img_select_all = view.findViewById(R.id.img_select_all);
        tv_factor_name = view.findViewById(R.id.tv_factor_name);
        btn_downLoad = view.findViewById(R.id.img_downLoad);

        // The WebView is created in code and not attached to the layout; it only renders the chart
        // to an image for the PDF.
        mWebView = new WebView(mActivity);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
        webSettings.setAllowFileAccess(true);
        // The page reaches JSInterface under the name pdfLineChart; that name must match what the
        // loaded asset page calls.
        mWebView.addJavascriptInterface(new JSInterface(), "pdfLineChart");
        // The page loads asynchronously, so createWebCharts is only useful once it has finished
        // loading.
        mWebView.loadUrl("file:///android_asset/test2.html");

    }

    @Override
    public void setViewData(View view) {

        // The unit is appended in parentheses only when present, e.g. a unit of "%" gives
        // "name(%)", an empty unit gives just the name.
        tv_factor_name.setText(factorName + (TextUtils.isEmpty(unit) ? "" : "(" + unit + ")"));
    }

    @Override
    public void setClickEvent(View view) {

        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.btn_all:
                        showType = 0;
                        btn_downLoad.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_one:
                        showType = 1;
                        btn_downLoad.setVisibility(View.GONE);
                        break;
                }
                // Changing the filter drops the current selection list; the per-record selected
                // flags stay as they were.
                showList.clear();
                datasSelected.clear();

                // With showType 1 a record is kept only if getAlarming() is above zero, e.g.
                // alarming values 0, 3, 0 leave one row; with showType 0 every record is kept.
                for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : irrigateFactorHisDataBeanList) {
                    if (showType == 1 && irrigateFactorHisDataBean.getAlarming() > 0) {
                        showList.add(irrigateFactorHisDataBean);
                    } else if (showType == 0) {
                        showList.add(irrigateFactorHisDataBean);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty image and text show when the filter leaves nothing, including before
                // any data has arrived.
                if (showList.size() == 0) {
                    img_empty.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    img_empty.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.GONE);
                }
            }
        });

        // Checking the button after the listener is set runs the listener once, so the initial
        // state (show all, download visible) is applied through the same path.
        btn_all.setChecked(true);

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle first, then copies its new state onto every record in the full
                // list, including those hidden by the filter.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : irrigateFactorHisDataBeanList) {
                    irrigateFactorHisDataBean.setSelected(img_select_all.isSelected());
                }
                adapter.notifyDataSetChanged();

            }
        });
        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drag of the floating button also ends in a click; isDrag() tells the two apart
                // so dragging does not start an export.
                if (!btn_downLoad.isDrag()) {
                    datasSelected.clear();
                    for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : irrigateFactorHisDataBeanList) {
                        if (irrigateFactorHisDataBean.isSelect()) {
                            datasSelected.add(irrigateFactorHisDataBean);
                        }
                    }
                    // With nothing selected the picker is never opened and the tap does nothing.
                    if (datasSelected.size() > 0) {
                        verifyStoragePermissions(mActivity);
                    }
                }

            }
        });
        adapter.setOnSelectListener(new IrrigateFactorHisDataAdapter.OnSelectListener() {
            @Override
            public void select(int position, IrrigateFactorHisDataBean irrigateFactorHisDataBean) {
                // Recounts the selection from the full list after each row change so the
                // select-all toggle matches it: 5 records with 5 selected turns it on, 4 of 5
                // turns it off; an empty list counts 0 of 0 and turns it on.
                datasSelected.clear();
                for (IrrigateFactorHisDataBean weedingEquipmentHisDataBean : irrigateFactorHisDataBeanList) {
                    if (weedingEquipmentHisDataBean.isSelect()) {
                        datasSelected.add(weedingEquipmentHisDataBean);
                    }
                }
                if (datasSelected.size() == irrigateFactorHisDataBeanList.size()) {
                    img_select_all.setSelected(true);
                } else {
                    img_select_all.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected BasePresenter loadPresenter() {
        // No presenter; data arrives only through setDatas from outside.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears and destroys the off-screen WebView; after this createWebCharts must not be
        // called.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.destroy();
        // Closes a picked stream that never reached createPdf, e.g. when the page never returned
        // the chart image.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
        releaseAllWebViewCallback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 11 is the request code passed in verifyStoragePermissions; the returned data carries the
        // URI of the document the user created.
        if (requestCode == 11) {
            if (resultData != null) {
                alterDocument(resultData.getData());
            }
        }
    }

    /**
     * Opens the picked document for writing and starts the chart render; the PDF itself is written
     * only after the page calls back with the image.
     */
    private void alterDocument(Uri uri) {
        if (uri != null) {
            try {
                // The stream stays open in the field until createPdf or onDestroy closes it.
                outputStream = mActivity.getContentResolver().openOutputStream(uri);
                createWebCharts();
            } catch (IOException e) {
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    public void verifyStoragePermissions(Activity activity) {
        // Dropping the previous stream reference keeps an old destination from being reused if
        // this pick is cancelled.
        outputStream = null;
        Uri pickerInitialUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // Suggested file name built from device name, factor name and the current time string; the
        // user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, deviceName + "-" + factorName + "_因子历史记录_" + DateUtil.currentTimeMillisString() + ".pdf");
        // Passes the initial folder by its extra name as a hint to the picker.
        intent.putExtra("android.provider.extra.INITIAL_URI", pickerInitialUri);
        mActivity.startActivityForResult(intent, 11);
    }


    /**
     * Sets the fields directly for immediate use and also stores them as arguments so findViewById
     * can restore them later.
     */
    public static IrrigateFactorHisDataTableFragment getInstance(String deviceAddress, String deviceName, String factorName, String unit) {
        IrrigateFactorHisDataTableFragment irrigateFactorHisDataTableFragment = new IrrigateFactorHisDataTableFragment();
        irrigateFactorHisDataTableFragment.deviceAddress = deviceAddress;
        irrigateFactorHisDataTableFragment.deviceName = deviceName;
        irrigateFactorHisDataTableFragment.factorName = factorName;
        irrigateFactorHisDataTableFragment.unit = unit;
        Bundle args = new Bundle();
        args.putString("deviceAddress", deviceAddress);
        args.putString("deviceName", deviceName);
        args.putString("factorName", factorName);
        args.putString("unit", unit);
        irrigateFactorHisDataTableFragment.setArguments(args);
        return irrigateFactorHisDataTableFragment;
    }

    /**
     * Replaces all data, selects every record, refilters for the current showType and recomputes
     * the statistics; it touches views, so it must run on the UI thread after findViewById.
     */
    public void setDatas(List<IrrigateFactorHisDataBean> irrigateFactorHisDataBeans, String beginTime, String endTime) {

        this.beginTime = beginTime;
        this.endTime = endTime;
        tv_time_horizon.setText(beginTime + "~" + endTime);
        // New data always starts fully selected, so the toggle is set to match.
        img_select_all.setSelected(true);
        valueList.clear();

        irrigateFactorHisDataBeanList.clear();
        irrigateFactorHisDataBeanList.addAll(irrigateFactorHisDataBeans);
        showList.clear();
        datasSelected.clear();
        double sum = 0d;
        for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : irrigateFactorHisDataBeanList) {
            irrigateFactorHisDataBean.setSelected(true);
            datasSelected.add(irrigateFactorHisDataBean);
            // Empty values are skipped for the statistics; a value that is not a number makes
            // Double.parseDouble throw NumberFormatException out of this method.
            if (!TextUtils.isEmpty(irrigateFactorHisDataBean.getValue())) {
                sum += Double.parseDouble(irrigateFactorHisDataBean.getValue());
                valueList.add(Double.parseDouble(irrigateFactorHisDataBean.getValue()));
            }
            if (showType == 1 && irrigateFactorHisDataBean.getAlarming() > 0) {
                showList.add(irrigateFactorHisDataBean);
            } else if (showType == 0) {
                showList.add(irrigateFactorHisDataBean);
            }
        }
        if (showList.size() == 0) {
            img_empty.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            img_empty.setVisibility(View.GONE);
            tv_empty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();


        // Example: values "1.5", "", "2.5", "4" give valueList [1.5, 2.5, 4] and sum 8, so min
        // "1.50", max "4.00", average 8 / 3 shown as "2.67"; the empty value is left out of both
        // sum and count.
        if (valueList.size() > 0) {
            tv_min_value.setText(new DecimalFormat("#0.00").format(Collections.min(valueList)));
            tv_max_value.setText(new DecimalFormat("#0.00").format(Collections.max(valueList)));
            double average = sum / valueList.size();
            tv_average_value.setText(new DecimalFormat("#0.00").format(average));
        } else {
            tv_min_value.setText("0.00");
            tv_average_value.setText("0.00");
            tv_max_value.setText("0.00");
        }
    }

    /**
     * Builds a single line series from the full record list, not just the selection, serializes it
     * with Gson and hands it to the page's test function with a title and the time range text.
     */
    public void createWebCharts() {


        // Uses the displayed range text, which setDatas wrote as beginTime~endTime.
        String timeHorizon = tv_time_horizon.getText().toString();
        ToJsUpdateBaseBean toJsUpdateBaseBean = new ToJsUpdateBaseBean();
        List<ToJsUpdateBean> toJsUpdateBeanList = new ArrayList();
        toJsUpdateBeanList.clear();

        ToJsUpdateBean toJsUpdateBean = new ToJsUpdateBean();
        toJsUpdateBean.setName(factorName + "(" + unit + ")");
        toJsUpdateBean.setType("line");
        List list = new ArrayList();
        list.clear();
        for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : irrigateFactorHisDataBeanList) {
            // Records with a null value are left out of the chart; an empty value is plotted as 0.
            // Each point is [record timestamp, value], e.g. [timestamp, 2.5].
            if (irrigateFactorHisDataBean.getValue() != null) {
                Number[] numbers = new Number[2];
                numbers[0] = irrigateFactorHisDataBean.getRecordTimeStamp();
                numbers[1] = TextUtils.isEmpty(irrigateFactorHisDataBean.getValue()) ? 0 : Double.parseDouble(irrigateFactorHisDataBean.getValue());
                list.add(numbers);
            }
        }

        toJsUpdateBean.setData(list);
        toJsUpdateBeanList.add(toJsUpdateBean);
        toJsUpdateBaseBean.setToJsUpdateBeans(toJsUpdateBeanList);
        Gson gson = new Gson();
        // The JSON is placed inside single quotes in the script call, so it goes to the page as
        // one string argument.
        String string = gson.toJson(toJsUpdateBaseBean, ToJsUpdateBaseBean.class);
        Log.i("toJsUpdateBaseBean", "javascript:test(历史曲线," + timeHorizon + ",'" + string + "')");
        // The returned value is ignored; the result arrives later through getJSPDFPngBase64.
        mWebView.evaluateJavascript("javascript:test('历史曲线','" + timeHorizon + "','" + string + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Uses reflection to set a static sConfigCallback field in internal WebView classes to null;
     * the lookup path differs below API 16. Any missing class or field or access failure is caught
     * and ignored, so the call does nothing where these internals are absent.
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
     * Builds the PDF from datasSelected and the chart image bytes on a new thread, writing to the
     * given stream or, when it is null, to a file named fileName.pdf under external storage; the
     * progress dialog is shown on the UI thread and dismissed there on success or on the caught
     * failures.
     */
    public void createPdf(final String fileName, final byte[] bytes, final OutputStream outputStream) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        // Cleared here on the calling thread before the worker refills it.
        valueList1.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    double sum = 0;
                    for (IrrigateFactorHisDataBean irrigateFactorHisDataBean : datasSelected) {
                        if (!TextUtils.isEmpty(irrigateFactorHisDataBean.getValue())) {
                            sum += Double.parseDouble(irrigateFactorHisDataBean.getValue());
                            valueList1.add(Double.parseDouble(irrigateFactorHisDataBean.getValue()));
                        }
                    }
                    // After this step sum holds the average, e.g. selected values 2, 4, 6 give 12
                    // / 3 = 4; with no numeric values it stays 0 and prints as "0.00".
                    if (valueList1.size() > 0) {
                        sum = sum / valueList1.size();
                    }
                    PdfDocument pdfDocument = null;
                    try {
                        if (outputStream == null) {
                            // Fallback path with no picked stream: a folder named after the app
                            // plus "PDF" under external storage, created if missing.
                            String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                            File dest = new File(path);
                            if (!dest.exists()) {
                                dest.mkdir();
                            }
                            File file = new File(path + fileName + ".pdf");
                            pdfDocument = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                            filepath = file.getAbsolutePath();
                        } else {
                            filepath = "";
                            pdfDocument = new PdfDocument(new PdfWriter(outputStream));
                        }

                        // The final true lets the layout defer flushing of pages until the
                        // document is closed.
                        Document document = new Document(pdfDocument, PageSize.B5, true);
                        //创建字体
                        PdfFont fontFa = null;
                        try {
                            // Identity-H encoding with the bundled TTF lets the PDF show the CJK
                            // text used in the labels; if loading fails the title is skipped and
                            // fontFa stays null for the cells below.
                            fontFa = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);
                            String deviceName1 = deviceName + "\n" + factorName;
                            Paragraph paragraph = new Paragraph(deviceName1);
                            paragraph.setFont(fontFa);
                            paragraph.setFontColor(new DeviceRgb(0x26, 0x32, 0x38 ));
                            paragraph.setFontSize(16);
                            paragraph.setTextAlignment(TextAlignment.CENTER);
                            document.add(paragraph);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //创建表格
                        UnitValue[] pointColumnWidths = {UnitValue.createPercentValue(20), UnitValue.createPercentValue(30), UnitValue.createPercentValue(20), UnitValue.createPercentValue(30)};
                        // Four columns in label/value pairs, two pairs per row; the 16 cells added
                        // below make four rows.
                        Table table0 = new Table(pointColumnWidths).setWidth(UnitValue.createPercentValue(100));  //宽度

                        table0.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(deviceName)).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(beginTime)).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(endTime)).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph("最高" + factorName)).setFont(fontFa));
                        // Max and min print the raw double with String.valueOf, while the average
                        // goes through DecimalFormat and always has two decimals.
                        table0.addCell(new Cell().add(new Paragraph(valueList1.isEmpty() ? "0.00" : String.valueOf(Collections.max(valueList1)))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph("最低" + factorName)).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(valueList1.isEmpty() ? "0.00" : String.valueOf(Collections.min(valueList1)))).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph("平均" + factorName)).setFont(fontFa));
                        table0.addCell(new Cell().add(new Paragraph(new DecimalFormat("#0.00").format(sum))).setFont(fontFa));

                        document.add(table0.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        Paragraph paragraph0 = new Paragraph("\n");
                        paragraph0.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph0);


                        //添加图片
                        ImageData data = ImageDataFactory.create(bytes);
                        Image image = new Image(data);
                        document.add(new Paragraph().add(image));
                        Paragraph paragraph0_ = new Paragraph("\n");
                        paragraph0_.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph0_);


                        // Record table columns: record time, value with unit, battery, online
                        // state; the first four cells form the shaded header row.
                        UnitValue[] pointColumnWidths1 = {UnitValue.createPercentValue(30), UnitValue.createPercentValue(20), UnitValue.createPercentValue(30), UnitValue.createPercentValue(20)};
                        Table table1 = new Table(pointColumnWidths1).setWidth(UnitValue.createPercentValue(100));  //宽度

                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(fontFa).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table1.addCell(new Cell().add(new Paragraph(factorName + "(" + unit + ")")).setFont(fontFa).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table1.addCell(new Cell().add(new Paragraph("电量%")).setFont(fontFa).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table1.addCell(new Cell().add(new Paragraph("在线状态")).setFont(fontFa).setBackgroundColor(new DeviceRgb(221, 234, 238)));


                        for (IrrigateFactorHisDataBean weedingEquipmentHisDataBean : datasSelected) {
                            String online;
                            // Signal 0 or 200 picks the first online label, any other signal the
                            // second.
                            if (weedingEquipmentHisDataBean.getSignal() == 0 || weedingEquipmentHisDataBean.getSignal() == 200) {
                                online = "离线";
                            } else {
                                online = "在线";
                            }
                            table1.addCell(new Cell().add(new Paragraph(weedingEquipmentHisDataBean.getCreateTime()).
                                    setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));

                            // For alarming 4 to 7 the value and battery cells show "--" and the
                            // online cell uses the 0xf3423c color; for 0 to 3 they show real data
                            // and the online cell uses the 0x263238 color. In both ranges the low
                            // bit colors the value cell and the next bit colors the battery cell
                            // with 0xf3423c, e.g. 5 colors only the value cell, 6 only the battery
                            // cell, 7 both.
                            if (weedingEquipmentHisDataBean.getAlarming() == 7) {
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 6) {
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 5) {
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 4) {
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph("--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 3) {
                                // Value text prefers getRegularText(), then getValue(), then "--"
                                // when both are null.
                                table1.addCell(new Cell().add(new Paragraph(weedingEquipmentHisDataBean.getRegularText() != null ? weedingEquipmentHisDataBean.getRegularText() : weedingEquipmentHisDataBean.getValue() != null ? weedingEquipmentHisDataBean.getValue() : "--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(String.valueOf(weedingEquipmentHisDataBean.getElectricQuantity())).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 2) {
                                table1.addCell(new Cell().add(new Paragraph(weedingEquipmentHisDataBean.getRegularText() != null ? weedingEquipmentHisDataBean.getRegularText() : weedingEquipmentHisDataBean.getValue() != null ? weedingEquipmentHisDataBean.getValue() : "--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(String.valueOf(weedingEquipmentHisDataBean.getElectricQuantity())).setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online)).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa);
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 1) {
                                table1.addCell(new Cell().add(new Paragraph(weedingEquipmentHisDataBean.getRegularText() != null ? weedingEquipmentHisDataBean.getRegularText() : weedingEquipmentHisDataBean.getValue() != null ? weedingEquipmentHisDataBean.getValue() : "--").setFontColor(new DeviceRgb(0xf3, 0x42, 0x3c ))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(String.valueOf(weedingEquipmentHisDataBean.getElectricQuantity())).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                            } else if (weedingEquipmentHisDataBean.getAlarming() == 0) {
                                table1.addCell(new Cell().add(new Paragraph(weedingEquipmentHisDataBean.getRegularText() != null ? weedingEquipmentHisDataBean.getRegularText() : weedingEquipmentHisDataBean.getValue() != null ? weedingEquipmentHisDataBean.getValue() : "--").setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(String.valueOf(weedingEquipmentHisDataBean.getElectricQuantity())).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                                table1.addCell(new Cell().add(new Paragraph(online).setFontColor(new DeviceRgb(0x26, 0x32, 0x38))).setFont(fontFa));
                            }
                        }

                        document.add(table1.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        // Closing the document writes the pages out; the success dialog is queued
                        // only after this returns without exception.
                        document.close();


                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // filepath is empty when the PDF went to a picked stream, so
                                    // the dialog then shows no path.
                                    Utils.successDialog(mActivity, getString(R.string.save_pdf_in_phone, filepath));
                                }
                            });
                        }
                    } catch (FileNotFoundException | PdfException e) {
                        e.printStackTrace();
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Utils.errorDialog(mActivity, "保存失败");
                                }
                            });
                        }
                    } finally {
                        // Runs on success and on the caught failures; closes the PDF and then the
                        // stream passed in, which is the parameter rather than the field.
                        Utils.closePdf(pdfDocument);
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.fillInStackTrace();
                            }
                        }
                    }
                }

            }
        }).start();
    }


    public class JSInterface {
        @JavascriptInterface
        public void getJSPDFPngBase64(final  String base64String) {  //返回pdf有关line图表的base64处理

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("JS调用了Android的hello方法" + base64String);
                    // Keeps the text from the first comma on, dropping a header such as the
                    // "data:image/png;base64" part of a data URL.
                    String base64String1 = base64String.substring(base64String.indexOf(","));
                    // Both branches pass the current field value; null makes createPdf write to
                    // the external storage file instead.
                    if (outputStream != null) {
                        generateImage(base64String1, outputStream);
                    } else {
                        generateImage(base64String1, null);
                    }
                }
            });

        }


    }

    /**
     * Decodes the base64 image and passes the bytes to createPdf with a file name built from
     * device name, factor name and the time range; any exception in decoding or starting the
     * export is only logged.
     */
    public void generateImage(String base64, OutputStream outputStream) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Decodes the bytes into a bitmap, but the result is discarded; the raw bytes go to
            // createPdf.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            createPdf(deviceName + "_" + factorName + beginTime + "~" + endTime, bytes, outputStream);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

}
