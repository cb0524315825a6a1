/*
 * Lets the user pick a time range for one device's node history, shows the returned records as a
 * table of record times by analog columns, and exports the chosen rows as a PDF. A range choice
 * calls the presenter; the success callback formats the values and calls setDatas, which groups
 * records by time and posts initRowCol to build the columns and rows. A handler message then
 * projects the rows onto the selected analog columns and rebuilds the panel. The share button
 * rebuilds the selected-row list and starts the export, either through a document picker or
 * through a storage permission request. createPdf writes a summary table and a detail table on a
 * worker thread.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.norvotia.fbwormmonitor.adapter.DevicePrintNodeAnalogNameAdapter;
import com.norvotia.fbwormmonitor.adapter.StockListDeviceAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.AnalogBean;
import com.norvotia.fbwormmonitor.bean.CellChildBean;
import com.norvotia.fbwormmonitor.bean.CellsBean;
import com.norvotia.fbwormmonitor.bean.ColTitleBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.ShowNodeType;
import com.norvotia.fbwormmonitor.contract.DeviceHisDataContract;
import com.norvotia.fbwormmonitor.presenter.DeviceHisDataPrintPresenter;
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
import java.util.Locale;

/**
 * Receives history results from DeviceHisDataPrintPresenter through the DeviceNodeHisDataView
 * callbacks, and keeps all table state in fields that only this activity's handlers and callbacks
 * touch.
 */
public class BluetoothPrintForDeviceActivity extends BaseActivity<DeviceHisDataPrintPresenter> implements DeviceHisDataContract.DeviceNodeHisDataView {
    private int interval=0;
    private long second=0,time=0;
    /**
     * Holds the records from the latest successful query after their display strings are set; it
     * is cleared and refilled on each success.
     */
    List<DeviceNodeHisData> dataList=new ArrayList<>();
    private String mDeviceAddr,mDeviceName;
    /**
     * progressDialog is the spinner shown during queries and exports; jnrsLoadingDialog is used
     * only by showDialog.
     */
    private ProgressDialog jnrsLoadingDialog, progressDialog;
    private String beginTime,endTime;
    private PanelListView panelListView;
    /**
     * Shows the secondary loading dialog as indeterminate and not cancelable, so it stays up until
     * code dismisses it.
     */
    public void showDialog(String message) {
        jnrsLoadingDialog.setMessage(message);
        jnrsLoadingDialog.setIndeterminate(true);
        jnrsLoadingDialog.setCancelable(false);
        jnrsLoadingDialog.show();
    }

    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay,radiobutton_select_data;
    private SelectHhmmDialog hhmmDialog;
    private RecyclerView recycle_device_node_name;
    private List<AnalogBean> analogNames=new ArrayList<>();
    private DevicePrintNodeAnalogNameAdapter analogNameAdapter;
    /**
     * Holds indices into a row's cell list: entry 0 is always the record time cell, and each
     * further entry is a 1-based analog column index. For example, [0, 2, 5] selects the time plus
     * the 2nd and 5th analog columns.
     */
    private List<Integer> selectedTitleList=new ArrayList<>();
    private StockListDeviceAdapter mAdapter;
    /**
     * colTitleArray holds every analog column title in column order; selectedColTitleArray holds
     * only the titles picked through selectedTitleList, without the time column.
     */
    private String[] colTitleArray,selectedColTitleArray;
    private List<ColTitleBean> colTitles;
    /**
     * Rows projected onto the selected columns; each row's selected flag decides whether it is
     * exported.
     */
    private List<CellsBean> selectedCells=new ArrayList<>();
    /**
     * Both lists are static, so they are shared by every instance of this activity; initView
     * clears them so each new screen starts empty.
     */
    public static List<String> colTitlesForPrint=new ArrayList<>();
    public static List<CellsBean> selectedPrintCells=new ArrayList<>();
    private List<List<CellChildBean>> cells;
    /**
     * Maps a record time string to the records at that time, with at most one record per node ID.
     */
    private HashMap<String, List<DeviceNodeHisData>> mulHisDataListsByDate = new HashMap<String, List<DeviceNodeHisData>>();
    /**
     * Record times in the order they were first seen, because the HashMap keeps no order; row i of
     * the table uses dateValueList.get(i) as its key.
     */
    private List<String> dateValueList = new ArrayList<String>();
    private ImageView img_select_all,img_share;
    /**
     * Built from the device's terms and keyed by term number, so a later entry with the same
     * number replaces an earlier one.
     */
    private HashMap<Integer, DeviceNode> nodeTypeMap = new HashMap<Integer, DeviceNode>();

