/*
 * Shows the spore-trap image reports of one device in a two-column grid, for a time range picked
 * from preset buttons or a custom picker, and lets the user open, select, delete or export them. A
 * range change stores beginTime and endTime, asks the presenter for reports and shows a spinner;
 * the presenter answers through realTimeWormSuccess or realTimeWormFail, which refill
 * realTimeWormReportBeanList and redraw the adapter that shares that list. Export asks for a file
 * name, then on Android Q and later lets the user pick a document whose OutputStream receives the
 * PDF, while older versions check storage permission and write a file under external storage. The
 * PDF is built on a worker thread from the selected rows, and results come back to the UI through
 * runOnUiThread.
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
import com.itextpdf.io.font.PdfEncodings;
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
import com.norvotia.fbwormmonitor.presenter.RealTimeSporePlantPresenter;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RealTimeSporePlantActivity extends BaseActivity<RealTimeSporePlantPresenter> implements RealTimeWormPlantContract.RealTimeWormPlantView {
    private ImageView backBtn;
    private TextView tv_title_name;

    private RadioGroup radioGroup;
    private TextView emptyText;
    private ImageView emptyView;
    private RadioButton radioButton_OneDay, radiobutton_select_data;
    /**
     * Non-cancelable spinner shown while a query, delete or PDF export runs; each success or
     * failure path dismisses it.
     */
    private ProgressDialog progressDialog;

    //刷新控件
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RealTimeWormPlantAdapter mAdapter;
    /**
     * Comma-joined record ids of the selected rows, rebuilt from empty on each delete press and
     * read later by the confirm callback.
     */
    private StringBuffer idsBuffer = new StringBuffer();


    /**
     * Set with second on each range change: interval is 0 for the preset buttons or parsed from
     * the custom picker, and second comes from TimeUtil.getDateSeconds.
     */
    private int interval = 0;
    private long second = 0;
    private String beginTime;
    private String endTime;
    /**
     * Read from the launching Intent in initView; the address is sent with every report query and
     * the name goes into the detail screen and the PDF header.
     */
    private String mDeviceAddr;//设备地址
    private String mDeviceName;//设备名称

    /**
     * Backing list shared with mAdapter, so it is mutated in place (clear and add) rather than
     * replaced, and then notifyDataSetChanged is called.
     */
    private List<RealTimeWormReportBean> realTimeWormReportBeanList = new ArrayList<>();


    /**
     * The current time captured when a preset range is chosen; both the end time and the computed
     * start time come from it.
     */
    private long time;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds the bitmap of the row currently being written to the PDF; it is assigned on the export
     * thread.
     */
    Bitmap bitmap;

    private SelectHhmmDialog hhmmDialog;
    /**
     * Trimmed name from the name dialog; it prefixes both the suggested document title and the
     * file name on older Android versions.
     */
    private String editFileName;
    private TextView img_selected, img_selected_down, img_selected_del;
    private Dialog mDialog;

    @Override
    protected RealTimeSporePlantPresenter loadPresenter() {
        return new RealTimeSporePlantPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_realtime_wormplant;
    }

    @Override
    protected void initView() {
        // The device extras use the same keys that goActivity writes.
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        hhmmDialog = new SelectHhmmDialog(this);

        backBtn = findViewById(R.id.img_back);
        tv_title_name = view.findViewById(R.id.tv_title_name);
        tv_title_name.setText(getString(R.string.realtime_plant_spore));
        radioGroup = findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = findViewById(R.id.radiobutton_select_data);
        emptyView = findViewById(R.id.img_empty);
        emptyText = findViewById(R.id.tv_empty);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new RealTimeWormPlantAdapter(RealTimeSporePlantActivity.this, realTimeWormReportBeanList);
        mAdapter.setHasStableIds(true);
        // Two columns per row in the report grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        img_selected = findViewById(R.id.img_selected);
        img_selected_down = findViewById(R.id.img_selected_down);
        img_selected_del = findViewById(R.id.img_selected_del);
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Every preset choice resets the end to now and interval to 0 before computing the
                // start of the range.
                time = DateUtil.currentTimeMillisLong();
                String currentDateTime = DateUtil.formatDatetime(time);
                endTime = currentDateTime;
                interval = 0;
                switch (i) {
                    case R.id.radiobutton_one_day:
                        // One day back from now, e.g. now = 10:00 today gives beginTime = 10:00
                        // yesterday; the other cases subtract seven days or one month the same
                        // way.
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                        progressDialog.show();
                        break;
                }
            }
        });
        // Checked after the listener is attached, so if this changes the checked button the
        // listener runs and starts the one-day query on open.
        radioButton_OneDay.setChecked(true);
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reuses the last range rather than recomputing it from the
                // current time.
                mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
            }
        });
        mAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rebuilds the detail list from scratch on every tap, so it mirrors the current
                // grid in the same order and the tapped position indexes the same report.
                wormPlantReportBeans.clear();
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    // Each report is copied with mDeviceName added, since the grid rows carry only
                    // the device address.
                    WormPlantReportBean wormPlantReportBean = new WormPlantReportBean(realTimeWormReportBeanList.get(i).getRecordId(), realTimeWormReportBeanList.get(i).getDeviceAddr(),
                            mDeviceName, realTimeWormReportBeanList.get(i).getAnalyst(), realTimeWormReportBeanList.get(i).getCreateTime(),
                            realTimeWormReportBeanList.get(i).getVerifyTime(), realTimeWormReportBeanList.get(i).getRemark(), realTimeWormReportBeanList.get(i).getImagesUrl(),
                            realTimeWormReportBeanList.get(i).getAnalyseData(), realTimeWormReportBeanList.get(i).getAnalyseCoord(), realTimeWormReportBeanList.get(i).getIsAnalyse());
                    wormPlantReportBeans.add(wormPlantReportBean);
                }
                SporePlantReportDetailsActivity.goActivity(RealTimeSporePlantActivity.this, wormPlantReportBeans, position, mDeviceName);
            }
        });
        mAdapter.setOnSelectListener(new RealTimeWormPlantAdapter.OnSelectListener() {
            @Override
            public void select(int position, RealTimeWormReportBean model) {
            }
        });
        img_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection flag first, so entering or leaving selection mode starts
                // with nothing selected.
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    realTimeWormReportBeanList.get(i).setSelected(false);
                }
                if (mAdapter != null) {
                    // Toggles the adapter's selection mode; the button label then switches between
                    // the cancel-selection text and the select text.
                    mAdapter.setPrintShow(!mAdapter.isPrintShow());
                    img_selected.setText(mAdapter.isPrintShow() ? "取消选择" : "选择");
                }
            }
        });
        img_selected_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idsBuffer.delete(0, idsBuffer.length());
                int size = 0;
                // Only counts the selected rows; the name dialog opens only if at least one is
                // selected, otherwise a toast asks for a selection.
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    if (realTimeWormReportBeanList.get(i).isSelect()) {
                        size++;
                    }
                }
                if (size > 0) {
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
                int size = 0;
                for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                    if (realTimeWormReportBeanList.get(i).isSelect()) {
                        size++;
                        // Appends every selected record id followed by a comma, e.g. ids 5 and 9
                        // give "5,9,".
                        idsBuffer.append(realTimeWormReportBeanList.get(i).getRecordId()).append(",");
                    }
                }
                if (size > 0) {
                    // Drops the trailing comma, so "5,9," becomes "5,9"; this runs only when size
                    // > 0, so the buffer is never empty here.
                    idsBuffer.deleteCharAt(idsBuffer.length() - 1);
                    new SweetAlertDialog(RealTimeSporePlantActivity.this, 3)
                            .setTitleText(getString(R.string.delete))
                            .showCancelButton(true)
                            .setContentText(getString(R.string.hint_delete))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sAlertDialog) {
                                    // The joined ids go to the presenter in one call; the answer
                                    // arrives in delSuccess or delFail.
                                    mPresenter.delWormReport(idsBuffer.toString());
                                    progressDialog.show();
                                    sAlertDialog.dismiss();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sAlertDialog) {
                                    sAlertDialog.dismiss();
                                }
                            }).show();
                } else {
                    toast("请选择要删除的内容");
                }
            }
        });
    }

    /**
     * Stream returned by the document picker on Android Q and later; kept in a field so onDestroy
     * can close it if the activity ends first.
     */
    private OutputStream outputStream = null;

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
     * 检查是否获取到权限
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Results for other request codes are ignored.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
            // PERMISSION_GRANTED only when both permissions are granted; then the PDF is written
            // to a file path by passing a null stream.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
                downLoadPdf(null);
            }
        }

    }

    /**
     * 回调到此方法，获取OutputStream
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 11 is the one verifyStoragePermissions uses for ACTION_CREATE_DOCUMENT; a
        // null result means the picker was dismissed, and nothing is written.
        if (requestCode == 11 && resultData != null) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
            }
            alterDocument(uri);
        }
    }

    private void alterDocument(Uri uri) {
        if (uri != null)
            try {
                // Opens the picked document for writing, and downLoadPdf then writes the PDF into
                // that stream instead of a file path.
                outputStream = getContentResolver().openOutputStream(uri);
                downLoadPdf(outputStream);
            } catch (IOException e) {
                // Shown when the stream cannot be opened; no export is started.
                ToastUtil.setToast("修改文件失败！");
            }
    }


    /**
     * Absolute path of the last PDF written to a file. It stays empty when the PDF went to a
     * picked stream, which tells the failure path not to delete anything.
     */
    String filepath = "";

    /**
     * 打开文件选择器，选择存放目录；低版本下检查写权限
     */
    public void verifyStoragePermissions(Activity activity) {
        // Clears any earlier picker stream, so a following file-path export does not reuse it.
        outputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Suggested starting location for the picker; the user can still save elsewhere.
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested title is the entered name, an underscore, a timestamp string and ".pdf".
            intent.putExtra(Intent.EXTRA_TITLE, editFileName + "_" + DateUtil.currentTimeMillisString() + ".pdf");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            activity.startActivityForResult(intent, 11);
        } else {
            try {
                //检测是否有写的权限
                int permission = ActivityCompat.checkSelfPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                // Below Android Q, writing needs the storage permission; if it is missing, the
                // export continues in onRequestPermissionsResult once the user answers.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    downLoadPdf(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showEditNameDialog() {
        // Prevents stacking a second name dialog while one is already visible.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_pdfname, null);
        EditText edit_name = view.findViewById(R.id.edit_pdffile_name);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        Button btn_sure = view.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank name leaves the dialog open and does nothing, so export never
                // starts without a name.
                editFileName = edit_name.getText().toString().trim();
                if (!TextUtils.isEmpty(edit_name.getText().toString().trim())) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // The dialog is dismissed before the export path starts, which may open the
                    // system picker or a permission prompt.
                    verifyStoragePermissions(RealTimeSporePlantActivity.this);
                }
            }
        });
        mDialog.setContentView(view);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.myDialogAnim); // 添加动画
        // Starts from the window's current attributes so only width and height change, making the
        // dialog full width and as tall as its content.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        // The attributes are applied after show so the full-width size takes effect on the
        // displayed window.
        window.setAttributes(params);
        mDialog.setCancelable(false);
    }

    /**
     * Detail list handed to SporePlantReportDetailsActivity; it is rebuilt on each grid tap.
     */
    List<WormPlantReportBean> wormPlantReportBeans = new ArrayList<>();

    /**
     * The stream parameter chooses the target: null writes a new file under external storage, and
     * non-null writes into the picked document. The parameter shadows the field of the same name.
     */
    private void downLoadPdf(OutputStream outputStream) {
        // Shown on the UI thread before the worker starts; each branch on the worker dismisses it
        // through runOnUiThread.
        progressDialog.show();
        // 下载文件
        Thread downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the export if the activity was destroyed before the thread ran.
                if (isDestroyed()) {
                    return;
                }
                try {
                    PdfDocument writer;
                    if (outputStream == null) {
                        // File-path mode: the name is the entered name plus a timestamp, in a
                        // folder named after the app name followed by "PDF" at the root of
                        // external storage.
                        String fileName = editFileName + "_" + DateUtil.currentTimeMillisString();
                        String dir = Environment.getExternalStorageDirectory() + "/"
                                + getString(R.string.app_name) + "PDF/";
                        // 判断文件目录是否存在
                        File file = new File(dir);
                        if (!file.exists()) {
                            // mkdir creates only this last folder level; its parent is the
                            // external storage root.
                            file.mkdir();
                        }
                        File pdfFile = new File(dir + fileName + ".pdf");//创建PDF文件
                        writer = new PdfDocument(new PdfWriter(pdfFile.getAbsolutePath()));
                        // Stored so the success dialog can show where the file went and the
                        // failure path can delete a partial file.
                        filepath = pdfFile.getAbsolutePath();
                    } else {
                        filepath = "";
                        writer = new PdfDocument(new PdfWriter(outputStream));
                    }
                    // B5 pages with immediate flush enabled.
                    Document document = new Document(writer, PageSize.B5, true);
                    try {
                        // Loads a TrueType font from the assets path with IDENTITY_H encoding so
                        // the Chinese labels can be drawn; if it fails with an IOException, the
                        // inner catch below runs.
                        PdfFont font = PdfFontFactory.createFont("assets/fonts/simhei.ttf", PdfEncodings.IDENTITY_H, false);
                        Paragraph paragraph = new Paragraph("设备名称：" + mDeviceName);
                        paragraph.setFont(font);
                        paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                        paragraph.setFontSize(16);
                        paragraph.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph);
                        // Only rows flagged as selected are exported, in list order, each preceded
                        // by blank lines.
                        for (int i = 0; i < realTimeWormReportBeanList.size(); i++) {
                            if (realTimeWormReportBeanList.get(i).isSelect()) {
                                Type listType = new TypeToken<List<WormNameCountBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                List<WormNameCountBean> wormNameCountBeans = gson.fromJson(realTimeWormReportBeanList.get(i).getAnalyseData(), listType);
                                document.add(new Paragraph("\n\n"));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap = realTimeWormReportBeanList.get(i).getBitmap();
                                // Each report image is re-encoded as JPEG at quality 100 into
                                // memory, and the image is scaled to the full content width.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                ImageData data = ImageDataFactory.create(bytes);
                                Image image = new Image(data);
                                image.setWidth(UnitValue.createPercentValue(100));
                                document.add(new Paragraph().add(image));
                                // isAnalyse is set to 2 or 0 in realTimeWormSuccess, so a "not
                                // analysed" line is added to every report without a verify time
                                // containing ':'.
                                if (realTimeWormReportBeanList.get(i).getIsAnalyse() != 2) {
                                    Paragraph paragraphAna = new Paragraph("尚未分析\n");
                                    paragraphAna.setFont(font);
                                    paragraphAna.setFontColor(new DeviceRgb(38, 50, 56));
                                    paragraphAna.setFontSize(16);
                                    paragraphAna.setTextAlignment(TextAlignment.LEFT);
                                    document.add(paragraphAna);
                                }
                                Paragraph paragraph3 = new Paragraph("采样时间：" + realTimeWormReportBeanList.get(i).getCreateTime() + "\n");
                                paragraph3.setFont(font);
                                paragraph3.setFontColor(new DeviceRgb(38, 50, 56));
                                paragraph3.setFontSize(16);
                                paragraph3.setTextAlignment(TextAlignment.LEFT);
                                document.add(paragraph3);
                                // Empty or null verify time, analyst and remark are printed as
                                // empty text after their labels.
                                Paragraph paragraph4 = new Paragraph("分析时间：" + (TextUtils.isEmpty(realTimeWormReportBeanList.get(i).getVerifyTime()) ? "" : realTimeWormReportBeanList.get(i).getVerifyTime()) + "\n");
                                paragraph4.setFont(font);
                                paragraph4.setFontColor(new DeviceRgb(38, 50, 56));
                                paragraph4.setFontSize(16);
                                paragraph4.setTextAlignment(TextAlignment.LEFT);
                                document.add(paragraph4);
                                Paragraph paragraph5 = new Paragraph("分析员：" + (TextUtils.isEmpty(realTimeWormReportBeanList.get(i).getAnalyst()) ? "" : realTimeWormReportBeanList.get(i).getAnalyst()) + "\n");
                                paragraph5.setFont(font);
                                paragraph5.setFontColor(new DeviceRgb(38, 50, 56));
                                paragraph5.setFontSize(16);
                                paragraph5.setTextAlignment(TextAlignment.LEFT);
                                document.add(paragraph5);
                                Paragraph paragraph6 = new Paragraph("备注：" + (TextUtils.isEmpty(realTimeWormReportBeanList.get(i).getRemark()) ? "" : realTimeWormReportBeanList.get(i).getRemark()) + "\n");
                                paragraph6.setFont(font);
                                paragraph6.setFontColor(new DeviceRgb(38, 50, 56));
                                paragraph6.setFontSize(16);
                                paragraph6.setTextAlignment(TextAlignment.LEFT);
                                document.add(paragraph6);
                            }
                        }
                        // Closing the document finishes and flushes the PDF, and the success
                        // dialog is shown only after that.
                        document.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.successDialog(RealTimeSporePlantActivity.this, getString(R.string.save_pdf_in_phone, filepath));
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Close errors are caught separately so the cleanup below still runs.
                        try {
                            document.close();
                        } catch (PdfException closeError) {
                            closeError.printStackTrace();
                        }
                        // Deletes a partial file only in file-path mode; in stream mode filepath
                        // is empty and the picked document is left as is.
                        if (!TextUtils.isEmpty(filepath)) {
                            new File(filepath).delete();
                        }
                        // 写入PDF内容失败
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Utils.errorDialog(RealTimeSporePlantActivity.this, "保存失败");
                                }
                            });
                        }
                    }
                } catch (FileNotFoundException | PdfException e) {
                    e.printStackTrace();
                    // 保存到文件目录失败
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.errorDialog(RealTimeSporePlantActivity.this, "保存失败");
                            }
                        });
                    }
                } finally {
                    // Closes the stream passed in, so a picked document is closed whether writing
                    // succeeded or failed.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.fillInStackTrace();
                        }
                    }
                }
            }
        });
        downLoadThread.start();
    }

    private void chooseTime() {
        // Opens the range picker preset with the values TimeUtil returns for 0 and 1.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... args) {
                // The picker result is split on "~": parts 0 and 1 are the begin and end times,
                // part 2 is parsed as the interval, and part 3 is passed to
                // TimeUtil.getDateSeconds.
                String[] item = hhmmDialog.getSelectedItem().split("~");
                // A range is accepted only if begin is strictly earlier than end; an equal or
                // reversed range reopens the picker and shows an error, with no query.
                if (DateUtil.StringDateTime(item[0]).getTime() < DateUtil.StringDateTime(item[1]).getTime()) {
                    beginTime = item[0];
                    endTime = item[1];
                    interval = Integer.parseInt(item[2]);
                    second = TimeUtil.getDateSeconds(item[3]);
                    mPresenter.getRealTimeWormPlantReport(mDeviceAddr, beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(RealTimeSporePlantActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }

    /**
     * Launches this screen; the extra keys must match those read in initView.
     */
    public static void goActivity(Activity activity, String deviceAddress, String deviceName) {
        Intent intent = new Intent(activity, RealTimeSporePlantActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    public void realTimeWormSuccess(List<RealTimeWormReportBean> wormReportBeans) {
        // The list is replaced in place because the adapter holds the same reference.
        realTimeWormReportBeanList.clear();
        for (RealTimeWormReportBean realTimeWormReportBean : wormReportBeans) {
            // isAnalyse ends as 2 only when verifyTime is non-empty and contains ':', and 0
            // otherwise, e.g. a verify time with a clock time gives 2 and an empty one gives 0.
            // The PDF export reads this value.
            realTimeWormReportBean.setIsAnalyse(2);
            if (!TextUtils.isEmpty(realTimeWormReportBean.getVerifyTime()) && realTimeWormReportBean.getVerifyTime().contains(":")) {
                realTimeWormReportBean.setIsAnalyse(2);
            } else {
                realTimeWormReportBean.setIsAnalyse(0);
            }
            realTimeWormReportBeanList.add(realTimeWormReportBean);
        }
        // The empty-state image and text show only when the response has no reports.
        if (wormReportBeans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        // Ends a pull-to-refresh if one started this query.
        mRefreshLayout.finishRefresh();
        progressDialog.dismiss();
    }

    @Override
    public void realTimeWormFail(String errorMsg) {
        toast(errorMsg);
        // On failure the old list stays on screen; only the refresh indicator and spinner are
        // stopped.
        mRefreshLayout.finishRefresh();
        progressDialog.dismiss();
    }

    @Override
    public void delSuccess(Boolean isSuccess) {
        progressDialog.dismiss();
        toast(getString(R.string.deleteSuccess));
        // autoRefresh triggers the refresh listener, which reloads the same range so deleted rows
        // disappear.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void delFail(String errorMsg) {
        progressDialog.dismiss();
        // On a failed delete the list is not reloaded.
        toast(errorMsg);
    }
}
