/*
 * Shows the operation log of one irrigation device factor over a chosen time window, counts its
 * open and close actions, and exports the records the user has selected to a PDF. The presenter is
 * asked for the log whenever a preset range radio button is checked or a custom range is
 * confirmed, and it answers through irrigateHisDataSuccess or irrigateHisDataFail. The record list
 * is shared with the adapter, and each record carries a selected flag that the select-all icon,
 * the adapter callback and the export all read and write. Export uses a document picker on Android
 * Q and later and a file under external storage with a permission check below that. In both cases
 * downLoadPdf builds the PDF on a worker thread.
 */
package com.norvotia.fbwormmonitor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.itextpdf.io.font.PdfEncodings;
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
import com.norvotia.fbwormmonitor.adapter.IrrigateDeviceOperationDataAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigationDeviceControlHistoryContract;
import com.norvotia.fbwormmonitor.presenter.IrrigationDeviceControlHistoryPresenter;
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
 * Implements the presenter's view contract, so query results arrive through irrigateHisDataSuccess
 * and irrigateHisDataFail. initListener dereferences the views looked up in initView, so it relies
 * on initView having run first.
 */
public class IrrigateDeviceControlHistoryActivity extends BaseActivity<IrrigationDeviceControlHistoryPresenter> implements IrrigationDeviceControlHistoryContract.IrrigationDeviceControlHistoryView {
    private ImageView img_back;
    private ImageView img_select_all;
    private TextView tv_factor_name, tv_time_horizon, tv_open_count, tv_closed_count, tv_action_count, emptyText;
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay, radiobutton_select_data;
    private ImageView emptyView;
    private RecyclerView mRecyclerView;
    private IrrigateDeviceOperationDataAdapter mAdapter;
    /**
     * Filled from the intent extras written by goActivity. A missing extra leaves its field null,
     * and these values are used in the query, the PDF title, its table and the file name.
     */
    private String mDeviceAddr, mDeviceName, mFactorName, mFactorId;
    private String beginTime, endTime; //传输给后台开始时间结束时间
    private SelectHhmmDialog hhmmDialog;
    private ProgressDialog progressDialog;
    /**
     * A draggable button; its click only exports when the gesture was not a drag.
     */
    private DragView btn_downLoad;
    /**
     * The same list instance is handed to the adapter, so it is always changed in place with clear
     * and addAll and never reassigned. Reassigning it would leave the adapter showing the old
     * records.
     */
    List<IrrigationOperationHisDataBean> irrigationOperationHisDataBeanList = new ArrayList<>();
    /**
     * Rebuilt from the records' selected flags just before export. downLoadPdf writes only these
     * records and reports their count.
     */
    public List<IrrigationOperationHisDataBean> datasSelected = new ArrayList<>();
    /**
     * Timestamp of the last preset range selection; both ends of a preset window are derived from
     * it.
     */
    private long time;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrigate_history_operation;
    }

    @Override
    protected void initView() {
        // Reads the four extras under the same keys goActivity writes, so a change to a key must
        // be made in both places.
        if (getIntent() != null){
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            mFactorName = getIntent().getStringExtra("factorName");
            mFactorId = getIntent().getStringExtra("factorId");
        }

        //  进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed by the user. Only the query callbacks or the export
        // thread close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        // Starts with an empty export selection; it is refilled from the flags when the user
        // exports.
        datasSelected.clear();
        hhmmDialog = new SelectHhmmDialog(this);

        img_back = (ImageView) findViewById(R.id.img_back);
        tv_factor_name = (TextView) findViewById(R.id.tv_factor_name);
        tv_factor_name.setText(mFactorName);
        tv_time_horizon = (TextView) findViewById(R.id.tv_time_horizon);
        tv_open_count = (TextView) findViewById(R.id.tv_open_count);
        tv_closed_count = (TextView) findViewById(R.id.tv_closed_count);
        tv_action_count = (TextView) findViewById(R.id.tv_action_count);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);
        emptyView = (ImageView) findViewById(R.id.img_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter receives the shared record list itself and is refreshed with
        // notifyDataSetChanged after each change.
        mAdapter = new IrrigateDeviceOperationDataAdapter(this, irrigationOperationHisDataBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        img_select_all = (ImageView) findViewById(R.id.img_select_all);
        btn_downLoad = (DragView) findViewById(R.id.img_downLoad);
    }

    @Override
    protected void initData() {

    }

    /**
     * interval is 0 for the preset ranges and comes from the third field of the custom range
     * dialog's result. second holds TimeUtil.getDateSeconds of the range start for presets, or of
     * the dialog's fourth field for a custom range.
     */
    private int interval = 0;
    private long second = 0L;

    @Override
    protected IrrigationDeviceControlHistoryPresenter loadPresenter() {
        return new IrrigationDeviceControlHistoryPresenter();
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each preset takes the current time once as endTime and derives beginTime from that same
        // instant. The window therefore ends at the click and starts one day, seven days or one
        // month earlier. For any other checked id only endTime and interval change here and no
        // query is sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time); //结束时间
                interval = 0;
                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1)); //开始时间
                        second = TimeUtil.getDateSeconds(beginTime);
                        tv_time_horizon.setText(beginTime + "~" + endTime);
                        mPresenter.getIrrigationOperationLog(mDeviceAddr, beginTime,endTime,mFactorId);
                        // The spinner is shown after the request starts and is dismissed by
                        // irrigateHisDataSuccess or irrigateHisDataFail.
                        progressDialog.show();
                        break;

                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1)); //开始时间
                        second = TimeUtil.getDateSeconds(beginTime);
                        tv_time_horizon.setText(beginTime + "~" + endTime);
                        mPresenter.getIrrigationOperationLog(mDeviceAddr, beginTime,endTime,mFactorId);
                        progressDialog.show();
                        break;

                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7)); //开始时间
                        second = TimeUtil.getDateSeconds(beginTime);
                        tv_time_horizon.setText(beginTime + "~" + endTime);
                        mPresenter.getIrrigationOperationLog(mDeviceAddr, beginTime,endTime,mFactorId);
                        progressDialog.show();
                        break;
                }
            }
        });

        // Must follow the listener registration: checking the one-day button fires
        // onCheckedChanged, which runs the first query when the screen opens.
        radioButton_OneDay.setChecked(true);


        // Uses a click listener rather than the group's change listener. A RadioGroup does not
        // report a check change when the button is already checked, so tapping the custom range
        // button again still reopens the dialog.
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });


        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the icon and gives every record the icon's new state. datasSelected is
                // only cleared here; it is rebuilt from the flags at export time.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (IrrigationOperationHisDataBean i:irrigationOperationHisDataBeanList){
                    i.setSelected(img_select_all.isSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        });



        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A drag of the floating button is not treated as a tap, so moving it never starts
              // an export.
              if (!btn_downLoad.isDrag()){
                  datasSelected.clear();
                  // Collects the selected records in list order. That order becomes the row order
                  // of the PDF record table.
                  for (IrrigationOperationHisDataBean i:irrigationOperationHisDataBeanList){
                      if (i.isSelect()){
                          datasSelected.add(i);
                      }
                  }
                  //下载pdf
                  verifyStoragePermissions(IrrigateDeviceControlHistoryActivity.this);
              }
            }
        });


        // Called after the adapter toggles one record. The selection is recounted, and the
        // select-all icon is on only when every record is selected. For example, 4 of 5 selected
        // turns it off. An empty list gives 0 == 0 and turns it on.
        mAdapter.setOnSelectListener(new IrrigateDeviceOperationDataAdapter.OnSelectListener() {
            @Override
            public void select(int pos, IrrigationOperationHisDataBean data) {
                datasSelected.clear();
                for (IrrigationOperationHisDataBean i:irrigationOperationHisDataBeanList){
                    if (i.isSelect()){
                        datasSelected.add(i);
                    }
                }
                if (datasSelected.size()==irrigationOperationHisDataBeanList.size()){
                    img_select_all.setSelected(true);
                }else {
                    img_select_all.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {
    }

    @Override
    public void irrigateHisDataSuccess(List<IrrigationOperationHisDataBean> irrigationHisBeanList) {
        irrigationOperationHisDataBeanList.clear();
        irrigationOperationHisDataBeanList.addAll(irrigationHisBeanList);
        img_select_all.setSelected(true);
        int openCount = 0, closedCount = 0;
        for (IrrigationOperationHisDataBean bean : irrigationOperationHisDataBeanList) {
            bean.setSelected(true);
            if ("1".equals(bean.getOperationContent())) {
                openCount++;
            } else if ("0".equals(bean.getOperationContent())) {
                closedCount++;
            }
        }
        // An empty result shows the empty image and text in place of the list.
        if (irrigationOperationHisDataBeanList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        tv_open_count.setText(String.valueOf(openCount));
        tv_closed_count.setText(String.valueOf(closedCount));
        tv_action_count.setText(String.valueOf(openCount + closedCount));
        mAdapter.notifyDataSetChanged();
        progressDialog.dismiss();
    }

    @Override
    public void irrigateHisDataFail(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(msg);
    }


    /**
     * Holds the stream opened in alterDocument until it is handed to the worker. It is set back to
     * null right after that hand-off and again at the start of each export request. onDestroy
     * closes it only while it is still set.
     */
    OutputStream outputStream = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                //生成pdf
                downLoadPdf(null);
            }
        }
    }

    //SDK 29 及以上：用户在 CREATE_DOCUMENT 中选好文件位置后，通过 ContentResolver.openOutputStream 获得输出流写入 pdf
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only request code 11, the document picker started in verifyStoragePermissions, is
        // handled. A null result intent skips the export.
        if (requestCode == 11 && resultData != null) {
            alterDocument( resultData.getData());
        }
    }
    /**
     * Opens an output stream on the URI the user picked; a null URI does nothing. If the stream
     * cannot be opened, the IOException shows a failure toast and no export starts.
     */
    private void alterDocument(Uri uri) {
        if (uri!=null){
            try {
                // Kept in the field until it is handed to downLoadPdf, which closes it in its
                // finally block once the export ends.
                outputStream = getContentResolver().openOutputStream(uri);
                //生成pdf
                downLoadPdf(outputStream);
                // downLoadPdf returns as soon as its thread starts, and the worker closes oss
                // itself. Clearing the field here keeps onDestroy from closing a stream the worker
                // may still be writing.
                outputStream = null;
            } catch (IOException e) {
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    //生成pdf
    String filepath = "";
    /**
     * On Q and later it asks the system picker for a destination and continues in
     * onActivityResult, with no permission needed. Below Q it checks only the write permission: if
     * granted it exports at once, otherwise it requests both permissions and continues in
     * onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        outputStream = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Suggests a Documents folder as the picker's starting location; the picker may ignore
            // this hint.
            Uri initialUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested file name of device name, factor name and a timestamp, the same pattern
            // the file path branch of downLoadPdf uses.
            intent.putExtra(Intent.EXTRA_TITLE,mDeviceName+"-"+mFactorName+"_操作记录_"+ DateUtil.currentTimeMillisString() +".pdf");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
            startActivityForResult(intent, 11);
        } else {
            try {
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    //生成pdf
                    downLoadPdf(null);
                }
            } catch (Exception e) {
                // Any failure while checking or requesting permission is only logged, and no
                // export starts.
                e.printStackTrace();
            }
        }
    }
    /**
     * Both permissions are requested together, matching the pair onRequestPermissionsResult
     * requires.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };


    //自定义选择日期
    private void chooseTime() {
        // Preloads the dialog with the bounds TimeUtil.getStartOrEndTime returns for 0 and 1.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... object) {
                // The dialog result is one "~"-separated string. The code reads begin, end, an
                // interval and a time for second from its first four fields, so it relies on the
                // dialog producing at least four. Begin must be strictly earlier than end; equal
                // times are rejected.
                String[] dates = hhmmDialog.getSelectedItem().split("~");

                //判断是否是准确的时间段
                if (DateUtil.StringDateTime(dates[0]).getTime() < DateUtil.StringDateTime(dates[1]).getTime()) {
                    beginTime = dates[0];
                    endTime = dates[1];
                    //正常时间段
                    interval = Integer.parseInt(dates[2]);
                    second = TimeUtil.getDateSeconds(dates[3]);

                    tv_time_horizon.setText(beginTime + "~" + endTime);
                    mPresenter.getIrrigationOperationLog(mDeviceAddr, beginTime,endTime,mFactorId);
                    progressDialog.show();
                } else {//时间数值有误

                    // Reopens the dialog under the error message so the user can pick again. The
                    // same listener stays attached.
                    hhmmDialog.show();
                    Utils.errorDialog(IrrigateDeviceControlHistoryActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }


    //生成pdf
    private void downLoadPdf(OutputStream oss){
        // Shown on the UI thread before the worker starts. The worker dismisses it through
        // runOnUiThread on success and in the catch branch.
        progressDialog.show();
        // The PDF is built off the UI thread; every UI update from here goes through
        // runOnUiThread.
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                if (IrrigateDeviceControlHistoryActivity.this != null) {
                    PdfDocument pdfDoc = null;
                    Document doc;
                    try {
                        // A null stream means the pre-Q path. The PDF goes to a folder named after
                        // the app under external storage, and filepath records the location for
                        // the success message.
                        if (oss==null){
                            String sDirectoryPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";//文件存放目录
                            File sDirectory = new File(sDirectoryPath);
                            if (!sDirectory.exists()) {
                                sDirectory.mkdir();
                            }
                            File myFile = new File(sDirectoryPath + mDeviceName+"-"+mFactorName+"_操作记录_"+ DateUtil.currentTimeMillisString() +".pdf");

                            // If the file cannot be created, FileNotFoundException jumps to the
                            // catch branch, which shows the failure dialog.
                            pdfDoc = new PdfDocument(new PdfWriter(myFile.getAbsolutePath()));
                            filepath = myFile.getAbsolutePath();
                        }else {
                            // A picker URI has no file path, so the success message gets an empty
                            // path on this branch.
                            filepath = "";
                            pdfDoc = new PdfDocument(new PdfWriter(oss));
                        }

                        // B5 pages; the true argument makes the layout flush content as each
                        // element is added.
                        doc = new Document(pdfDoc, PageSize.B5, true);//纸张大小
                        PdfFont font = null;
                        try {
                            // IDENTITY_H encoding lets this font render any Unicode glyph the text
                            // contains. If loading throws IOException, the title is skipped, font
                            // stays null, and the cells below are given that null font.
                            font = PdfFontFactory.createFont("assets/fonts/simhei.ttf", PdfEncodings.IDENTITY_H, false);
                            Paragraph day = new Paragraph(mDeviceName+"-" + mFactorName);
                            day.setFont(font);
                            day.setFontColor(new DeviceRgb(38, 50 ,56));
                            day.setFontSize(16);
                            day.setTextAlignment(TextAlignment.CENTER);
                            doc.add(day);//设置一个标题
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Four columns of 20/30/20/30 percent hold label and value pairs, two
                        // pairs per row. The twelve cells below make three rows: factor name and
                        // address, start and end time, and export time and record count.
                        UnitValue [] des={UnitValue.createPercentValue(20),UnitValue.createPercentValue(30),UnitValue.createPercentValue(20),UnitValue.createPercentValue(30)};
                        Table table=new Table(des).setWidth (UnitValue.createPercentValue(100));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.factor_name))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(mFactorName)).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.factor_address))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(mFactorId)).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(beginTime)).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(endTime)).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(font));
                        // The count is of the exported selection, not of all loaded records.
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(datasSelected.size()))).setFont(font));

                        doc.add(table.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        // A blank line separates the summary table from the record table.
                        Paragraph mLine=new Paragraph("\n");
                        //设置样式(输出文件中居中)
                        mLine.setTextAlignment(TextAlignment.CENTER);
                        doc.add(mLine);


                        // Record columns of 30/20/50 percent for time, action and source, under a
                        // header row shaded RGB(221,234,238).
                        UnitValue [] recordDes={UnitValue.createPercentValue(30),UnitValue.createPercentValue(20),UnitValue.createPercentValue(50)};
                        Table recordTable=new Table(recordDes).setWidth (UnitValue.createPercentValue(100));
                        recordTable.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234 ,238)));
                        recordTable.addCell(new Cell().add(new Paragraph("动作")).setFont(font).setBackgroundColor(new DeviceRgb(221, 234 ,238)));
                        recordTable.addCell(new Cell().add(new Paragraph("动作来源")).setFont(font).setBackgroundColor(new DeviceRgb(221, 234 ,238)));
                        for (IrrigationOperationHisDataBean record : datasSelected){
                            recordTable.addCell(new Cell().add(new Paragraph(record.getCreateTime()))).setFont(font);
                            // An empty value prints as blank, "-1" as no operation and "1" as
                            // open. Any other value, such as "0" or "2", prints as closed, unlike
                            // the tally in irrigateHisDataSuccess, which counts only "0" as
                            // closed.
                            recordTable.addCell(new Cell().add(new Paragraph(TextUtils.isEmpty(record.getOperationContent()) ? "" : "-1".equals(record.getOperationContent()) ? "无操作" : "1".equals(record.getOperationContent()) ? "开" : "关")).setFont(font));
                            recordTable.addCell(new Cell().add(new Paragraph(TextUtils.isEmpty(record.getOperationSource()) ? "" : record.getOperationSource())).setFont(font));
                        }

                        doc.add(recordTable.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        // Closing the layout document finishes writing the PDF content to the file
                        // or stream.
                        doc.close();

                        // The success dialog includes filepath, which is empty when the picker
                        // path was used.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.successDialog(IrrigateDeviceControlHistoryActivity.this,getString(R.string.save_pdf_in_phone,filepath));
                            }
                        });
                    } catch (FileNotFoundException | PdfException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.errorDialog(IrrigateDeviceControlHistoryActivity.this,"保存失败");
                            }
                        });
                    }finally {
                        // Closes the document and the picker stream whether or not the export
                        // succeeded. On the file path oss is null and only the document is closed.
                        Utils.closePdf(pdfDoc);
                        try {
                            if (oss!=null){
                                oss.close();
                            }
                        } catch (IOException e) {
                            e.fillInStackTrace();
                        }
                    }
                }
            }
        });
        t.start();
    }


    /**
     * Starts this screen with the extras initView reads. factorAddr is stored under "factorId",
     * sent as the query's factor id and printed in the PDF beside the factor address label.
     */
    public static void goActivity(Activity mContext, String addr, String factorAddr, String deviceName, String factorName){
        Intent intent=new Intent(mContext, IrrigateDeviceControlHistoryActivity.class);
        intent.putExtra("deviceAddress",addr);
        intent.putExtra("factorId",factorAddr);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("factorName",factorName);
        mContext.startActivity(intent);
    }
}