    private Device mDevice;
    private TextView tv_closed;

    /**
     * The Handler is created in a field initializer, so it runs on the thread that builds the
     * activity, the main thread, and this callback may touch views. Any message rebuilds the panel
     * from cells and selectedTitleList; the message code is not checked.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            analogNameAdapter.notifyDataSetChanged();
            // The panel is rebuilt only when there are rows, titles, and at least one analog
            // column besides the time entry; otherwise the no-data toast is shown and the panel is
            // hidden.
            if (cells.size()>0&&colTitleArray!=null&&selectedTitleList.size()>1) {
                panelListView.setVisibility(View.VISIBLE);
                panelListView.removeAllViews();
                selectedColTitleArray=null;
                selectedCells.clear();
                // The header array is one shorter than selectedTitleList because entry 0 is the
                // time column, which has no title here. For example, [0, 1, 3] gives two headers.
                selectedColTitleArray=new String[selectedTitleList.size()-1];
                for (int j=1;j<selectedTitleList.size();j++){
                    // Subtracts 1 because selectedTitleList indexes cells, where position 0 is the
                    // time, while colTitleArray starts with the first analog column. Index 3 maps
                    // to colTitleArray[2].
                    selectedColTitleArray[j-1]=colTitleArray[selectedTitleList.get(j)-1];
                }

                // Each projected row keeps the time cell plus the selected analog cells, in the
                // ascending order of selectedTitleList.
                for (int i=0;i<cells.size();i++){
                    List<CellChildBean> childBeans=new ArrayList<>();
                    childBeans.clear();
                    for (int j=0;j<selectedTitleList.size();j++){
                        childBeans.add(cells.get(i).get(selectedTitleList.get(j)));
                    }
                    CellsBean cellsBean=new CellsBean();
                    cellsBean.setValues(childBeans);
                    // Every rebuilt row starts selected, so any change of column choice resets the
                    // row choices to all selected.
                    cellsBean.setSelected(true);
                    selectedCells.add(cellsBean);
                }
                panelListView.setHeaderListData(selectedColTitleArray);
                // The adapter is given a column count two larger than the header array.
                mAdapter = new StockListDeviceAdapter(BluetoothPrintForDeviceActivity.this, selectedCells, R.layout.item_hisdev,selectedColTitleArray.length+2);
                mAdapter.setNumberShow(true);
                panelListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // When a row is toggled, the selected-row list is rebuilt from every row's flag,
                // and the select-all icon is on only when every row is selected.
                mAdapter.setOnSelectListener(new StockListDeviceAdapter.OnSelectListener() {
                    @Override
                    public void select(int i, CellsBean cellsBean) {
                        selectedPrintCells.clear();
                        for (CellsBean cellsBean1 : selectedCells){
                            if (cellsBean1.isSelected()){
                                selectedPrintCells.add(cellsBean1);
                            }
                        }
                        if (selectedPrintCells.size()==selectedCells.size()){
                            img_select_all.setSelected(true);
                        }else {
                            img_select_all.setSelected(false);
                        }
                    }
                });
            } else {
                // Reached after an empty query, or when no analog column is selected.
                Toast.makeText(BluetoothPrintForDeviceActivity.this, getString(R.string.query_data_is_0),
                        Toast.LENGTH_LONG).show();
                panelListView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    protected void initListener() {
        tv_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // Each range choice measures back from the current time: one day, seven days, or one month
        // before now, up to now. The interval is reset to 0 because only the custom dialog sets
        // it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                interval=0;
                switch (i) {
                    case R.id.radiobutton_one_day: {
                        beginTime = DateUtil.datetimeFormat
                                .format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        // The empty second argument is passed unchanged to the presenter for every
                        // preset range; the spinner stays up until the success or failure callback
                        // dismisses it.
                        mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                        progressDialog.show();
                        break;
                    }
                    case R.id.radiobutton_seven_day: {
                        beginTime = DateUtil.datetimeFormat
                                .format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                        progressDialog.show();
                        break;
                    }

                    case R.id.radiobutton_one_month: {
                        beginTime = DateUtil.datetimeFormat
                                .format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        second = TimeUtil.getDateSeconds(beginTime);
                        mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                        progressDialog.show();
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        // Checking the one-day button after its listener is registered fires onCheckedChanged, so
        // a one-day query starts as soon as the listeners are in place.
        radioButton_OneDay.setChecked(true);
        // The custom-range button opens the time dialog on each click instead of relying on a
        // checked-state change, so clicking it again reopens the dialog.
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });

        // Keeps one to four analog columns selected. Clicking the last selected column shows the
        // minimum message and clicking a new column while four are selected shows the maximum
        // message; both leave the selection unchanged.
        analogNameAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The count is taken before the clicked item is toggled. With three selected,
                // clicking an unselected item passes and gives four.
                int selectedCount = 0;
                for (int j = 0; j < analogNames.size(); j++) {
                    if (analogNames.get(j).isSelect()) {
                        selectedCount++;
                    }
                }
                if (selectedCount == 1 && analogNames.get(i).isSelect()) {
                    toast(getString(R.string.printMode_min));
                } else if (selectedCount >= 4 && !analogNames.get(i).isSelect()) {
                    toast(getString(R.string.printMode));
                } else {
                    // The rebuild marks every row selected, so the select-all icon is set on to
                    // match.
                    img_select_all.setSelected(true);
                    analogNames.get(i).setSelect(!analogNames.get(i).isSelect());
                    // selectedTitleList is rebuilt in ascending column order with the time entry
                    // first, as the handler and the PDF column order require.
                    selectedTitleList.clear();
                    selectedTitleList.add(0);
                    for (int j = 0; j < analogNames.size(); j++) {
                        if (analogNames.get(j).isSelect()) {
                            selectedTitleList.add(j + 1);
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                }
                analogNameAdapter.notifyDataSetChanged();
            }
        });
        // Does nothing until the first table has been built. Otherwise it flips the icon, applies
        // the new state to every row, and refills the export list only when the icon is now on.
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter!=null){
                    img_select_all.setSelected(!img_select_all.isSelected());
                    selectedPrintCells.clear();
                    for (CellsBean cellsBean:selectedCells){
                        cellsBean.setSelected(img_select_all.isSelected());
                        if (img_select_all.isSelected()){
                            selectedPrintCells.add(cellsBean);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The export list is rebuilt from the row flags right before exporting. The export is
        // started only when the last query returned at least one record.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPrintCells.clear();
                for (CellsBean cellsBean:selectedCells){
                    if (cellsBean.isSelected()){
                        selectedPrintCells.add(cellsBean);
                    }
                }
                if (mulHisDataListsByDate.size() > 0) {
                    verifyStoragePermissions(BluetoothPrintForDeviceActivity.this);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_print_for_device;
    }



    @Override
    protected void initView() {
        // Clears the shared static lists so that rows from an earlier instance are not exported.
        colTitlesForPrint.clear();
        selectedPrintCells.clear();
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            // The "device" extra must be present, because its terms are iterated right away.
            mDevice=(Device) getIntent().getSerializableExtra("device");
            nodeTypeMap.clear();
            for(DeviceNode node:mDevice.getTerms()){
                nodeTypeMap.put(node.getTermNo(), node);
            }
        }
        colTitles=new ArrayList<>();
        cells=new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));
        jnrsLoadingDialog = new ProgressDialog(this);
        hhmmDialog = new SelectHhmmDialog(this);
        tv_closed=findViewById(R.id.tv_cancel);
        radioGroup = findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data=findViewById(R.id.radiobutton_select_data);
        recycle_device_node_name=findViewById(R.id.recycle_device_node_name);
        // Two rows that scroll horizontally, so the analog name chips fill column by column.
        recycle_device_node_name.setLayoutManager(new GridLayoutManager(this,2,RecyclerView.HORIZONTAL,false));
        analogNameAdapter=new DevicePrintNodeAnalogNameAdapter(this,analogNames);
        recycle_device_node_name.setAdapter(analogNameAdapter);
        panelListView=view.findViewById(R.id.panel_listview);
        img_select_all=findViewById(R.id.img_select_all);
        // The select-all icon starts on, matching the all-selected state of each freshly built
        // table.
        img_select_all.setSelected(true);
        img_share=findViewById(R.id.img_share);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void otherViewClick(View view) {

    }
    @Override
    public void devicesSuccess(Device device) {
    }
    @Override
    public void devicesFail(String msg) {
    }

    @Override
    protected DeviceHisDataPrintPresenter loadPresenter() {
        return new DeviceHisDataPrintPresenter();
    }
    private List<ShowNodeType> showNodeTypes=new ArrayList<>();
    /**
     * Groups the records by record time, keeping the first record for each node ID at each time,
     * and posts the row build to the handler. For example, (t1,n1), (t1,n2), (t1,n1), (t2,n1)
     * gives dateValueList [t1, t2], t1 to [n1, n2] and t2 to [n1].
     */
    public void setDatas(final List<DeviceNodeHisData> list, final Device device, final int interval, final long second) {
        // Both structures are cleared together because rows are later matched by position in
        // dateValueList against keys in the map.
        dateValueList.clear();
        mulHisDataListsByDate.clear();
        for(DeviceNodeHisData hisData : list) {
            if (mulHisDataListsByDate.get(hisData.getRecordTime()) != null) {
                List<DeviceNodeHisData> tempList = mulHisDataListsByDate.get(hisData.getRecordTime());
                boolean isNewNodeId = true;
                for (int y=0;y<tempList.size();y++){
                    // The scan goes through the whole list even after a match; a single match is
                    // enough to drop the new record.
                    if (hisData.getNodeID()==tempList.get(y).getNodeID()){
                        isNewNodeId=false;
                    }
                }
                if (isNewNodeId){
                    tempList.add(hisData);
                }
                mulHisDataListsByDate.put(hisData.getRecordTime(), tempList);
            } else {
                dateValueList.add(hisData.getRecordTime());
                List<DeviceNodeHisData> tempList = new ArrayList<DeviceNodeHisData>();
                tempList.add(hisData);
                mulHisDataListsByDate.put(hisData.getRecordTime(), tempList);
            }
        }
        // The rows are built in a task posted to the main thread. The handler message then
        // rebuilds the views on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread before the refresh message is queued, so the handler
                // always sees fully built cells and titles.
                initRowCol(device,interval,second);
                mHandler.sendEmptyMessage(1);
            }
        });
    }
    /**
     * 初始化行标题和内容
     */
    public void initRowCol(Device device, int interval, long second) {
        // Rebuilds the column titles, the per-node display flags, and every row from
        // mulHisDataListsByDate. Each row holds one time cell followed by one cell per analog
        // column, in the same order as colTitles. Nothing is rebuilt when there are no records, so
        // the previous titles stay in place.
        isRunOk=true;
        colTitles.clear();
        cells.clear();
        showNodeTypes.clear();
        if (mulHisDataListsByDate.size() > 0) {
            // Every non-null term gets a ShowNodeType, even one that yields no column, so that the
            // row loop can walk terms in the same order as the titles.
            for(DeviceNode deviceNode:device.getTerms()){
                if (deviceNode != null) {
                    ShowNodeType showNodeType=new ShowNodeType();
                    showNodeType.setNodeid(deviceNode.getTermId());
                    showNodeType.setNodePos(deviceNode.getTermNo());
                    // Node types 2 and 4 to 8 give one temperature column tagged 1, type 3 gives
                    // one humidity column tagged 2, type 1 gives temperature then humidity, and
                    // any other type gives no column. A non-empty tag is appended in brackets, as
                    // in "Name(tag)".
                    if (deviceNode.getNodeType()==2||deviceNode.getNodeType()==4||deviceNode.getNodeType()==5||deviceNode.getNodeType()==6||deviceNode.getNodeType()==7||deviceNode.getNodeType()==8){
                        showNodeType.setShowHum(false);
                        showNodeType.setShowTem(true);
                        String analogName = deviceNode.getTemName()+ (!TextUtils.isEmpty(deviceNode.getTemTag())?"("+deviceNode.getTemTag()+")":"");
                        colTitles.add(new ColTitleBean(deviceNode.getTermName(), analogName, deviceNode.getTermId(), 1));
                    }else if (deviceNode.getNodeType()==3){
                        showNodeType.setShowHum(true);
                        showNodeType.setShowTem(false);
                        String analogName = deviceNode.getHumName()+ (!TextUtils.isEmpty(deviceNode.getHumTag())?"("+deviceNode.getHumTag()+")":"");
                        colTitles.add(new ColTitleBean(deviceNode.getTermName(), analogName, deviceNode.getTermId(), 2));
                    }else if (deviceNode.getNodeType()==1){
                        showNodeType.setShowHum(true);
                        showNodeType.setShowTem(true);
                            String analogName = deviceNode.getTemName()+ (!TextUtils.isEmpty(deviceNode.getTemTag())?"("+deviceNode.getTemTag()+")":"");
                            colTitles.add(new ColTitleBean(deviceNode.getTermName(), analogName, deviceNode.getTermId(), 1));
                            String analogName2 = deviceNode.getHumName()+ (!TextUtils.isEmpty(deviceNode.getHumTag())?"("+deviceNode.getHumTag()+")":"");
                            colTitles.add(new ColTitleBean(deviceNode.getTermName(), analogName2, deviceNode.getTermId(), 2));
                    }else {
                        // A node with both flags off adds no cells, which keeps every row the same
                        // length as colTitles.
                        showNodeType.setShowHum(false);
                        showNodeType.setShowTem(false);
                    }
                    showNodeTypes.add(showNodeType);
                }
            }
            // Uses the map size as the row count; this matches dateValueList because each key was
            // added to both exactly once.
            for (int i = 0; i < mulHisDataListsByDate.size(); i++) {
                List<CellChildBean> childBeans=new ArrayList<>();
                // Cell 0 holds the time string; the false flag marks it as having no numeric
                // value.
                childBeans.add(new CellChildBean(dateValueList.get(i),false,0));
                for (int j=0;j<showNodeTypes.size();j++){
                    boolean isContainNode=false;
                    // Node IDs are unique within one time (see setDatas), so each node adds its
                    // cells at most once per row.
                    for (DeviceNodeHisData deviceNodeHisData : mulHisDataListsByDate.get(dateValueList.get(i))) {
                        if (showNodeTypes.get(j).getNodeid() == deviceNodeHisData.getNodeID()) {
                            if (showNodeTypes.get(j).isShowTem()){
                                CellChildBean childBean=new CellChildBean();
                                childBean.setDoubleValue(deviceNodeHisData.getTem());
                                childBean.setStringValue(deviceNodeHisData.getTemString());
                                childBean.setHasValue(true);
                                childBeans.add(childBean);
                            }
                            if (showNodeTypes.get(j).isShowHum()){
                                CellChildBean childBean=new CellChildBean();
                                childBean.setDoubleValue(deviceNodeHisData.getHum());
                                childBean.setStringValue(deviceNodeHisData.getHumString());
                                childBean.setHasValue(true);
                                childBeans.add(childBean);
                            }
                            isContainNode=true;
                        }
                    }
                    // A node with no record at this time gets "--" placeholder cells with hasValue
                    // false. The placeholders keep the columns aligned, and the PDF min and max
                    // leave them out.
                    if (!isContainNode){
                        if (showNodeTypes.get(j).isShowTem()){
                            CellChildBean childBean=new CellChildBean();
                            childBean.setDoubleValue(0);
                            childBean.setStringValue("--");
                            childBean.setHasValue(false);
                            childBeans.add(childBean);
                        }
                        if (showNodeTypes.get(j).isShowHum()){
                            CellChildBean childBean=new CellChildBean();
                            childBean.setDoubleValue(0);
                            childBean.setStringValue("--");
                            childBean.setHasValue(false);
                            childBeans.add(childBean);
                        }
                    }
                }
               cells.add(childBeans);
            }
            // By default the first four analog columns are selected. With six columns,
            // selectedTitleList becomes [0, 1, 2, 3, 4] and the first four AnalogBeans are marked
            // selected.
            colTitleArray=new String[colTitles.size()];
            analogNames.clear();
            selectedTitleList.clear();
            selectedTitleList.add(0);
            for (int i=0;i<colTitles.size();i++){
                colTitleArray[i]=colTitles.get(i).getTitleName();
                analogNames.add(new AnalogBean(colTitles.get(i).getNodeName(),colTitles.get(i).getTitleName(),i<4,colTitles.get(i).getNodeId(), colTitles.get(i).getNodeAnalogNum()));
                if (i<4){
                    selectedTitleList.add(i+1);
                }
            }
        }
    }
    /**
     * Starts this screen with the extras that initView reads back under the same keys.
     */
    public static void goActivity(Activity activity, String deviceAddress,String deviceName, Device device) {
        Intent intent = new Intent(activity, BluetoothPrintForDeviceActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("device", device);
        activity.startActivity(intent);
    }

    boolean isRunOk=true;
    @Override
    public void devicesNodeHisSuccess(List<DeviceNodeHisData> list) {
        // A new result starts with every row selected, so the icon is reset to on.
        img_select_all.setSelected(true);
        dataList.clear();
        dataList.addAll(list);
        for (DeviceNodeHisData deviceNodeHisData:dataList){
            deviceNodeHisData.setSelected(true);
            // Locale.US keeps a dot decimal separator whatever the device locale, and values are
            // rounded to two places: 23.456 becomes "23.46".
            deviceNodeHisData.setHumString(String.format(Locale.US,"%.2f",deviceNodeHisData.getHum()));
            // Node types 5 and 8 show the record's text instead of a formatted number, but getTem
            // is still stored as the cell's numeric value for the PDF min and max.
            if (deviceNodeHisData.getNodeType() == 5 || deviceNodeHisData.getNodeType() == 8) {
                deviceNodeHisData.setTemString(deviceNodeHisData.getText());
            }else {
                deviceNodeHisData.setTemString(String.format(Locale.US,"%.2f",deviceNodeHisData.getTem()));
            }
        }
        setDatas(dataList,mDevice,interval,second);
        // The spinner is dismissed before the posted row build has run.
        progressDialog.dismiss();
    }

    @Override
    public void devicesNodeHisFail(String text) {
        // The spinner is dismissed on failure as well, so the screen does not stay blocked.
        progressDialog.dismiss();
        toast(text);
    }
    /**
     * Opens the time dialog starting from TimeUtil's start and end values. On confirm, the
     * selection is read as "~"-separated parts: begin time, end time, an integer interval, and a
     * time that is converted to seconds.
     */
    private void chooseTime() {
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0),TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... params) {
                String datetime = hhmmDialog.getSelectedItem();
                String[] timeGroup = datetime.split("~");
                // The query runs only when begin is strictly earlier than end; an equal or
                // reversed pair reopens the dialog and shows an error.
                if (DateUtil.StringDateTime(timeGroup[0]).getTime() < DateUtil.StringDateTime(timeGroup[1]).getTime()) {
                    beginTime = timeGroup[0];
                    endTime = timeGroup[1];
                    interval=Integer.parseInt(timeGroup[2]);
                    second = TimeUtil.getDateSeconds(timeGroup[3]);
                    mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(BluetoothPrintForDeviceActivity.this, getString(R.string.select_time_error));
                }

            }
        });
        hhmmDialog.show();
    }
    OutputStream outputStream = null;
    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages keeps a posted row build or refresh from running
        // after the activity is gone.
        super.onDestroy();
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }

        // Closes a document stream that alterDocument opened into this field, if one is still
        // open.
        if (outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }

    }
    private static final int REQUEST_CONNECT_DEVICE = 1;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write storage are requested together, and the result handler continues only when
     * both are granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Filled on the export thread with the selected analog columns in column order; it lines up
     * with cell positions 1 to n of each exported row.
     */
    List<AnalogBean> selectedAnalogNames=new ArrayList<>();
    /**
     * Holds the saved file path for the success message; it is empty when the PDF went to a picked
     * document.
     */
    String filepath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used when the document picker is started, so only the picker's
        // result with a URI triggers writing.
        if (requestCode == 11 && data != null && data.getData() != null) {
            alterDocument(data.getData());
        }
    }

    /**
     * Opens a write stream on the document the user picked and writes the PDF into it. The empty
     * file name is ignored because the stream is used.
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
     * 检查存储权限后导出PDF
     */
    public  void verifyStoragePermissions(Activity activity) {
        // On Android 10 (Q) and later the user picks the destination through the system document
        // picker and the writing continues in onActivityResult. Earlier versions write to a fixed
        // folder after the storage permission check.
        outputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents";
            Uri uri = Uri.parse(tempPath);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // The suggested name is the device name followed by "begin~end" and ".pdf"; the user
            // can change it in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, mDeviceName+beginTime+"~"+endTime + ".pdf");
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
            activity.startActivityForResult(intent, 11);
        } else {
            try {
                //检测是否有写的权限
                int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission, the request is made and the export continues from
                // onRequestPermissionsResult; with permission, the file is written at once.
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，申请权限。
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE);
                } else {
                    createPdf(mDeviceName+beginTime+"~"+endTime, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Checks the permissions again rather than reading grantResults, and exports only
                // if both are now granted; a refusal ends silently.
                if (ContextCompat.checkSelfPermission(BluetoothPrintForDeviceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(BluetoothPrintForDeviceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    createPdf(mDeviceName+beginTime+"~"+endTime, null);
                }
                break;
        }
    }
    /**
     * 创建新PDF文件
     */
    public void createPdf(String fileName, OutputStream outputStream) {
        // The spinner is shown through runOnUiThread, so the method also works when called off the
        // main thread; all PDF work then runs on a new thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        // Cleared here and filled on the worker thread, so each export starts from the current
        // analog selection.
        selectedAnalogNames.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The export is skipped if the activity was destroyed before the thread started.
                if (!isDestroyed()) {
                    PdfDocument pdfDocument = null;
                    try {
                        for (int j = 0; j < analogNames.size(); j++) {
                            if (analogNames.get(j).isSelect()) {
                                selectedAnalogNames.add(analogNames.get(j));
                            }
                        }
                        File file;
                        // With no stream, the file goes to a folder named after the app followed
                        // by "PDF" on external storage, and the folder is created if it is
                        // missing. With a stream, the picked document is written.
                        if (outputStream == null) {
                            String folderName = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF" + "/";
                            File folder = new File(folderName);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                            file = new File(folderName + fileName + ".pdf");
                            pdfDocument = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                            filepath = file.getAbsolutePath();
                        } else {
                            filepath = "";
                            pdfDocument = new PdfDocument(new PdfWriter(outputStream));
                        }

                        // B5 page size; the final true argument is passed to iText's Document
                        // constructor, which takes it as immediate flush.
                        Document document = new Document(pdfDocument, PageSize.B5, true);
                        // If the font cannot be loaded, the title paragraph is not added and
                        // songTi stays null for the cells below.
                        PdfFont songTi = null;
                        //字体设置
                        try {
                            //载入字体，使得iText支持中文
                            songTi = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);
                            //设置字体样式
                            Paragraph paragraph = new Paragraph(mDeviceName);
                            paragraph.setFont(songTi);
                            paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                            paragraph.setFontSize(16f);
                            paragraph.setTextAlignment(TextAlignment.CENTER);
                            //将段落内容加入文档中
                            document.add(paragraph);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //创建带有20%、30%、20%、30%宽度的4列表格
                        UnitValue[] pointValues = new UnitValue[]{UnitValue.createPercentValue(20), UnitValue.createPercentValue(30), UnitValue.createPercentValue(20), UnitValue.createPercentValue(30)};
                        // The summary table is four columns of label and value pairs, so every row
                        // needs exactly four cells, including the closing row.
                        Table myTable = new Table(pointValues).setWidth(UnitValue.createPercentValue(100));
                        Cell cell = new Cell().add(new Paragraph(getString(R.string.update_device_name))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(mDeviceName)).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(getString(R.string.start_time))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(beginTime)).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(getString(R.string.end_time))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(endTime)).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(getString(R.string.export_time))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        // Summary row for each selected analog column: the maximum and minimum
                        // over the exported rows that have a value, with position i+1 skipping the
                        // time cell.
                        for (int i=0;i<selectedAnalogNames.size();i++){
                            List<Double> data=new ArrayList<>();
                            data.clear();
                            for (CellsBean cellsBean:selectedPrintCells){
                                if (cellsBean.getValues().get(i+1).isHasValue()){
                                    data.add(cellsBean.getValues().get(i+1).getDoubleValue());
                                }

                            }
                            cell = new Cell().add(new Paragraph(selectedAnalogNames.get(i).getNodeName()+selectedAnalogNames.get(i).getName()+getString(R.string.max_value))).setFont(songTi);//设置单元格内容
                            myTable.addCell(cell);
                            // The ternary's type is double, so an empty list prints "0.0". For
                            // values 21.5, "--" and 23.0, the maximum is 23.0 and the minimum
                            // 21.5.
                            cell = new Cell().add(new Paragraph(String.valueOf(data.size()>0?(double)Collections.max(data):0))).setFont(songTi);//设置单元格内容
                            myTable.addCell(cell);
                            cell = new Cell().add(new Paragraph(selectedAnalogNames.get(i).getNodeName()+selectedAnalogNames.get(i).getName()+getString(R.string.min_value))).setFont(songTi);//设置单元格内容
                            myTable.addCell(cell);
                            cell = new Cell().add(new Paragraph(String.valueOf(data.size()>0?(double)Collections.min(data):0))).setFont(songTi);//设置单元格内容
                            myTable.addCell(cell);
                        }
                        // The count of exported rows, followed by two empty cells that complete
                        // the fourth summary row.
                        cell = new Cell().add(new Paragraph(getString(R.string.total_count))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(String.valueOf(selectedPrintCells.size()))).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph()).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph()).setFont(songTi);//设置单元格内容
                        myTable.addCell(cell);

                        //将表格添加到文档
                        document.add(myTable.setHorizontalAlignment(HorizontalAlignment.CENTER));

                        Paragraph paragraph = new Paragraph("\n");
                        paragraph.setTextAlignment(TextAlignment.CENTER);
                        document.add(paragraph);

                        //创建表格
                        myTable = new Table(selectedAnalogNames.size()+2).setWidth(UnitValue.createPercentValue(100));
                        // The detail table has the selected columns plus two: device address,
                        // record time, then one header per selected analog name, in the same
                        // ascending order as the row cells.
                        cell = new Cell().add(new Paragraph(getString(R.string.update_device_address))).setFont(songTi).setBackgroundColor(new DeviceRgb(221, 234, 238));//设置单元格内容
                        myTable.addCell(cell);
                        cell = new Cell().add(new Paragraph(getString(R.string.recordtime))).setFont(songTi).setBackgroundColor(new DeviceRgb(221, 234, 238));//设置单元格内容
                        myTable.addCell(cell);
                        for (AnalogBean analogBean :analogNames){
                            if (analogBean.isSelect()) {
                                cell = new Cell().add(new Paragraph(analogBean.getName())).setFont(songTi).setBackgroundColor(new DeviceRgb(221, 234, 238));//设置单元格内容
                                myTable.addCell(cell);
                            }
                        }

                        // Each row adds the address, then every cell of the projected row: the
                        // time and the selected values, "--" included. That gives selected + 2
                        // cells, which fills exactly one table row.
                        for (CellsBean cellsBean :selectedPrintCells){
                            cell = new Cell().add(new Paragraph(mDevice.getDeviceAddr())).setFont(songTi);//设置单元格内容
                            myTable.addCell(cell);
                            for (CellChildBean cellChildBean:cellsBean.getValues()){
                                cell = new Cell().add(new Paragraph(cellChildBean.getStringValue())).setFont(songTi);//设置单元格内容
                                myTable.addCell(cell);
                            }
                        }
                        //将表格添加到文档并关闭流
                        document.add(myTable.setHorizontalAlignment(HorizontalAlignment.CENTER));
                        // Closing the document writes out the PDF.
                        document.close();
                        // The success dialog shows filepath, which is empty when a picked document
                        // was used.
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Utils.successDialog(BluetoothPrintForDeviceActivity.this,  getString(R.string.save_pdf_in_phone, filepath));
                                }
                            });
                        }
                    } catch (FileNotFoundException | PdfException e) {
                        // On a missing file or an iText error, the spinner is closed and a save
                        // failure dialog is shown if the activity is still alive.
                        e.printStackTrace();
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Utils.errorDialog(BluetoothPrintForDeviceActivity.this, "保存失败");
                                }
                            });
                        }
                    } finally {
                        // Runs on success and on failure: the PDF document is closed and the
                        // stream passed to this call is closed too.
                        Utils.closePdf(pdfDocument);
                        if (outputStream!=null){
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
}
