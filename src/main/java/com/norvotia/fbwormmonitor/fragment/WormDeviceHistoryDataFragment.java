/*
 * Shows one device's history records for a chosen time window, lets the user tick records, and
 * exports the ticked ones as a PDF table. A preset radio button or the date dialog sets beginTime
 * and endTime and asks the presenter for data. wormHisDataSuccess then fills the list the adapter
 * shows and ticks every record. The selection handlers keep datasSelected and the select-all icon
 * in step with the per-record flags. The download button rebuilds datasSelected, then
 * verifyStoragePermissions either opens the system create-document screen (result via
 * onActivityResult and alterDocument) or checks storage permission. Either way, downLoadPdf writes
 * the file on a background thread and reports back on the UI thread.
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
import android.provider.DocumentsContract;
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
import com.norvotia.fbwormmonitor.presenter.WormDeviceHistoryDataPresenter;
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
 * Views implement the contract callbacks; presenter results arrive in wormHisDataSuccess or
 * wormHisDataFail, which both dismiss the shared progress dialog that every query shows.
 */
public class WormDeviceHistoryDataFragment extends BaseFragment<WormDeviceHistoryDataPresenter> implements WormDeviceHistoryDataContract.WormDeviceHistoryDataView {

    private SelectHhmmDialog hhmmDialog;
    private RadioGroup radioGroup;
    /**
     * Both bounds are sent to the presenter as the query window and later printed in the PDF
     * header, so an export shows the window of the last query.
     */
    private String beginTime;
    private String endTime;
    private DragView btn_downLoad;
    private ImageView img_select_all, emptyView;
    private TextView emptyText;
    private RadioButton radioButton_OneDay, radiobutton_select_data;
    private String mDeviceAddr, mDeviceName, mDeviceGroupName;
    private RecyclerView mRecyclerView;
    private ProgressDialog progressDialog;
    private WormDeviceHisDataAdapter mAdapter;
    /**
     * Presets reset interval to 0; the date dialog sets it from the third part of its selection.
     */
    private int interval = 0;
    /**
     * Holds TimeUtil.getDateSeconds of the begin time for presets, or of the fourth dialog part
     * for a custom range.
     */
    private long second = 0;
    private long time;
    /**
     * The adapter is built with this exact list instance, so it must be refilled in place with
     * clear/addAll; assigning a new list would leave the adapter showing stale rows.
     */
    List<WormDeviceReportHisDataBean> wormDeviceReportHisDataBeanList = new ArrayList<>();
    /**
     * Derived from the per-record selected flags; the PDF's count cell and data rows come only
     * from this list, so it must be rebuilt before each export.
     */
    public List<WormDeviceReportHisDataBean> datasSelected = new ArrayList<>();


