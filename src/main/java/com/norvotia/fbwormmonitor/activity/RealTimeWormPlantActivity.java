/*
 * Shows a device's worm-trap image reports for a chosen time range in a two-column grid, and lets
 * the user delete selected reports on the server or export them into a PDF. Preset range buttons
 * and the custom time dialog set beginTime and endTime and ask the presenter for data. The
 * presenter answers through the four view callbacks, which refill the list shared with the
 * adapter. Deletion joins the selected record ids into idsBuffer and reloads after success. Export
 * asks for a file name, then either opens the system save picker (API 29 and up) or checks storage
 * permission and writes to a folder on external storage, building the PDF from the selected
 * reports on a background thread.
 */
package com.norvotia.fbwormmonitor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.RealTimeWormPlantAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.bean.WormNameCountBean;
import com.norvotia.fbwormmonitor.bean.WormPlantReportBean;
import com.norvotia.fbwormmonitor.contract.RealTimeWormPlantContract;
import com.norvotia.fbwormmonitor.presenter.RealTimeWormPlantPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view side of RealTimeWormPlantContract; the presenter from loadPresenter is
 * reached through mPresenter, and its results come back through the callbacks at the end of the
 * class.
 */
public class RealTimeWormPlantActivity extends BaseActivity<RealTimeWormPlantPresenter> implements RealTimeWormPlantContract.RealTimeWormPlantView {

    private ImageView backBtn;
    private RadioButton radioButton_OneDay, radiobutton_select_data;
    private RadioGroup radioGroup;
    /**
     * Current time in milliseconds, taken each time a preset range is checked; it is both the end
     * of the query and the base for computing its start.
     */
    private long time;
    private ImageView emptyView;
    private TextView emptyText;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RealTimeWormPlantAdapter mAdapter;
    /**
     * Query range strings sent to the presenter, plus the device address and name read from the
     * launching intent; pull-to-refresh and post-delete reload reuse the last beginTime and
     * endTime.
     */
    private String beginTime, endTime, mDeviceAddr, mDeviceName;
    /**
     * One spinner shared by loading, deleting and PDF export; the presenter callbacks and the
     * export thread dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Comma-separated ids of the selected records, rebuilt on each delete click and read later
     * when the delete is confirmed.
     */
    private StringBuffer idsBuffer = new StringBuffer();
    private SelectHhmmDialog hhmmDialog;
    private TextView img_selected, img_selected_down, img_selected_del;
    /**
     * Comes from the custom time dialog and is reset to 0 whenever a preset range is checked.
     */
    private int interval = 0;
    /**
     * Seconds value from TimeUtil.getDateSeconds for the start of the last chosen range.
     */
    private long second = 0;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
     * the adapter keeps seeing the same object.
     */
    private List<RealTimeWormReportBean> realTimeWormReportBeanList = new ArrayList<>();
    /**
     * Rebuilt on each item click as the list handed to the details screen.
     */
    List<WormPlantReportBean> wormPlantReportBeans = new ArrayList<>();
    /**
     * Request code matched in onRequestPermissionsResult on the pre-API-29 export path.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write storage permissions are requested together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    Bitmap bitmap;
    /**
     * Stream into the document chosen in the save picker; it is held in a field so onDestroy can
     * close it.
     */
    OutputStream outputStream = null;
    private Dialog mDialog;
    /**
     * Absolute path of the last locally written PDF, shown in the success dialog; empty when the
     * PDF went to a picker document.
     */
    String filepath = "";
    /**
     * Trimmed name from the name dialog, used as the file name prefix before the timestamp on both
     * save paths.
     */
    private String editFileName;

    @Override
    protected RealTimeWormPlantPresenter loadPresenter() {
        return new RealTimeWormPlantPresenter();
    }

