/*
 * Loads an irrigation device's history readings for a chosen time range, groups them by record
 * time into table rows, shows up to four factor columns in a selectable panel, and exports the
 * checked rows as a PDF. A range is picked with a radio button or the time dialog, and the
 * presenter is queried. The success callback then goes to setDatas, which groups the records and
 * posts initRowCol plus a message to mHandler, and the handler builds the visible rows. The share
 * icon opens the system create-document picker, whose result reaches alterDocument and then
 * createPdf, which writes the file with iText on a background thread. The main thread, mHandler
 * and the PDF thread share state through selectedTitleList, selectedCells, analogNames and the
 * static selectedPrintCells.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norvotia.fbwormmonitor.adapter.IrrigationPrintNodeAnalogNameAdapter;
import com.norvotia.fbwormmonitor.adapter.StockListDeviceAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.AnalogFactorBean;
import com.norvotia.fbwormmonitor.bean.CellChildBean;
import com.norvotia.fbwormmonitor.bean.CellsBean;
import com.norvotia.fbwormmonitor.bean.ColFactorTitleBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.bean.ShowFactorType;
import com.norvotia.fbwormmonitor.contract.IrrigationItemHistoryDataContract;
import com.norvotia.fbwormmonitor.presenter.PrintIrrigationHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.PanelListView;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view side of the irrigation history contract; only irrigateHisDataSuccess does work,
 * and the other callbacks are empty.
 */
public class BluetoothPrintForIrrigationActivity extends BaseActivity<PrintIrrigationHisDataPresenter> implements IrrigationItemHistoryDataContract.IrrigationItemHistoryDataView {

    /**
     * Rows checked for export; static, so it outlives an instance and is cleared in initView, then
     * rebuilt from the row flags on every row toggle, select-all or share click.
     */
    public static List<CellsBean> selectedPrintCells = new ArrayList<>();
    private ProgressDialog progressDialog;
    List<IrrigateFactorHisDataBean> dataList = new ArrayList<>();
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;
    private ProgressDialog jnrsLoadingDialog;
    private String beginTime;
    private String endTime;
    private RecyclerView recycle_device_node_name;
    private IrrigationPrintNodeAnalogNameAdapter analogNameAdapter;
    private List<AnalogFactorBean> analogNames = new ArrayList<>();
    private PanelListView panelListView;
    private StockListDeviceAdapter mAdapter;
    private ImageView img_select_all;
    private String mDeviceAddr;
    private String mDeviceName;
    private Device mDevice;
    /**
     * Column picks for the panel: element 0 is always 0 (the time column), and each further entry
     * is i + 1 for a selected factor i in analogNames, so it indexes straight into a cells row.
     */
    private List<Integer> selectedTitleList = new ArrayList<>();
    /**
     * Panel rows, each a projection of one cells row onto selectedTitleList, in the same order as
     * cells.
     */
    private List<CellsBean> selectedCells = new ArrayList<>();
    private ImageView img_share;
    // 查询时的当前时间, 毫秒
    private long time;
    /**
     * Records grouped by their createTime string, with at most one record per factorId in each
     * group.
     */
    private HashMap<String, List<IrrigateFactorHisDataBean>> mulHisDataListsByDate = new HashMap<>();
    /**
     * Keys of mulHisDataListsByDate in first-seen order; the HashMap has no order, so rows are
     * built by walking this list.
     */
    private List<String> dateValueList = new ArrayList<>();
    /**
     * Panel header without the time column, one title per selected factor.
     */
    private String[] selectedColTitleArray;
    /**
     * Titles of all enabled factors, with units, in colTitles order.
     */
    private String[] colTitleArray;
    private List<ColFactorTitleBean> colTitles;
    /**
     * One row per record time: element 0 holds the time, then one cell per enabled factor in
     * colTitles order.
     */
    private List<List<CellChildBean>> cells;

