/*
 * Shows a device's history records in a list and exports the ticked records as a PDF report. The
 * presenter is asked for records between beginTime and endTime whenever a preset range is picked
 * or a custom range is confirmed. Its success or failure callback then fills the list and
 * dismisses the shared progress dialog. Rows arrive ticked; the select-all icon and per-row taps
 * change the ticks, and the download button copies the ticked rows into datasSelected before a
 * destination is chosen. On API 29 and above the user picks the destination through the system
 * document creator and that stream goes to downLoadPdf; below that the PDF is written to a folder
 * on external storage once the write permission is held.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.WormDeviceHisDataAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceHistoryDataContract;
import com.norvotia.fbwormmonitor.presenter.SporeDeviceHistoryDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.DragView;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view side of the history-data contract, so the presenter reports results back
 * through wormHisDataSuccess and wormHisDataFail.
 */
public class SporeDeviceHistoryDataFragment extends BaseFragment<SporeDeviceHistoryDataPresenter> implements WormDeviceHistoryDataContract.WormDeviceHistoryDataView {
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay, radiobutton_select_data;
    /**
     * Shared by data loading and PDF export; it is made non-cancelable, so it stays up until a
     * success, failure or export callback dismisses it.
     */
    private ProgressDialog progressDialog;
    private ImageView emptyView;
    private TextView emptyText;
    private RecyclerView mRecyclerView;
    private WormDeviceHisDataAdapter mAdapter;
    private String mDeviceAddr;
    private String mDeviceName;
    private String mDeviceGroupName;
    private ImageView img_select_all;
    private DragView btn_downLoad;

    /**
     * Reset to 0 on each preset range and set from the custom dialog's third field; this class
     * never reads it.
     */
    private int interval = 0;
    /**
     * Derived from the range start with TimeUtil.getDateSeconds; this class never reads it.
     */
    private long second = 0;
    private SelectHhmmDialog hhmmDialog;//日历对话框
    private long time;//当前系统时间
    private String beginTime;//开始时间
    private String endTime;//结束时间
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together on devices below API 29 when the write permission is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected SporeDeviceHistoryDataPresenter loadPresenter() {
        return new SporeDeviceHistoryDataPresenter();
    }