    /**
     * Wires every user action; it reads the views and the adapter created in initView, so those
     * must exist before this runs.
     */
    @Override
    protected void initListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //选择日期类型
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset range ends now; interval is cleared because only the custom dialog
                // supplies one.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                interval = 0;//非自定义时间段时置0
                // A checked id other than these three still resets time, endTime and interval but
                // sends no request.
                switch (checkedId) {
                    //最近一天
                    case R.id.radiobutton_one_day:
                        // Starts exactly one day before now, formatted with
                        // DateUtil.datetimeFormat.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    //最近7天
                    case R.id.radiobutton_seven_day:
                        // Seven days back, e.g. a query made at noon starts at noon seven days
                        // earlier.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    //最近一月
                    case R.id.radiobutton_one_month:

                        // One calendar month back through DateAddMonth rather than a fixed count
                        // of days.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                }
            }
        });

        // Checking the default button after the listener is attached fires onCheckedChanged, which
        // sends the first request for the last day; done before the listener was set, no initial
        // load would happen.
        radioButton_OneDay.setChecked(true);

        // A click handler rather than the checked-change listener, so tapping the custom button
        // opens the time dialog again even when it is already checked.
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh repeats the last range; realTimeWormSuccess or realTimeWormFail
                // ends the refresh animation.
                mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
            }
        });

        mAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each click rebuilds the details list from the current reports by copying eleven
                // fields into WormPlantReportBean, so list indexes match the grid position passed
                // along.
                wormPlantReportBeans.clear();
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    WormPlantReportBean wormPlantReportBean = new WormPlantReportBean(
                            realTimeWormReportBeanList.get(i).getRecordId(),
                            realTimeWormReportBeanList.get(i).getDeviceAddr(),
                            realTimeWormReportBeanList.get(i).getDeviceName(),
                            realTimeWormReportBeanList.get(i).getAnalyst(),
                            realTimeWormReportBeanList.get(i).getCreateTime(),
                            realTimeWormReportBeanList.get(i).getVerifyTime(),
                            realTimeWormReportBeanList.get(i).getRemark(),
                            realTimeWormReportBeanList.get(i).getImagesUrl(),
                            realTimeWormReportBeanList.get(i).getAnalyseData(),
                            realTimeWormReportBeanList.get(i).getAnalyseCoord(),
                            realTimeWormReportBeanList.get(i).getIsAnalyse()
                    );
                    wormPlantReportBeans.add(wormPlantReportBean);
                }
                WormPlantReportDetailsActivity.goActivity(RealTimeWormPlantActivity.this, wormPlantReportBeans, position, mDeviceName);
            }
        });

        // Selection is read from each bean's isSelect by the export and delete handlers, so
        // nothing is tracked in this callback.
        mAdapter.setOnSelectListener(new RealTimeWormPlantAdapter.OnSelectListener() {
            @Override
            public void select(int position, RealTimeWormReportBean bean) {
            }
        });

        img_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering or leaving selection mode first clears every bean's selection, so
                // earlier picks never carry over; the label then reads Cancel selection while the
                // mode is on and Select otherwise.
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    realTimeWormReportBeanList.get(i).setSelected(false);
                }
                if (null != mAdapter) {
                    mAdapter.setPrintShow(!mAdapter.isPrintShow());
                    img_selected.setText(mAdapter.isPrintShow() ? "取消选择" : "选择");
                }
            }
        });

        img_selected_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number of selected reports is needed here; the export thread reads the
                // selected beans again from the list.
                idsBuffer.delete(0, idsBuffer.length());
                int selectedNum = 0;
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    if (realTimeWormReportBeanList.get(i).isSelect()) {
                        selectedNum++;
                    }
                }

                // With nothing selected, a toast asks the user to choose content to download.
                if (selectedNum > 0) {
                    showEditNameDialog();
                } else {
                    toast("请选择要下载的内容");
                }
            }
        });

        img_selected_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idsBuffer.delete(0, idsBuffer.length());
                int selectedNum = 0;
                // For selected records 12 and 15 the buffer becomes 12,15, with a trailing comma.
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    if (realTimeWormReportBeanList.get(i).isSelect()) {
                        selectedNum++;
                        idsBuffer.append(realTimeWormReportBeanList.get(i).getRecordId()).append(",");
                    }
                }

                if (selectedNum > 0) {
                    // Drops the trailing comma, giving 12,15; this runs only after at least one id
                    // was appended, so the buffer is never empty here.
                    idsBuffer.deleteCharAt(idsBuffer.length() - 1);
                    new SweetAlertDialog(RealTimeWormPlantActivity.this, 3)
                            .setTitleText(getString(R.string.delete))
                            .showCancelButton(true)
                            .setContentText(getString(R.string.hint_delete))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Sends all joined ids in one delete request; delSuccess or
                                    // delFail dismisses the spinner.
                                    mPresenter.delWormReport(idsBuffer.toString());
                                    progressDialog.show();
                                    sweetAlertDialog.dismiss();//这个sweetAlertDialog就是当前弹出框
                                }
                            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                } else {
                    toast("请选择要删除的内容");
                }
            }
        });

    }

    /**
     * Closes a picker stream still held when the screen is destroyed; a close error is only
     * recorded in the exception.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * On the pre-API-29 path export waits for this callback. It checks both storage permissions
     * again instead of reading grantResults, exports to the local folder only when both are
     * granted, and otherwise does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                downLoadPdf(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the save picker started in verifyStoragePermissions; a cancelled
        // picker returns no data and is ignored.
        if (requestCode == 11 && data != null) {
            Uri uri;
            if (data != null && (uri = data.getData()) != null) {
                alterDocument(uri);
            }
        }
    }

    /**
     * Opens the chosen document for writing through the content resolver and starts the export
     * into it; if opening fails, a failed-to-modify toast is shown and no PDF is built.
     */
    private void alterDocument(Uri uri) {
        try {
            if (uri != null) {
                outputStream = this.getContentResolver().openOutputStream(uri);
                downLoadPdf(outputStream);
            }
        } catch (IOException e) {
            ToastUtil.setToast("修改文件失败！");
        }
    }

    /**
     * Branches by API level: 29 and up lets the user pick a save location in the system document
     * picker, whose result arrives in onActivityResult; older versions export at once if
     * WRITE_EXTERNAL_STORAGE is held, or ask for both permissions first.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Forgets any earlier picker stream before a new export starts.
        outputStream = null;
        if (Build.VERSION.SDK_INT >= 29) {
            // Suggested starting folder for the picker, built from the external storage path plus
            // Documents.
            Uri pickerInitialUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested document name: the entered name, an underscore, the current time string,
            // then .pdf.
            intent.putExtra(Intent.EXTRA_TITLE, editFileName + "_" + DateUtil.currentTimeMillisString() + ".pdf");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
            activity.startActivityForResult(intent, 11);
        } else {
            try {
                int permission = ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult.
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
     * Asks for the PDF name; the guard stops a second dialog from opening while one is showing.
     * Because the dialog is not cancelable, only its two buttons close it.
     */
    public void showEditNameDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new Dialog(this);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_pdfname, null);
        EditText edit_name = (EditText) view.findViewById(R.id.edit_pdffile_name);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name leaves the dialog open and starts nothing.
                editFileName = edit_name.getText().toString().trim();
                if (!TextUtils.isEmpty(edit_name.getText().toString().trim())) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    verifyStoragePermissions(RealTimeWormPlantActivity.this);
                }
            }
        });

        mDialog.setContentView(view);

        android.view.WindowManager.LayoutParams localLayoutParams = new android.view.WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.myDialogAnim);

        localLayoutParams.copyFrom(window.getAttributes());
        // The dialog spans the full window width and is as tall as its content; these attributes
        // are applied after show.
        localLayoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        mDialog.show();
        window.setAttributes(localLayoutParams);
        mDialog.setCancelable(false);
    }

    /**
     * Shows the spinner on the calling thread, then builds the PDF on a new thread. The parameter
     * shadows the field of the same name, so the thread writes to the stream passed in. A null
     * stream means a local file in a folder named after the app plus PDF on external storage; a
     * non-null stream comes from the save picker and is closed in the finally block.
     */
    private void downLoadPdf(OutputStream outputStream) {

        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Skips all work if the screen was destroyed before the thread started.
                if (isDestroyed()) {
                    return;
                }
                String FILE = null;
                PdfDocument pdfDoc = null;
                try {
                    if (outputStream == null) {
                        // For the name trap the file becomes trap_, the current time string and
                        // .pdf inside the app folder; mkdir creates only that last folder level.
                        FILE = editFileName + "_" + DateUtil.currentTimeMillisString();
                        File insfolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/");
                        if (!insfolder.exists()) {
                            insfolder.mkdir();
                        }

                        File myFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/" + FILE + ".pdf");
                        // A file that cannot be opened throws from the PdfWriter constructor,
                        // which falls through to the outer FileNotFoundException catch, not the
                        // inner IOException one.
                        pdfDoc = new PdfDocument(new PdfWriter(myFile.getAbsolutePath()));
                        filepath = myFile.getAbsolutePath();
                    } else {
                        filepath = "";
                        // Picker case: filepath is cleared, so the success message carries no
                        // local path.
                        pdfDoc = new PdfDocument(new PdfWriter(outputStream));
                    }


                    // B5 pages; the third argument asks iText to flush content as soon as it is
                    // added.
                    Document doc = new Document(pdfDoc, PageSize.B5, true);
                    try {

                        // Loads the bundled font with Identity-H encoding so the Chinese labels
                        // can be drawn; an IOException here goes to the inner catch, which deletes
                        // a partial local file.
                        PdfFont FONT = PdfFontFactory.createFont("assets/fonts/simhei.ttf",
                                "Identity-H", false);
                        Paragraph p = new Paragraph("设备名称：" + mDeviceName);
                        p.setFont(FONT);
                        p.setFontColor(new DeviceRgb(38, 50, 56));
                        p.setFontSize(16);
                        p.setTextAlignment(TextAlignment.CENTER);
                        doc.add(p);

                        // Only selected reports are written, in list order; each gets a spacer,
                        // its image, the pest counts, then four labelled lines.
                        for (int j = 0; j < realTimeWormReportBeanList.size(); j++) {
                            if (realTimeWormReportBeanList.get(j).isSelect()) {
                                // analyseData holds a JSON array of name and count objects; it is
                                // parsed before checking whether the record was analysed.
                                List<WormNameCountBean> wormNameCountBeans = new Gson().fromJson(realTimeWormReportBeanList.get(j).getAnalyseData(), new TypeToken<List<WormNameCountBean>>() {
                                }.getType());

                                doc.add(new Paragraph("\n\n"));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();//初始化一个流对象
                                bitmap = realTimeWormReportBeanList.get(j).getBitmap();
                                // Encodes the bitmap as JPEG at quality 100 into memory; iText
                                // reads those bytes, and the image is scaled to the full text
                                // width.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);//把bitmap100%高质量压缩 到 output对象里

                                byte[] result = stream.toByteArray();
                                ImageData imageData = ImageDataFactory.create(result);
                                Image iamge = new Image(imageData);
                                iamge.setWidth(UnitValue.createPercentValue(100));
                                Paragraph paragraph = new Paragraph().add(iamge);
                                doc.add(paragraph);

                                // isAnalyse equal to 2 selects the analysed branch; any other
                                // value prints a not-yet-analysed line instead of counts.
                                if (realTimeWormReportBeanList.get(j).getIsAnalyse() == 2) {
                                    for (int i = 0; i < wormNameCountBeans.size(); i++) {
                                        // One line per pest, e.g. name X with num 3 gives X： 3个；.
                                        Paragraph wormNames = new Paragraph(wormNameCountBeans.get(i).getName() + "： " + wormNameCountBeans.get(i).getNum() + "个；\n");
                                        wormNames.setFont(FONT);
                                        wormNames.setFontColor(new DeviceRgb(38, 50, 56));
                                        wormNames.setFontSize(16);
                                        wormNames.setTextAlignment(TextAlignment.LEFT);
                                        doc.add(wormNames);
                                    }

                                    // An analysed record with an empty list prints a no-pests
                                    // line.
                                    if (wormNameCountBeans.size() == 0) {
                                        Paragraph wormNames = new Paragraph("无害虫" + "\n");
                                        wormNames.setFont(FONT);
                                        wormNames.setFontColor(new DeviceRgb(38, 50, 56));
                                        wormNames.setFontSize(16);
                                        wormNames.setTextAlignment(TextAlignment.LEFT);
                                        doc.add(wormNames);
                                    }

                                } else {
                                    Paragraph wormNames = new Paragraph("尚未分析" + "\n");
                                    wormNames.setFont(FONT);
                                    wormNames.setFontColor(new DeviceRgb(38, 50, 56));
                                    wormNames.setFontSize(16);
                                    wormNames.setTextAlignment(TextAlignment.LEFT);
                                    doc.add(wormNames);
                                }

                                // Sampling time, analysis time, analyst and remark follow as
                                // left-aligned lines in the same font, size and color.
                                Paragraph createTime = new Paragraph("采样时间：" + realTimeWormReportBeanList.get(j).getCreateTime() + "\n");
                                createTime.setFont(FONT);
                                createTime.setFontColor(new DeviceRgb(38, 50, 56));
                                createTime.setFontSize(16);
                                createTime.setTextAlignment(TextAlignment.LEFT);
                                doc.add(createTime);
                                Paragraph verifyTime = new Paragraph("分析时间：" + realTimeWormReportBeanList.get(j).getVerifyTime() + "\n");
                                verifyTime.setFont(FONT);
                                verifyTime.setFontColor(new DeviceRgb(38, 50, 56));
                                verifyTime.setFontSize(16);
                                verifyTime.setTextAlignment(TextAlignment.LEFT);
                                doc.add(verifyTime);

                                Paragraph analyst = new Paragraph("分析员：" + realTimeWormReportBeanList.get(j).getAnalyst() + "\n");
                                analyst.setFont(FONT);
                                analyst.setFontColor(new DeviceRgb(38, 50, 56));
                                analyst.setFontSize(16);
                                analyst.setTextAlignment(TextAlignment.LEFT);
                                doc.add(analyst);
                                Paragraph remark = new Paragraph("备注：" + realTimeWormReportBeanList.get(j).getRemark() + "\n");
                                remark.setFont(FONT);
                                remark.setFontColor(new DeviceRgb(38, 50, 56));
                                remark.setFontSize(16);
                                remark.setTextAlignment(TextAlignment.LEFT);
                                doc.add(remark);

                            }
                        }

                        // Closing the document finishes the PDF and closes its writer.
                        doc.close();

                        // Posted to the UI thread because dialogs cannot be touched from the
                        // export thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.successDialog(RealTimeWormPlantActivity.this, getString(R.string.save_pdf_in_phone, filepath));
                            }
                        });

                    } catch (IOException i) {
                        // After a font or write failure the writer is closed; a local partial file
                        // is deleted, while a picker document is left as it is.
                        i.printStackTrace();
                        try {
                            pdfDoc.getWriter().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (outputStream == null) {
                            new File(filepath).delete();
                        }
                        // No error dialog once the screen is gone.
                        if (isDestroyed()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.errorDialog(RealTimeWormPlantActivity.this, "保存失败");
                            }
                        });
                    }
                } catch (FileNotFoundException | PdfException e) {
                    // Failures from opening the writer or from iText itself end here with the same
                    // save-failed dialog.
                    e.printStackTrace();
                    if (isDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Utils.errorDialog(RealTimeWormPlantActivity.this, "保存失败");
                        }
                    });
                    return;
                } finally {
                    // Closes the stream passed in on every outcome, including the early return
                    // from the outer catch.
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.fillInStackTrace();
                        }
                    }
                }

            }
        }).start();
    }


    /**
     * Opens the custom range dialog preset with the start and end strings from
     * TimeUtil.getStartOrEndTime(0) and (1); data is requested only when the dialog reports a
     * valid choice.
     */
    private void chooseTime() {
        //自定义时间在对话框的字符串格式
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));

        hhmmDialog.setListener(new DialogListener() {//回调：按所选时间段请求数据
            @Override
            public void onDialogExecute(Object... object) {
                // The selected item is one string split on ~ into begin, end, interval and a time
                // used for second.
                String ss = hhmmDialog.getSelectedItem();
                String[] split = ss.split("~");
                String begin = split[0];
                String end = split[1];
                // Only a start strictly before the end is accepted; equal or reversed times reopen
                // the dialog, show an error and keep the old range.
                if (DateUtil.StringDateTime(begin).getTime() < DateUtil.StringDateTime(end).getTime()) {
                    beginTime = begin;
                    endTime = end;
                    interval = Integer.parseInt(split[2]);
                    second = TimeUtil.getDateSeconds(split[3]);
                    mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(RealTimeWormPlantActivity.this, getString(R.string.select_time_error));
                }

            }
        });
        hhmmDialog.show();
    }

    /**
     * The extra keys must match the ones initView reads.
     */
    public static void goActivity(Activity context, String deviceAddr, String deviceName) {
        Intent intent = new Intent(context, RealTimeWormPlantActivity.class);
        intent.putExtra("deviceAddress", deviceAddr);
        intent.putExtra("deviceName", deviceName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_realtime_wormplant;
    }

    @Override
    protected void initData() {

    }

    /**
     * Reads the device extras, builds the spinner and the time dialog, and binds the grid adapter
     * to realTimeWormReportBeanList, the same list object that later callbacks refill in place.
     */
    @Override
    protected void initView() {
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
        }
        // Back and outside touches do not cancel it, so it stays until a callback or the export
        // thread dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));

        //自定义时间
        hhmmDialog = new SelectHhmmDialog(this);

        //返回图标button
        backBtn = (ImageView) findViewById(R.id.img_back);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);

        emptyView = (ImageView) findViewById(R.id.img_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new RealTimeWormPlantAdapter(RealTimeWormPlantActivity.this, realTimeWormReportBeanList);
        mAdapter.setHasStableIds(true);
        // Two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(RealTimeWormPlantActivity.this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        img_selected = findViewById(R.id.img_selected);
        img_selected_down = findViewById(R.id.img_selected_down);
        img_selected_del = findViewById(R.id.img_selected_del);
    }

    @Override
    protected void otherViewClick(View v) {

    }


    /**
     * Replaces the list contents in place, shows the empty placeholder only for an empty result,
     * then ends the refresh and the spinner.
     */
    @Override
    public void realTimeWormSuccess(List<RealTimeWormReportBean> reportBeanList) {
        realTimeWormReportBeanList.clear();
        realTimeWormReportBeanList.addAll(reportBeanList);
        if (reportBeanList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
        progressDialog.dismiss();
    }

    /**
     * Keeps the old list on failure and only reports the message.
     */
    @Override
    public void realTimeWormFail(String message) {
        toast(message);
        mRefreshLayout.finishRefresh();
        progressDialog.dismiss();
    }

    /**
     * autoRefresh fires the refresh listener, which reloads the same range, so the deleted records
     * drop out of the grid.
     */
    @Override
    public void delSuccess(Boolean aBoolean) {
        progressDialog.dismiss();
        toast(getString(R.string.deleteSuccess));
        mRefreshLayout.autoRefresh();
    }

    /**
     * The list and the selection stay as they were, so the user can try the delete again.
     */
    @Override
    public void delFail(String message) {
        progressDialog.dismiss();
        toast(message);
    }


}
