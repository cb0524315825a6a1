/*
 * Shows one device's operation-history records for a chosen time range and exports the selected
 * records to a PDF. A preset radio button or the custom time dialog sets beginTime and endTime and
 * asks the presenter for data. The success callback refills the list the adapter shows and marks
 * every record as selected. The download button copies the selected records into datasSelected and
 * gets a place to write. On API 29 and above this comes from the system document picker; below
 * that it is a folder on external storage, once write permission is held. iText builds the PDF on
 * a background thread, and the progress dialog and a success or error dialog report the result on
 * the UI thread.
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
import com.norvotia.fbwormmonitor.adapter.WormDeviceOperationDataAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.WormOperationHiaDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceControlHistoryContract;
import com.norvotia.fbwormmonitor.presenter.WormDeviceControlHistoryPresenter;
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
import java.util.Date;
import java.util.List;

public class WormDeviceControlHistoryFragment extends BaseFragment<WormDeviceControlHistoryPresenter> implements WormDeviceControlHistoryContract.WormDeviceControlHistoryView {
    /**
     * Shown for each query and each export; it cannot be cancelled, so it stays up until a result
     * callback or the export thread dismisses it.
     */
    private ProgressDialog progressDialog;                      //进度对话框
    /**
     * 单条数据时间查询间隔
     */
    private int interval = 0;
    /**
     * Seconds value of the range start from TimeUtil.getDateSeconds; for a custom range it comes
     * from the fourth field of the dialog's selection instead of from beginTime.
     */
    private long second = 0;
    /**
     * 开始和结束时间
     */
    private String beginTime, endTime;
    /**
     * Single "now" taken on each range change, so endTime and the derived beginTime come from the
     * same instant.
     */
    private long time;
    //RadioGroup
    private RadioGroup radioGroup;
    //1天
    private RadioButton radioButton_OneDay;
    //自定义时间
    private RadioButton radiobutton_select_data;
    private RecyclerView mRecyclerView;
    private ImageView emptyView;
    private TextView emptyText;
    private WormDeviceOperationDataAdapter mAdapter;
    /**
     * The adapter holds this same instance, so it is always refilled in place with clear and
     * addAll and never reassigned.
     */
    List<WormOperationHiaDataBean> wormDeviceReportHisDataBeanList = new ArrayList<>();
    /**
     * Rebuilt from each record's select flag on every row toggle and before every export; the PDF
     * is written from this list, not from the displayed one.
     */
    public List<WormOperationHiaDataBean> datasSelected = new ArrayList<>();
    private ImageView img_select_all;
    /**
     * A draggable button; a click that ends a drag is ignored in its click handler.
     */
    private DragView btn_downLoad;
    private SelectHhmmDialog hhmmDialog; //时间
    /**
     * Read from the arguments in findViewById, used as the query key and in the PDF header.
     */
    private String mDeviceAddr;
    /**
     * Used in the PDF title, the header table and the suggested file name.
     */
    private String mDeviceName;

    @Override
    protected WormDeviceControlHistoryPresenter loadPresenter() {
        return new WormDeviceControlHistoryPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_worm_history_operation, container, false);
    }

    /**
     * Restores the device fields from the arguments that getInstance stored, so they are set even
     * when the fragment is recreated without going through getInstance.
     */
    @Override
    public void findViewById(View view) {
        Bundle args = getArguments();
        if (args != null) {
            mDeviceAddr = args.getString("deviceAddr");
            mDeviceName = args.getString("deviceName");
        }
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        datasSelected.clear();
        hhmmDialog = new SelectHhmmDialog(mActivity);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_select_date);
        //1天
        radioButton_OneDay = (RadioButton) view.findViewById(R.id.radiobutton_one_day);
        //自定义时间
        radiobutton_select_data = (RadioButton) view.findViewById(R.id.radiobutton_select_data);
        emptyView = view.findViewById(R.id.img_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // Binds the adapter to the shared list that wormHisDataSuccess refills.
        mAdapter = new WormDeviceOperationDataAdapter(mActivity, wormDeviceReportHisDataBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        img_select_all = view.findViewById(R.id.img_select_all);
        btn_downLoad = view.findViewById(R.id.img_downLoad);
    }

    @Override
    public void setClickEvent(View view) {
        /*
         * 选择时间段
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset uses the same instant as the range end and shifts that instant back
                // by one day, seven days or one month to get beginTime.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                interval = 0;
                // There is no case for the custom button, so checking it only resets time, endTime
                // and interval; its query comes from the dialog.
                switch (checkedId) {
                    //1天
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    //7天
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    //1个月
                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getWormHisData(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                }
            }
        });
        // Called after the listener is registered, so a change to the checked state fires it and
        // loads the one-day range when the view is first shown.
        radioButton_OneDay.setChecked(true);
        /*
         * 自定义时间段
         */
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });

        // Toggles select-all and pushes the new state to every row; datasSelected is only cleared
        // here and is rebuilt when the user exports.
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (WormOperationHiaDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
                    wormDeviceReportHisDataBean.setSelected(img_select_all.isSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the export only for a real tap, then collects the records that are still
                // selected.
                if (!btn_downLoad.isDrag()) {
                    datasSelected.clear();
                    for (WormOperationHiaDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
                        if (wormDeviceReportHisDataBean.isSelect()) {
                            datasSelected.add(wormDeviceReportHisDataBean);
                        }
                    }
                    // Despite its name, this also starts the export: through the picker on newer
                    // APIs, or directly when permission is already held.
                    verifyStoragePermissions(mActivity);
                }
            }
        });

        // Keeps select-all in step with the rows: with 5 rows all selected, 5 == 5 turns it on;
        // unselecting one gives 4 != 5 and turns it off.
        mAdapter.setOnSelectListener(new WormDeviceOperationDataAdapter.OnSelectListener() {
            @Override
            public void select(int position, WormOperationHiaDataBean dataBean) {
                datasSelected.clear();
                for (WormOperationHiaDataBean wormDeviceReportHisDataBean : wormDeviceReportHisDataBeanList) {
                    if (wormDeviceReportHisDataBean.isSelect()) {
                        datasSelected.add(wormDeviceReportHisDataBean);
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

    @Override
    public void setViewData(View view) {

    }


    /**
     * Closes a picker stream that alterDocument opened, if the field still holds one.
     */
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
        // Checks the current permission state for both read and write instead of reading
        // grantResults; the export only continues when both are granted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && ContextCompat.checkSelfPermission(mActivity
                , Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity
                , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // A null stream makes downLoadPdf write into the app's folder on external storage.
            downLoadPdf(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used with the create-document intent; data is null when the user
        // cancels the picker, so nothing happens.
        if (requestCode == 11) {
            if (data != null) {
                alterDocument(data.getData());
            }
        }
    }

    /**
     * Opens the user-picked document for writing and hands the stream to downLoadPdf, which closes
     * it when done; the stream is also kept in the field so onDestroy can close it.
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

    public void verifyStoragePermissions(Activity activity) {
        // Cleared first so onDestroy does not close a stream left over from an earlier export.
        outputStream = null;
        if (Build.VERSION.SDK_INT >= 29) {
            //android 10
            Uri documentsUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested file name is the device name, a fixed label and a timestamp, with a .pdf
            // extension.
            intent.putExtra(Intent.EXTRA_TITLE, mDeviceName + "_设备操作记录_" + DateUtil.currentTimeMillisString() + ".pdf");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentsUri);
            // The result comes back through onActivityResult with request code 11.
            mActivity.startActivityForResult(intent, 11);
        } else {
            //android 10 以下
            try {
                //检测是否有写的权限
                int permission = ActivityCompat.checkSelfPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                // When permission is missing, the export resumes from onRequestPermissionsResult
                // after the user answers.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    //有写的权限
                    downLoadPdf(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义时间段选择
     */
    private void chooseTime() {
        //初始化起始日期
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        // A new listener is set each time the dialog opens, and it replaces the one from the last
        // time.
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... contents) {
                String time = hhmmDialog.getSelectedItem();
                // The selection is split on "~", and at least four parts are needed: begin, end,
                // an integer interval and a time string for second. For "B~E~5~T", interval
                // becomes 5 and second comes from T.
                String[] timeArr = time.split("~");
                Date begin = DateUtil.StringDateTime(timeArr[0]);
                Date end = DateUtil.StringDateTime(timeArr[1]);
                // Only a begin strictly before the end is accepted; equal or reversed times reopen
                // the dialog with an error.
                if (begin.getTime() < end.getTime()) {
                    beginTime = timeArr[0];
                    endTime = timeArr[1];
                    interval = Integer.parseInt(timeArr[2]);
                    second = TimeUtil.getDateSeconds(timeArr[3]);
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

    /**
     * Copies the result into the shared list and preselects every record, so an export straight
     * after a query includes all rows.
     */
    @Override
    public void wormHisDataSuccess(List<WormOperationHiaDataBean> wormDeviceReportHisDataBeanList) {
        this.wormDeviceReportHisDataBeanList.clear();
        this.wormDeviceReportHisDataBeanList.addAll(wormDeviceReportHisDataBeanList);
        img_select_all.setSelected(true);
        for (WormOperationHiaDataBean wormDeviceReportHisDataBean : this.wormDeviceReportHisDataBeanList) {
            wormDeviceReportHisDataBean.setSelected(true);
        }
        // An empty result shows the placeholder image and text instead of the list.
        if (this.wormDeviceReportHisDataBeanList.size() == 0) {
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
    public void wormHisDataFail(String message) {
        progressDialog.dismiss();
        ToastUtil.setToast(message);
    }

    /**
     * Set by the export thread and shown in the success dialog; it stays empty when the PDF went
     * to a picker stream.
     */
    String filepath = "";

    OutputStream outputStream = null;

    /**
     * Writes to os when given, or else to "<external storage>/<app name>PDF/" under a timestamped
     * name. The layout is a title, a header table, a blank line, then a record table with one row
     * per selected record.
     */
    private void downLoadPdf(OutputStream os) {
        // Shown on the calling UI thread before the worker starts; the worker dismisses it through
        // runOnUiThread.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the whole export if the fragment is no longer attached.
                if (mActivity != null) {
                    PdfWriter writer = null;
                    PdfDocument pdfDocument = null;
                    Document document = null;
                    PdfFont baseFont = null;
                    try {
                        // 创建PdfDocument
                        if (os == null) {
                            String path =
                                    Environment.getExternalStorageDirectory() + "/"
                                            + getString(R.string.app_name) + "PDF/";
                            File file = new File(path);
                            if (!file.exists()) {
                                // mkdir creates only the last directory level, under the external
                                // storage root.
                                file.mkdir();
                            }
                            File pdfFile = new File(path + mDeviceName + "_设备操作记录_" + DateUtil.currentTimeMillisString() + ".pdf");
                            writer = new PdfWriter(pdfFile.getAbsolutePath());
                            pdfDocument = new PdfDocument(writer);
                            filepath = pdfFile.getAbsolutePath();
                        } else {
                            filepath = "";
                            writer = new PdfWriter(os);
                            pdfDocument = new PdfDocument(writer);
                        }
                        // 创建文档Document，页面大小为B5，允许自动关闭PdfDocument
                        document = new Document(pdfDocument, PageSize.B5, true);
                        //加载字体
                        try {
                            // If the font fails to load, the IOException is caught here, the title
                            // is left out and baseFont stays null for the cells that follow.
                            baseFont = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H",
                                    false);
                            Paragraph paragraph = new Paragraph(mDeviceName)
                                    // 设置字体
                                    .setFont(baseFont)
                                    // 设置字体颜色
                                    .setFontColor(new DeviceRgb(38, 50, 56))
                                    // 设置字体大小
                                    .setFontSize(16)
                                    // 设置水平居中对齐
                                    .setTextAlignment(TextAlignment.CENTER);
                            document.add(paragraph);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // 设定列宽（百分比）
                        UnitValue[] keyWidth = new UnitValue[]{UnitValue.createPercentValue(20),
                                UnitValue.createPercentValue(30), UnitValue.createPercentValue(20),
                                UnitValue.createPercentValue(30)};
                        Table keyTable = new Table(keyWidth).
                                // 设置Table宽度100%百分比，不指定则表示以内容调整宽度
                                setWidth(UnitValue.createPercentValue(100));

                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(mDeviceName)).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(mDeviceAddr)).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(beginTime)).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(endTime)).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(baseFont));
                        keyTable.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(baseFont));
                        // The total is the size of datasSelected, the records chosen when the
                        // button was pressed.
                        keyTable.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(baseFont));
                        // 表格居中
                        keyTable.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        document.add(keyTable);

                        document.add(new Paragraph("\n").setTextAlignment(TextAlignment.CENTER));
                        // Widths 30/20/50 for record time, user name and content.
                        UnitValue[] columnWidth = new UnitValue[]{UnitValue.createPercentValue(30),
                                UnitValue.createPercentValue(20), UnitValue.createPercentValue(50)};
                        Table table = new Table(columnWidth).
                                // 设置Table宽度100%百分比，不指定则表示以内容调整宽度
                                setWidth(UnitValue.createPercentValue(100));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime)))
                                .setFont(baseFont).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table.addCell(new Cell().add(new Paragraph("用户名"))
                                .setFont(baseFont).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.data_content)))
                                .setFont(baseFont).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        for (WormOperationHiaDataBean dataBean : datasSelected) {
                            table.addCell(new Cell().add(new Paragraph(dataBean.getCreateTime()))).setFont(baseFont);
                            // A null or empty user name is printed as an empty cell.
                            table.addCell(new Cell().add(new Paragraph(TextUtils.isEmpty(dataBean.getUserName()) ? "" : dataBean.getUserName())).setFont(baseFont));
                            // Each "|" in the value becomes a line break, so "a|b" prints on two
                            // lines.
                            table.addCell(new Cell().add(new Paragraph(dataBean.getValue().replace("|", "\n"))).setFont(baseFont));
                        }
                        table.setHorizontalAlignment(HorizontalAlignment.CENTER);
                        document.add(table);
                        // Closing writes out the document; only then is success reported.
                        document.close();
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Shows filepath, which is empty for a picker export.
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
                        // Runs on success and failure alike, so the PdfDocument and any picker
                        // stream are closed.
                        Utils.closePdf(pdfDocument);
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
     * Matched in onRequestPermissionsResult to resume the export.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, because the result handler needs both to be
     * granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Sets the device fields directly and also in the arguments, which findViewById reads again.
     */
    public static WormDeviceControlHistoryFragment getInstance(String mDeviceAddr, String mDeviceName) {
        WormDeviceControlHistoryFragment fragment = new WormDeviceControlHistoryFragment();
        fragment.mDeviceAddr = mDeviceAddr;
        fragment.mDeviceName = mDeviceName;
        Bundle args = new Bundle();
        args.putString("deviceAddr", mDeviceAddr);
        args.putString("deviceName", mDeviceName);
        fragment.setArguments(args);
        return fragment;
    }
}