    /**
     * Every message, whatever its code, rebuilds the panel from cells and selectedTitleList.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //更新表格
            analogNameAdapter.notifyDataSetChanged();
            // Needs at least one row, a title array, and at least one factor picked besides the
            // time column; otherwise the empty-result branch runs.
            if (cells.size() > 0 && colTitleArray != null && selectedTitleList.size() > 1) {
                panelListView.setVisibility(View.VISIBLE);
                panelListView.removeAllViews();
                selectedColTitleArray = null;
                selectedCells.clear();
                // Titles are offset by one because selectedTitleList counts the time column, e.g.
                // [0, 1, 3] gives colTitleArray[0] and colTitleArray[2].
                selectedColTitleArray = new String[selectedTitleList.size() - 1];
                for (int i = 1; i < selectedTitleList.size(); i++) {
                    selectedColTitleArray[i - 1] = colTitleArray[selectedTitleList.get(i) - 1];
                }
                for (int i = 0; i < cells.size(); i++) {
                    List<CellChildBean> values = new ArrayList<>();
                    values.clear();
                    // With [0, 1, 3] each row becomes cells[i][0], cells[i][1], cells[i][3], so
                    // the time always comes first.
                    for (int j = 0; j < selectedTitleList.size(); j++) {
                        values.add(cells.get(i).get(selectedTitleList.get(j)));
                    }
                    CellsBean cellsBean = new CellsBean();
                    cellsBean.setValues(values);
                    // Every rebuilt row starts checked; selectedPrintCells is only refilled later,
                    // by the row listener, select-all or share.
                    cellsBean.setSelected(true);
                    selectedCells.add(cellsBean);
                }
                panelListView.setHeaderListData(selectedColTitleArray);

                // The adapter's column count adds one for the time column that the header array
                // leaves out.
                mAdapter = new StockListDeviceAdapter(BluetoothPrintForIrrigationActivity.this, selectedCells, R.layout.item_hisdev, selectedColTitleArray.length + 1);
                mAdapter.setNumberShow(true);
                panelListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnSelectListener(new StockListDeviceAdapter.OnSelectListener() {
                    @Override
                    public void select(int position, CellsBean bean) {
                        // Rebuilds the export list from all row flags on each toggle, then sets
                        // the select-all icon only when every row is checked.
                        selectedPrintCells.clear();
                        for (CellsBean cellsBean : selectedCells) {
                            if (cellsBean.isSelected()) {
                                selectedPrintCells.add(cellsBean);
                            }
                        }
                        if (selectedPrintCells.size() == selectedCells.size()) {
                            img_select_all.setSelected(true);
                        } else {
                            img_select_all.setSelected(false);
                        }
                    }

                });
            } else {
                // Reached on an empty result or when no factor column is picked; the panel is
                // hidden.
                Toast.makeText(BluetoothPrintForIrrigationActivity.this, getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
                panelListView.setVisibility(View.GONE);
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    private TextView tv_closed;
    private RadioGroup radioGroup;
    private SelectHhmmDialog hhmmDialog;
    /**
     * Stream for the picked document; createPdf closes it in its finally block, and onDestroy
     * closes it again if still set.
     */
    OutputStream outputStream = null;

    public static List<String> colTitlesForPrint = new ArrayList<>();
    /**
     * Id and type of each enabled factor in column order; type 2 values are shown as on/off text.
     */
    private List<ShowFactorType> showFactorIds = new ArrayList<>();
    boolean isRunOk = true;

    @Override
    protected PrintIrrigationHisDataPresenter loadPresenter() {
        return new PrintIrrigationHisDataPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_print_for_irrgation;
    }

    @Override
    protected void initView() {
        // Both lists are static, so values left by an earlier instance are dropped here.
        colTitlesForPrint.clear();
        selectedPrintCells.clear();
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            mDevice = (Device) getIntent().getSerializableExtra("device");
        }
        // Must exist before mHandler runs, because the handler reads cells.size().
        colTitles = new ArrayList<>();
        cells = new ArrayList<>();
        // Not cancelable; shown during each query and during PDF generation.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        jnrsLoadingDialog = new ProgressDialog(this);
        hhmmDialog = new SelectHhmmDialog(this);