    @Override
    protected WormDeviceHistoryDataPresenter loadPresenter() {
        return new WormDeviceHistoryDataPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_worm_history, container, false);
    }

    @Override
    public void findViewById(View view) {
        // Arguments written by getInstance restore the device fields after the system recreates
        // the fragment, when fields set directly on the old instance are gone.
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
        // Clears any selection left from an earlier view of this same fragment instance.
        datasSelected.clear();
        hhmmDialog = new SelectHhmmDialog(mActivity);
        radioGroup = view.findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = view.findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = view.findViewById(R.id.radiobutton_select_data);
        emptyView = view.findViewById(R.id.img_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // A null or empty group name becomes "" for the adapter; the PDF rows still read
        // mDeviceGroupName itself.
        mAdapter = new WormDeviceHisDataAdapter(mActivity, wormDeviceReportHisDataBeanList, TextUtils.isEmpty(mDeviceGroupName) ? "" : mDeviceGroupName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        img_select_all = view.findViewById(R.id.img_select_all);
        btn_downLoad = view.findViewById(R.id.img_downLoad);

    }

    @Override
    public void setViewData(View view) {

    }

    @Override
    public void setClickEvent(View view) {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One timestamp feeds both bounds, so the window ends exactly at now; with the
                // one-day preset at 10:00, it runs from 10:00 the previous day to 10:00 now.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                interval = 0;
                // The custom-range button has no case and falls to default; its own click listener
                // opens the date dialog instead.
                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;

                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
        // The change listener is registered first, so this programmatic check fires it and loads
        // the last day's records as soon as the screen opens.
        radioButton_OneDay.setChecked(true);
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the icon, then copies its new state onto every record. datasSelected is
                // emptied but not refilled here; the download click rebuilds it from the flags.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (WormDeviceReportHisDataBean bean : wormDeviceReportHisDataBeanList) {
                    bean.setSelected(img_select_all.isSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isDrag() reports true, the click came from moving the floating button and
                // is ignored, so dragging it does not start an export.
                if (!btn_downLoad.isDrag()) {
                    datasSelected.clear();
                    for (WormDeviceReportHisDataBean bean : wormDeviceReportHisDataBeanList) {
                        if (bean.isSelect()) {
                            datasSelected.add(bean);
                        }
                    }
                    // Picks the save route by API level; datasSelected must be filled before this
                    // call because downLoadPdf reads it later on another thread.
                    verifyStoragePermissions(mActivity);
                }

            }
        });
        mAdapter.setOnSelectListener(new WormDeviceHisDataAdapter.OnSelectListener() {
            @Override
            public void select(int position, WormDeviceReportHisDataBean bean) {
                datasSelected.clear();
                for (WormDeviceReportHisDataBean bean1 : wormDeviceReportHisDataBeanList) {
                    if (bean1.isSelect()) {
                        datasSelected.add(bean1);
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
     * Stream opened for a user-picked document, kept in a field so onDestroy can close it if the
     * fragment goes away.
     */
    OutputStream outputStream = null;
    /**
     * Full path of a file written to external storage, shown in the success dialog; stays empty
     * when writing to a picked document.
     */
    String filepath = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Export runs only when both read and write storage are granted; if either is denied,
        // nothing happens and no message is shown.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downLoadPdf(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 matches the create-document request in verifyStoragePermissions; data is null
        // when the user backs out, so no export starts.
        if (requestCode == 11 && data != null) {
            alterDocument(data.getData());
        }
    }

    /**
     * Opens a write stream on the chosen document and hands it to downLoadPdf, which writes the
     * PDF to it and closes it when done. If opening fails, a toast is shown and no export runs.
     */
    private void alterDocument(Uri uri) {
        if (uri != null) {
            try {
                outputStream = mActivity.getContentResolver().openOutputStream(uri);
                downLoadPdf(outputStream);
            } catch (IOException e) {
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 检查获取存储权限
     */
    public void verifyStoragePermissions(Activity activity) {
        // Cleared so that a stream left from an earlier export is not taken for the new one.
        outputStream = null;
        // From API 29 the user picks the target through the system document UI, so no storage
        // permission check is made on that branch.
        if (Build.VERSION.SDK_INT >= 29) {
            // Parsed from a plain path string, so the suggested start folder is only a hint to the
            // picker.
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent mIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);//筛选，只显示可以“打开”的结果，如文件(而不是联系人或时区列表)
            mIntent.setType("application/pdf");
            // The suggested file name is the device name plus a fixed suffix and the current time
            // string, the same pattern the direct-file branch in downLoadPdf uses.
            mIntent.putExtra(Intent.EXTRA_TITLE, mDeviceName + "_实时状态记录" + "_" + DateUtil.currentTimeMillisString() + ".pdf");
            mIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            mActivity.startActivityForResult(mIntent, 11);
        } else {
            try {
                // Only write permission is checked, but the request asks for both read and write,
                // matching the two checks in onRequestPermissionsResult.
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    downLoadPdf(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //选择日期
    private void chooseTime() {
        // Prefills the dialog with TimeUtil.getStartOrEndTime(0) and (1) as the default start and
        // end.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... object) {
                // The selection is split on "~" and read as four parts: begin, end, an integer
                // interval and a value for getDateSeconds.
                String String_time[] = hhmmDialog.getSelectedItem().split("~");
                // Begin must be strictly earlier than end; equal times count as invalid, and the
                // dialog is shown again with an error so the user can re-pick.
                if (DateUtil.StringDateTime(String_time[0]).getTime() < DateUtil.StringDateTime(String_time[1]).getTime()) {
                    beginTime = String_time[0];
                    endTime = String_time[1];
                    interval = Integer.parseInt(String_time[2]);
                    second = TimeUtil.getDateSeconds(String_time[3]);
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
    public void wormHisDataSuccess(List<WormDeviceReportHisDataBean> hisDatas) {
        // Replaces the whole list in place and marks every record selected, so each new query
        // resets the selection to all.
        wormDeviceReportHisDataBeanList.clear();
        wormDeviceReportHisDataBeanList.addAll(hisDatas);
        // Sets the select-all icon to match. datasSelected is not rebuilt here; the next download
        // click rebuilds it from these flags.
        img_select_all.setSelected(true);
        for (WormDeviceReportHisDataBean bean : wormDeviceReportHisDataBeanList) {
            bean.setSelected(true);
        }
        // With zero records the empty image and text are shown; otherwise they are hidden.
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
        // Dismisses the spinner shown when the query started and shows the presenter's message as
        // a toast.
        progressDialog.dismiss();
        ToastUtil.setToast(msg);
    }

    /**
     * 将选中的数据保存形成pdf清单
     */
    private void downLoadPdf(OutputStream os) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    PdfDocument pdf = null;
                    try {

                        PdfWriter writer = null;
                        try {
                            if (os == null) {
                                // The folder is the app name plus "PDF" at the root of external
                                // storage; mkdir creates only that last level.
                                String dirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF" + "/";
                                File pdfDir = new File(dirPath);
                                if (!pdfDir.exists()) {
                                    pdfDir.mkdir();
                                }
                                File file = new File(dirPath+mDeviceName + "_实时状态记录" + "_" + DateUtil.currentTimeMillisString() + ".pdf");
                                writer = new PdfWriter(file.getAbsolutePath());
                                pdf = new PdfDocument(writer);
                                filepath = file.getAbsolutePath();
                            } else {
                                filepath = "";
                                writer = new PdfWriter(os);
                                pdf = new PdfDocument(writer);
                            }
                            // B5 pages; the third argument asks the layout to flush content as it
                            // is added.
                            Document document = new Document(pdf, PageSize.B5, true);
                            //文字
                            PdfFont font = null;
                            try {
                                //设置字体为本地assets资源字体
                                font = PdfFontFactory.createFont("assets/fonts/simhei.ttf",
                                        "Identity-H", false);
                                Paragraph p = new Paragraph(mDeviceName);
                                p.setFont(font);
                                p.setFontColor(new DeviceRgb(38, 50, 56));
                                p.setFontSize(16);
                                p.setTextAlignment(TextAlignment.CENTER);
                                document.add(p);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Four columns at 20/30/20/30 percent hold label-value pairs. The six
                            // pairs below make 12 cells, which fill three rows of two pairs each.
                            UnitValue[] columnWidths1 = {UnitValue.createPercentValue(20f), UnitValue.createPercentValue(30f), UnitValue.createPercentValue(20f), UnitValue.createPercentValue(30f)};
                            Table headerTable = new Table(columnWidths1);
                            headerTable.setWidth(UnitValue.createPercentValue(100));
                            //设备名称
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(font));
                            headerTable.addCell(new Cell().add(new Paragraph(mDeviceName)).setFont(font));
                            //设备地址
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(font));
                            headerTable.addCell(new Cell().add(new Paragraph(mDeviceAddr)).setFont(font));
                            //开始时间
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(font));
                            headerTable.addCell(new Cell().add(new Paragraph(beginTime)).setFont(font));
                            //结束时间
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(font));
                            headerTable.addCell(new Cell().add(new Paragraph(endTime)).setFont(font));
                            //导出时间
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(font));
                            headerTable.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(font));
                            //数量
                            headerTable.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(font));
                            // The count is the number of ticked records, which equals the number
                            // of data rows below.
                            headerTable.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(font));
                            document.add(headerTable.setHorizontalAlignment(HorizontalAlignment.CENTER));
                            // An empty line as a spacer between the header table and the data
                            // table.
                            Paragraph paragraph = new Paragraph("\n");
                            paragraph.setTextAlignment(TextAlignment.CENTER);
                            document.add(paragraph);

                            // Three columns at 30/20/50 percent hold record time, area and
                            // content. The three header cells are tinted, and the area column
                            // repeats the same group name on every row.
                            UnitValue[] columnWidths = {UnitValue.createPercentValue(30f), UnitValue.createPercentValue(20f), UnitValue.createPercentValue(50f)};
                            Table dataTable = new Table(columnWidths);
                            dataTable.setWidth(UnitValue.createPercentValue(100));
                            dataTable.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                            dataTable.addCell(new Cell().add(new Paragraph(getString(R.string.device_area))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                            dataTable.addCell(new Cell().add(new Paragraph(getString(R.string.data_content))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                            for (WormDeviceReportHisDataBean bean : datasSelected) {
                                dataTable.addCell(new Cell().add(new Paragraph(bean.getCreateTime()))).setFont(font);
                                dataTable.addCell(new Cell().add(new Paragraph(mDeviceGroupName)).setFont(font));
                                // Each "|" in the value becomes a line break, so "a|b" shows as
                                // two lines in one cell.
                                dataTable.addCell(new Cell().add(new Paragraph(bean.getValue().replace("|", "\n"))).setFont(font));
                            }
                            document.add(dataTable.setHorizontalAlignment(HorizontalAlignment.CENTER));
                            // Closing the document finishes writing the PDF. The success dialog
                            // then shows filepath, which is empty on the picked-document route.
                            document.close();
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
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
                        }
                    } finally {
                        // pdf may still be null here if creating the writer failed. A
                        // caller-supplied stream is closed here too, so it cannot be reused after
                        // one export.
                        Utils.closePdf(pdf);
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.fillInStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sets the fields directly for immediate use and also stores them in arguments, which
     * findViewById reads back after the fragment is recreated.
     */
    public static WormDeviceHistoryDataFragment getInstance(String deviceAddr, String deviceName, String deviceGroupName) {
        WormDeviceHistoryDataFragment wormDeviceHistoryDataFragment = new WormDeviceHistoryDataFragment();
        wormDeviceHistoryDataFragment.mDeviceAddr = deviceAddr;
        wormDeviceHistoryDataFragment.mDeviceName = deviceName;
        wormDeviceHistoryDataFragment.mDeviceGroupName = deviceGroupName;
        Bundle args = new Bundle();
        args.putString("deviceAddr", deviceAddr);
        args.putString("deviceName", deviceName);
        args.putString("deviceGroupName", deviceGroupName);
        wormDeviceHistoryDataFragment.setArguments(args);
        return wormDeviceHistoryDataFragment;
    }

}