    @Override
    public void setViewData(View view) {
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_worm_history, container, false);
    }

    /**
     * Backing list handed to the adapter, so it is cleared and refilled in place rather than
     * replaced, keeping the adapter pointed at the same list.
     */
    List<WormDeviceReportHisDataBean> wormDeviceReportHisDataBeanList = new ArrayList<>();
    /**
     * Rebuilt from the rows' selected flags on each row tap and each download click; the PDF's row
     * count and table body come from this list.
     */
    public List<WormDeviceReportHisDataBean> datasSelected = new ArrayList<>();

    @Override
    public void findViewById(View view) {
        // Arguments are read back here because getInstance stores the values both in fields and in
        // the bundle, and only the bundle survives the fragment being recreated.
        Bundle args = getArguments();
        if (args != null) {
            mDeviceAddr = args.getString("deviceAddr");
            mDeviceName = args.getString("deviceName");
            mDeviceGroupName = args.getString("deviceGroupName");
        }
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        // Starts each view creation with nothing queued for export.
        datasSelected.clear();

        hhmmDialog = new SelectHhmmDialog(mActivity);
        radioGroup = view.findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = view.findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = view.findViewById(R.id.radiobutton_select_data);
        emptyView = view.findViewById(R.id.img_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The adapter gets an empty string instead of a null or empty group name.
        mAdapter = new WormDeviceHisDataAdapter(mActivity, wormDeviceReportHisDataBeanList, TextUtils.isEmpty(mDeviceGroupName) ? "" : mDeviceGroupName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        img_select_all = view.findViewById(R.id.img_select_all);
        btn_downLoad = view.findViewById(R.id.img_downLoad);
    }

    /**
     * Sets the fields directly for immediate use and also saves them as arguments so findViewById
     * can restore them.
     */
    public static SporeDeviceHistoryDataFragment getInstance(String deviceTest, String mDeviceName, String mDeviceGroupName) {
        SporeDeviceHistoryDataFragment fragment = new SporeDeviceHistoryDataFragment();
        fragment.mDeviceAddr = deviceTest;
        fragment.mDeviceName = mDeviceName;
        fragment.mDeviceGroupName = mDeviceGroupName;
        Bundle args = new Bundle();
        args.putString("deviceAddr", deviceTest);
        args.putString("deviceName", mDeviceName);
        args.putString("deviceGroupName", mDeviceGroupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setClickEvent(View view) {
        // Each preset recomputes endTime as the current time and derives beginTime from it, then
        // shows the progress dialog until the presenter answers.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                interval = 0;
                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        // One-day preset: the start is the current time passed through DateAddDay
                        // with -1.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month:
                        // One-month preset uses DateAddMonth with -1 instead of a day offset.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        // Seven-day preset passes -7 to DateAddDay.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                }
            }
        });
        // Called after the listener is registered, so it fires onCheckedChanged and loads the
        // one-day range as the first request.
        radioButton_OneDay.setChecked(true);

        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();//时间
            }
        });
        // Toggles the icon and copies its new state onto every row; datasSelected is only emptied
        // here and is rebuilt at the next row tap or download click.
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (WormDeviceReportHisDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
                    wormDeviceReportHisDataBean.setSelected(img_select_all.isSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DragView reports whether the press was a drag, so moving the floating button
                // does not start an export.
                if (!btn_downLoad.isDrag()) {
                    datasSelected.clear();
                    for (WormDeviceReportHisDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
                        if (wormDeviceReportHisDataBean.isSelect()) {
                            datasSelected.add(wormDeviceReportHisDataBean);
                        }
                    }
                    verifyStoragePermissions(mActivity);
                }
            }
        });
        // After any row tap the selection is recomputed, and the select-all icon is lit only when
        // every row is ticked. With 5 rows and 5 ticked it lights; with 4 ticked it does not. An
        // empty list also lights it, since 0 equals 0.
        mAdapter.setOnSelectListener(new WormDeviceHisDataAdapter.OnSelectListener() {
            @Override
            public void select(int position, WormDeviceReportHisDataBean wormDeviceReportHisDataBean) {
                datasSelected.clear();
                for (WormDeviceReportHisDataBean data : wormDeviceReportHisDataBeanList) {
                    if (data.isSelect()){
                        datasSelected.add(data);
                    }
                }
                if (datasSelected.size() == wormDeviceReportHisDataBeanList.size()) {
                    img_select_all.setSelected(true);
                } else {
                    img_select_all.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the stream opened for a document-creator Uri so that onDestroy can close it if it is
     * still set.
     */
    OutputStream outputStream = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // A close failure is swallowed so destruction continues.
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Export starts only when both read and write storage permissions are now granted; a
        // denial does nothing.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if ((ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // A null stream makes downLoadPdf write to its own folder on external storage.
                downLoadPdf(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 11 is the request code used when launching the document creator in
        // verifyStoragePermissions; a cancelled picker returns no data and nothing is written.
        if (requestCode == 11) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                alterDocument(uri);
            }
        }
    }

    private void alterDocument(Uri uri) {
        if (uri != null) {
            try {
                // Opens the user-chosen document for writing and hands the stream to the export
                // thread, whose finally block closes it.
                outputStream = mActivity.getContentResolver().openOutputStream(uri);
                downLoadPdf(outputStream);
            } catch (IOException e) {
                // Shown when the chosen document cannot be opened.
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    public void verifyStoragePermissions(Activity activity) {
        // Cleared first so a stream from an earlier export is not reused.
        outputStream = null;
        // From API 29 the system document creator supplies the destination, so no storage
        // permission is requested on that path.
        if (Build.VERSION.SDK_INT >= 29) {
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested name: device name, a fixed label and the current timestamp, with a .pdf
            // extension.
            intent.putExtra(Intent.EXTRA_TITLE, mDeviceName + "_实时状态记录_" + DateUtil.currentTimeMillisString() + ".pdf");
            // Hints the picker's starting folder using the Documents path on external storage.
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
            mActivity.startActivityForResult(intent, 11);
        } else {
            try {
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult under
                    // REQUEST_EXTERNAL_STORAGE.
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    downLoadPdf(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择年月日时分
     */
    private void chooseTime() {
        // Bounds are taken from TimeUtil.getStartOrEndTime with 0 and 1.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0),
                TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... args) {

                // The dialog's selection is split on "~". Index 0 is the start, index 1 the end,
                // index 2 an integer interval, and index 3 is passed to getDateSeconds. So the
                // string needs at least four parts.
                String[] str = hhmmDialog.getSelectedItem().split("~");
                // A range is accepted only when the start is strictly earlier than the end. An
                // equal or reversed pair reopens the dialog and shows the error.
                if (DateUtil.StringDateTime(str[0]).getTime() < DateUtil
                        .StringDateTime(str[1]).getTime()) {
                    beginTime = str[0];
                    endTime = str[1];
                    interval = Integer.parseInt(str[2]);
                    second = TimeUtil.getDateSeconds(str[3]);
                    mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(mActivity, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }

    @Override
    public void wormHisDataSuccess(List<WormDeviceReportHisDataBean> wormDeviceReportHisDataBeans) {
        // Refills the adapter's own list so notifyDataSetChanged sees the new rows.
        wormDeviceReportHisDataBeanList.clear();
        wormDeviceReportHisDataBeanList.addAll(wormDeviceReportHisDataBeans);
        // Every new row starts ticked and the select-all icon matches. datasSelected is not
        // rebuilt here; the download click rebuilds it.
        img_select_all.setSelected(true);
        for (WormDeviceReportHisDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
            wormDeviceReportHisDataBean.setSelected(true);
        }
        // The empty placeholder image and text show only when the range returned no rows.
        if (wormDeviceReportHisDataBeanList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        progressDialog.dismiss();
    }

    @Override
    public void wormHisDataFail(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(msg);
    }

    /**
     * Absolute path of the last file written to local storage, shown in the success dialog; set to
     * empty when writing to a picked document.
     */
    String filepath = "";

    /**
     * Builds the PDF on a background thread. The parameter shadows the field, so the thread writes
     * to and closes exactly the stream it was given. Null means write to a new file.
     */
    private void downLoadPdf(OutputStream outputStream) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread checks mActivity first because the fragment may have detached before
                // it ran.
                if (mActivity != null) {
                    PdfDocument pdf = null;
                    try {
                        String dest;
                        File file;
                        if (outputStream == null) {
                            // The folder is the external storage root plus the app name and "PDF".
                            // mkdir creates only that last level.
                            dest = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                            File file1 = new File(dest);
                            if (!file1.exists()) {
                                file1.mkdir();
                            }
                            file = new File(dest + mDeviceName + "_实时状态记录_" + DateUtil.currentTimeMillisString() + ".pdf");
                            pdf = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                            filepath = file.getAbsolutePath();
                        } else {
                            filepath = "";
                            pdf = new PdfDocument(new PdfWriter(outputStream));
                        }
                        // B5 pages with immediate flush enabled.
                        Document document = new Document(pdf, PageSize.B5, true);
                        PdfFont font = null; // 设置中文字体
                        try {
                            // Chinese text needs the bundled font from assets. If it fails to
                            // load, the title paragraph is skipped and font stays null for every
                            // cell below.
                            font = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);
                            Paragraph paragraph = new Paragraph(mDeviceName);
                            paragraph.setFont(font);
                            paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                            paragraph.setFontSize(16);
                            paragraph.setTextAlignment(TextAlignment.CENTER);
                            document.add(paragraph);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Four columns at 20/30/20/30 percent, so the six label/value pairs fill
                        // three rows.
                        UnitValue[] columnWidths = new UnitValue[]{UnitValue.createPercentValue(20f), UnitValue.createPercentValue(30f), UnitValue.createPercentValue(20f), UnitValue.createPercentValue(30f)};
                        Table table1 = new Table(columnWidths).setWidth(UnitValue.createPercentValue(100));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(mDeviceName)).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(mDeviceAddr)).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(beginTime)).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(endTime)).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(font));
                        table1.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(font));
                        // The total is the number of ticked rows exported, not the number loaded.
                        table1.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(font));
                        document.add(table1.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        Paragraph paragraph = new Paragraph("\n");
                        paragraph.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph);

                        // Record table with three columns at 30/20/50 percent; its header cells
                        // get a light background.
                        UnitValue[] columnWidth3 = new UnitValue[]{UnitValue.createPercentValue(30f), UnitValue.createPercentValue(20f), UnitValue.createPercentValue(50f)};
                        Table table3 = new Table(columnWidth3).setWidth(UnitValue.createPercentValue(100));
                        table3.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table3.addCell(new Cell().add(new Paragraph(getString(R.string.device_area))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table3.addCell(new Cell().add(new Paragraph(getString(R.string.data_content))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        // Each selected record adds three cells, which fills exactly one row:
                        // time, group name, value.
                        for (WormDeviceReportHisDataBean wormDeviceReportHisDataBean : datasSelected) {
                            table3.addCell(new Cell().add(new Paragraph(wormDeviceReportHisDataBean.getCreateTime()))).setFont(font);
                            table3.addCell(new Cell().add(new Paragraph(mDeviceGroupName)).setFont(font));
                            // Pipe separators become line breaks, so "a|b" prints as two lines in
                            // one cell.
                            table3.addCell(new Cell().add(new Paragraph(wormDeviceReportHisDataBean.getValue().replace("|", "\n"))).setFont(font));
                        }
                        document.add(table3.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        // Closing the document finishes writing the PDF before the success dialog
                        // reports the path.
                        document.close();
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // filepath is empty for a picked document, so the message then
                                    // carries no path.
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
                        // Runs on success and failure alike, releasing the PDF document and the
                        // stream passed in.
                        Utils.closePdf(pdf);
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                // A failure to close the stream is swallowed so the thread ends
                                // quietly.
                                e.fillInStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