        tv_closed = findViewById(R.id.tv_cancel);
        radioGroup = findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = findViewById(R.id.radiobutton_select_data);
        recycle_device_node_name = findViewById(R.id.recycle_device_node_name);
        // Factor names are laid out in two rows that scroll sideways.
        recycle_device_node_name.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));

        analogNameAdapter = new IrrigationPrintNodeAnalogNameAdapter(this, analogNames);
        recycle_device_node_name.setAdapter(analogNameAdapter);
        panelListView = view.findViewById(R.id.panel_listview);

        img_select_all = findViewById(R.id.img_select_all);
        // Starts checked to match the rebuilt rows, which are all created checked.
        img_select_all.setSelected(true);
        img_share = findViewById(R.id.img_share);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        tv_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each change sets endTime to now and beginTime to an offset before it, then queries the
        // presenter; e.g. the seven-day button gives begin = now minus 7 days.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 结束时间默认当前时间
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);

                // The custom-range button has no case here, so checking it only resets time and
                // endTime; its range comes from chooseTime.
                switch (checkedId) {
                    case R.id.radiobutton_one_day:  // 近1天
                        // 往前一天
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month: // 最近一个月
                        // 往前推一个月
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day: // 近7天
                        // 往前推七天
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        progressDialog.show();
                        break;
                }
            }
        });
        // Checked after the listener is attached so that the one-day query runs when the screen
        // opens.
        radioButton_OneDay.setChecked(true);

        // A click listener rather than a checked-change one, so tapping the custom button again
        // reopens the dialog.
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });

        // Keeps between one and four factors picked. With one picked, tapping that one shows the
        // minimum toast; with four picked, tapping another shows the maximum toast.
        analogNameAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int selectednum = 0;
                for (int i = 0; i < analogNames.size(); i++) {
                    if (analogNames.get(i).isSelect()) {
                        selectednum++;
                    }
                }
                if (selectednum == 1 && analogNames.get(position).isSelect() == true) {
                    toast(getString(R.string.printMode_min));
                } else if (selectednum >= 4 && analogNames.get(position).isSelect() == false) {
                    toast(getString(R.string.printMode));
                } else {
                    // The handler recreates every row as checked, so the select-all icon is set to
                    // match.
                    img_select_all.setSelected(true);
                    analogNames.get(position).setSelect(!analogNames.get(position).isSelect());
                    // Rebuilt in analogNames order, not click order, so panel columns and the PDF
                    // summary stay aligned with selectedAnalogNames.
                    selectedTitleList.clear();
                    selectedTitleList.add(0);
                    for (int i = 0; i < analogNames.size(); i++) {
                        if (analogNames.get(i).isSelect()) {
                            selectedTitleList.add(i + 1);
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                }

                // Runs even when the tap is rejected, so the grid reflects the unchanged flags.
                analogNameAdapter.notifyDataSetChanged();
            }
        });

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a table has been built at least once.
                if (mAdapter != null) {
                    img_select_all.setSelected(!img_select_all.isSelected());
                    selectedPrintCells.clear();
                    for (CellsBean cellsBean : selectedCells) {
                        // All rows take the new icon state; the export list is filled only when
                        // that state is checked, and is left empty otherwise.
                        cellsBean.setSelected(img_select_all.isSelected());
                        if (img_select_all.isSelected()) {
                            selectedPrintCells.add(cellsBean);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the export list from the row flags before starting the picker, so the
                // PDF matches what the panel shows.
                selectedPrintCells.clear();
                for (CellsBean cellsBean : selectedCells) {
                    if (cellsBean.isSelected()) {
                        selectedPrintCells.add(cellsBean);
                    }
                }
                // The picker is only opened once a query has produced grouped data.
                if (mulHisDataListsByDate.size() > 0) {
                    verifyStoragePermissions(BluetoothPrintForIrrigationActivity.this);
                }
            }
        });
    }

    @Override
    protected void otherViewClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops the queued table rebuilds so they can't touch views after the screen is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * Indeterminate, non-cancelable loading dialog that shows the given message.
     */
    public void showDialog(String msg) {
        jnrsLoadingDialog.setMessage(msg);
        jnrsLoadingDialog.setIndeterminate(true);
        jnrsLoadingDialog.setCancelable(false);
        jnrsLoadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used in verifyStoragePermissions; a cancelled picker returns no
        // data, and nothing is written.
        if (requestCode == 11 && data != null) {
            if (data.getData() != null) {
                alterDocument(data.getData());
            }

        }
    }

    /**
     * Hands the opened stream to createPdf with an empty name, so createPdf takes its stream
     * branch rather than its file branch.
     */
    private void alterDocument(Uri uri) {
        if (uri != null) {
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                createPdf("", outputStream);
            } catch (IOException e) {
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    /**
     * Starts the system create-document picker for a PDF, suggesting a name built from the device
     * name and the query range, like nameBEGIN~END.pdf.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Cleared so that createPdf only ever sees the stream opened for the newly picked
        // document.
        outputStream = null;
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, mDeviceName + beginTime + "~" + endTime + ".pdf");
        // The string key used for the picker's initial-location hint; the picker may ignore it.
        intent.putExtra("android.provider.extra.INITIAL_URI", uri);
        activity.startActivityForResult(intent, 11);
    }

    @Override
    public void factorsFail(String msg) {

    }

    @Override
    public void factorsSuccess(Device device) {

    }

    @Override
    public void irrigateHisDataSuccess(List<IrrigateFactorHisDataBean> response) {
        img_select_all.setSelected(true);
        dataList.clear();
        dataList.addAll(response);
        for (IrrigateFactorHisDataBean bean : dataList) {
            bean.setSelected(true);
        }
        setDatas(dataList, mDevice);
        progressDialog.dismiss();
    }

    @Override
    public void irrigateHisDataFail(String msg) {

    }

    /**
     * Groups records by createTime and keeps the first record per factor in each group. E.g.
     * (t1,A), (t1,B), (t2,A), (t1,A) gives t1:[A,B] and t2:[A], with dateValueList [t1, t2].
     */
    public void setDatas(List<IrrigateFactorHisDataBean> list, Device device) {
        dateValueList.clear();
        mulHisDataListsByDate.clear();
        for (IrrigateFactorHisDataBean dataBean : list) {
            if (mulHisDataListsByDate.get(dataBean.getCreateTime()) != null) {
                String create_time = dataBean.getCreateTime();
                List<IrrigateFactorHisDataBean> value = mulHisDataListsByDate.get(create_time);
                boolean contain = false;
                for (int i = 0; i < value.size(); i++) {
                    if (dataBean.getFactorId().equals(value.get(i).getFactorId())) {
                        contain = true;
                    }
                }
                if (!contain) {
                    value.add(dataBean);
                }
                mulHisDataListsByDate.put(create_time, value);
            } else {
                dateValueList.add(dataBean.getCreateTime());
                List<IrrigateFactorHisDataBean> dataBeans = new ArrayList<>();
                dataBeans.add(dataBean);
                mulHisDataListsByDate.put(dataBean.getCreateTime(), dataBeans);
            }
        }
        // The rows are built and the table is updated on the main thread through mHandler, which
        // also reads these lists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // initRowCol runs first on the main thread; the message it queues is handled
                // afterwards, so the handler sees the rebuilt cells and selection.
                initRowCol(device);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Builds columns from the device's enabled factors (enabled == 1) and one row per record time,
     * and picks the first four factors by default. With no grouped data, only colTitles, cells and
     * showFactorIds are cleared; colTitleArray and analogNames keep their old values.
     */
    public void initRowCol(Device device) {
        isRunOk = true;
        colTitles.clear();
        cells.clear();
        showFactorIds.clear();
        HashMap<Integer, Byte> fctorIdInts = new HashMap<>();
        if (mulHisDataListsByDate.size() > 0) {
            //设备因子共有多少？
            for (IrrigationFactorBean factoryBean : device.getIrrigationFactorDOS()) {
                if (factoryBean != null && factoryBean.getEnabled() == 1) {
                    // The display title adds the unit in parentheses when present, e.g. name Flow
                    // with unit m3/h gives Flow(m3/h), and an empty unit gives just Flow.
                    colTitles.add(new ColFactorTitleBean(factoryBean.getFactorName(), factoryBean.getFactorName() + (TextUtils.isEmpty(factoryBean.getUnit()) ? "" : ("(" + factoryBean.getUnit() + ")")), factoryBean.getFactorId()));
                    showFactorIds.add(new ShowFactorType(factoryBean.getFactorId(), factoryBean.getFactorType()));
                }
            }
            //按记录时间获取数据集
            for (int i = 0; i < mulHisDataListsByDate.size(); i++) {
                List<CellChildBean> values = new ArrayList<>();
                //每行的第一个数据是时间
                values.add(new CellChildBean(dateValueList.get(i), false, 0));
                // 该时间每个因子的值，开关量转换为开/关
                for (int j = 0; j < showFactorIds.size(); j++) {
                    //该时间的数据集合
                    List<IrrigateFactorHisDataBean> irrigateFactorHisDataList = mulHisDataListsByDate.get(dateValueList.get(i));
                    boolean isHasValue = false;
                    for (IrrigateFactorHisDataBean irrigateFactorHisData : irrigateFactorHisDataList) {
                        if (showFactorIds.get(j).getFactorId().equals(irrigateFactorHisData.getFactorId())) {
                            CellChildBean cellChildBean = new CellChildBean();
                            // The value must be null or parse as a double; null becomes 0 in the
                            // numeric field that feeds max and min.
                            cellChildBean.setDoubleValue(irrigateFactorHisData.getValue() != null ? Double.parseDouble(irrigateFactorHisData.getValue()) : 0);
                            String valueStr;
                            // Signal 0 or 200 shows "--", but the cell is still marked as having a
                            // value, so its number still counts in the PDF max and min.
                            if (irrigateFactorHisData.getSignal() == 0 || irrigateFactorHisData.getSignal() == 200) {
                                valueStr = "--";
                            } else if (showFactorIds.get(j).getType() == 2) {
                                // For a switch factor, "1" shows 开 and any other non-null value
                                // shows 关.
                                valueStr = irrigateFactorHisData.getValue() != null ? ("1".equals(irrigateFactorHisData.getValue()) ? "开" : "关") : "--";
                            } else {
                                // Regular text takes precedence over the raw value, and "--" is
                                // shown when both are null.
                                valueStr = irrigateFactorHisData.getRegularText() != null ? irrigateFactorHisData.getRegularText() : (irrigateFactorHisData.getValue() != null ? irrigateFactorHisData.getValue() : "--");
                            }
                            cellChildBean.setStringValue(valueStr);
                            cellChildBean.setHasValue(true);
                            values.add(cellChildBean);
                            isHasValue = true;
                        }
                    }
                    //有的时候可能没有值，就需要设置stringvalue = "--"
                    if (!isHasValue) {
                        CellChildBean cellChildBean = new CellChildBean();
                        cellChildBean.setDoubleValue(0);
                        cellChildBean.setStringValue("--");
                        cellChildBean.setHasValue(false);
                        values.add(cellChildBean);
                    }
                }
                cells.add(values);
            }

            colTitleArray = new String[colTitles.size()];
            analogNames.clear();
            selectedTitleList.clear();
            selectedTitleList.add(0);
            for (int i = 0; i < colTitles.size(); i++) {
                String title = colTitles.get(i).getTitleName();
                colTitleArray[i] = colTitles.get(i).getTitleName();
                // Only the first four factors start selected; e.g. six enabled factors give
                // selectedTitleList [0, 1, 2, 3, 4].
                analogNames.add(new AnalogFactorBean(colTitles.get(i).getFactorName(), title, i < 4, colTitles.get(i).getFactorId()));
                if (i < 4) {
                    selectedTitleList.add(i + 1);
                }
            }
        }
    }

    /**
     * The extra keys must match the ones initView reads; the device goes in as a Serializable
     * extra.
     */
    public static void goActivity(Activity context, String mDeviceAddr, String mDeviceName, Device mDevice) {
        Intent intent = new Intent(context, BluetoothPrintForIrrigationActivity.class);
        intent.putExtra("deviceAddress", mDeviceAddr);
        intent.putExtra("deviceName", mDeviceName);
        intent.putExtra("device", mDevice);
        context.startActivity(intent);
    }

    private void chooseTime() {
        // Loads the dialog's default start and end times from TimeUtil.getStartOrEndTime(0) and
        // (1).
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... objs) {
                boolean format = true;
                // The selected item is expected in start~end form, giving exactly two parts.
                final String[] paramTimes = hhmmDialog.getSelectedItem().split("~");

                //转换成毫秒
                if (DateUtil.StringDateTime(paramTimes[0]).getTime() >= DateUtil.StringDateTime(paramTimes[1]).getTime()) {
                    format = false;
                }

                if (format) {
                    beginTime = paramTimes[0];
                    endTime = paramTimes[1];
                    mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(BluetoothPrintForIrrigationActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }


    /**
     * Factors selected at export time, filled by the PDF thread in analogNames order; cleared on
     * the calling thread before that thread starts.
     */
    List<AnalogFactorBean> selectedAnalogNames = new ArrayList<>();

    /**
     * Shows the progress dialog on the UI thread and builds the PDF on a new thread. It writes to
     * a file under external storage when outputStream is null, and to the given stream otherwise.
     */
    public void createPdf(String fileName, OutputStream outputStream) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        selectedAnalogNames.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exits without writing if the screen was destroyed before the thread ran.
                if (isDestroyed()) {
                    return;
                }
                String path = "";
                PdfDocument pdf = null;
                try {
                    // hasSelect counts the factor columns of the data table and sets its width
                    // below.
                    int hasSelect = 0;
                    for (int i = 0; i < analogNames.size(); i++) {
                        if (analogNames.get(i).isSelect()) {
                            selectedAnalogNames.add(analogNames.get(i));
                            hasSelect++;
                        }
                    }

                    if (outputStream == null) {
                        //判断手机内存中的文件夹是否存在，不存在就新建该文件夹
                        path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                        File dir = new File(path);
                        if (!dir.exists()) {
                            // mkdir creates only the last folder of the path.
                            dir.mkdir();
                        }
                        //创建文件
                        File file = new File(path + fileName + ".pdf");
                        // 创建PDF文件
                        pdf = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                        // Shown in the success dialog; it stays empty in the stream branch.
                        filepath = file.getAbsolutePath();
                    } else {
                        filepath = "";
                        // 写入所选文档的输出流
                        pdf = new PdfDocument(new PdfWriter(outputStream));
                    }

                    // B5 pages, with content flushed as it is added.
                    Document document = new Document(pdf, PageSize.B5, true);
                    PdfFont font = null;
                    try {
                        // Loads the bundled font with Identity-H encoding so CJK text renders. If
                        // loading fails, the title paragraph is skipped and font stays null for
                        // the cells below.
                        font = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);
                        // 加入到PDF中
                        Paragraph paragraph = new Paragraph(mDeviceName);
                        // 设置PDF字体
                        paragraph.setFont(font);
                        // 设置PDF字体颜色
                        paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                        // 设置PDF字体大小
                        paragraph.setFontSize(16);
                        // 设置居中显示
                        paragraph.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 单元格宽度设置
                    UnitValue[] pointColumnWidths = new UnitValue[]{
                            UnitValue.createPercentValue(20),
                            UnitValue.createPercentValue(30),
                            UnitValue.createPercentValue(20),
                            UnitValue.createPercentValue(30)
                    };
                    // 设置表格宽度为100%
                    Table table = new Table(pointColumnWidths).setWidth(UnitValue.createPercentValue(100));
                    // The summary table has 4 columns and takes label/value pairs, two pairs per
                    // row. The four pairs here fill two rows, each factor fills one row, and the
                    // total-count pair plus two blank cells fills the last row.
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(mDeviceName)).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(beginTime)).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(endTime)).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(font));
                    // Factor i of selectedAnalogNames matches column i + 1 of each export row,
                    // because both follow analogNames order after the time column.
                    for (int i = 0; i < selectedAnalogNames.size(); i++) {
                        List<Double> cellvalues = new ArrayList<>();
                        cellvalues.clear();
                        for (CellsBean cellsBean : selectedPrintCells) {
                            // Only cells with a value count; e.g. 3.5, a missing cell and 7 give
                            // max 7.0 and min 3.5, and with no values both are 0.0.
                            if (cellsBean.getValues().get(i + 1).isHasValue()) {
                                cellvalues.add(cellsBean.getValues().get(i + 1).getDoubleValue());
                            }
                        }
                        table.addCell(new Cell().add(new Paragraph(selectedAnalogNames.get(i).getName() + getString(R.string.max_value))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(cellvalues.size() > 0 ? (double) Collections.max(cellvalues) : 0.0))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(selectedAnalogNames.get(i).getName() + getString(R.string.min_value))).setFont(font));
                        table.addCell(new Cell().add(new Paragraph(String.valueOf(cellvalues.size() > 0 ? (double) Collections.min(cellvalues) : 0.0))).setFont(font));
                    }
                    table.addCell(new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(font));
                    table.addCell(new Cell().add(new Paragraph(String.valueOf(selectedPrintCells.size()))).setFont(font));

                    // Blank cells complete the last four-column row after the total-count pair.
                    table.addCell(new Cell().add(new Paragraph()).setFont(font));
                    table.addCell(new Cell().add(new Paragraph()).setFont(font));
                    document.add(table.setHorizontalAlignment(HorizontalAlignment.CENTER));

                    Paragraph paragraphempty = new Paragraph("\n");
                    paragraphempty.setTextAlignment(TextAlignment.CENTER);
                    document.add(paragraphempty);

                    // Columns are address, then time, then one per selected factor; each export
                    // row adds the address plus its own values, which also makes hasSelect + 2
                    // cells.
                    Table datatable = new Table(hasSelect + 2).setWidth(UnitValue.createPercentValue(100));
                    datatable.addCell(new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                    datatable.addCell(new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));

                    for (AnalogFactorBean analogNameBean : analogNames) {
                        if (analogNameBean.isSelect()) {
                            datatable.addCell(new Cell().add(new Paragraph(analogNameBean.getName())).setFont(font).setBackgroundColor(new DeviceRgb(221, 234, 238)));
                        }
                    }
                    //选中点击的数据
                    for (CellsBean printCellsBean : selectedPrintCells) {
                        // The same device address is repeated at the start of every row.
                        datatable.addCell(new Cell().add(new Paragraph(mDevice.getDeviceAddr())).setFont(font));
                        for (CellChildBean printCellBean : printCellsBean.getValues()) {
                            datatable.addCell(new Cell().add(new Paragraph(printCellBean.getStringValue())).setFont(font));
                        }
                    }

                    document.add(datatable.setHorizontalAlignment(HorizontalAlignment.CENTER));
                    // Closing the document finishes writing the PDF to the file or stream.
                    document.close();
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.successDialog(BluetoothPrintForIrrigationActivity.this, getString(R.string.save_pdf_in_phone, filepath));
                            }
                        });
                    }
                } catch (FileNotFoundException | PdfException e) {
                    e.printStackTrace();
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utils.errorDialog(BluetoothPrintForIrrigationActivity.this, "保存失败");
                            }
                        });
                    }
                } finally {
                    // Runs on both success and failure paths; the picked stream is closed here
                    // after the document.
                    Utils.closePdf(pdf);
                    if (outputStream != null) {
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
     * Written on the PDF thread and read by the success dialog posted to the UI thread.
     */
    String filepath = "";
}
