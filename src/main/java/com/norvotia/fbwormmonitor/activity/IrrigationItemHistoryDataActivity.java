/*
 * Queries a device's irrigation history for a chosen time range and shows it as a table with one
 * row per timestamp and one column per enabled factor. A range picked from the radio group or from
 * the custom time dialog sets beginTime and endTime. The first query fetches the device's factor
 * list through the presenter, and factorsSuccess then requests the history; later queries request
 * the history directly. irrigateHisDataSuccess hands the records to setDatas, which groups them by
 * time and builds the rows on a worker thread through initRowCol. It then signals mHandler to
 * render the table on the UI thread.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.StockListAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.bean.ShowFactorType;
import com.norvotia.fbwormmonitor.contract.IrrigationItemHistoryDataContract;
import com.norvotia.fbwormmonitor.presenter.IrrigationItemHistoryDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.DragView;
import com.norvotia.fbwormmonitor.view.PanelListView;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @Des: 灌溉历史记录 表格形式
 **/
public class IrrigationItemHistoryDataActivity extends BaseActivity<IrrigationItemHistoryDataPresenter> implements IrrigationItemHistoryDataContract.IrrigationItemHistoryDataView {

    /**
     * Shown on every query and dismissed by the success and failure callbacks; initView creates
     * it, so it must exist before the first radio selection fires a query.
     */
    private ProgressDialog progressDialog;

    private ImageView backBtn;
    private TextView tv_relay_name;
    private DragView img_printer;
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;

    private List<String> colTitles;
    /**
     * Table rows built by initRowCol; each row holds the time followed by one value per enabled
     * factor, so its size is one more than the column title count.
     */
    private List<List<String>> cells;
    private String[] colTitleArray;
    private PanelListView panelListView;
    private StockListAdapter mAdapter;

    List<IrrigateFactorHisDataBean> dataList = new ArrayList<>();


    private String mDeviceAddr;
    private String mDeviceName;

    private String beginTime;
    private String endTime;
    /**
     * True until a factor fetch starts; while true, a query first loads the Device through
     * getFactors, and factorsFail sets it back so the next query retries the fetch.
     */
    private boolean isFirst = true;
    private long time;
    private SelectHhmmDialog hhmmDialog;
    /**
     * Device returned by factorsSuccess; its factor list supplies the table columns, and it is
     * passed on to the print screen.
     */
    private Device mDevice;
    //按时间分组的所有数据
    private HashMap<String, List<IrrigateFactorHisDataBean>> mulHisDataListsByDate = new HashMap<>();
    //存放时间的数组
    private List<String> dateValueList = new ArrayList<>();


    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread; the
     * worker thread in setDatas signals it once cells and colTitleArray are rebuilt, and the
     * message number is not read.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty result hides the table and shows a no-data toast instead.
            if (cells.size() > 0 && colTitleArray != null) {
                panelListView.setVisibility(View.VISIBLE);
                panelListView.removeAllViews();
                panelListView.setHeaderListData(colTitleArray);

                // The column count passed to the adapter is the factor titles plus one for the
                // leading time column; for example, three enabled factors give rows of four
                // strings and a count of four.
                mAdapter = new StockListAdapter(IrrigationItemHistoryDataActivity.this, cells, R.layout.item_hisdev, colTitleArray.length + 1);
                panelListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(IrrigationItemHistoryDataActivity.this, getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
                panelListView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Id and type of each enabled factor in column order, rebuilt by initRowCol and used to match
     * history records to columns and to choose switch or analog formatting.
     */
    private List<ShowFactorType> showFactorIds = new ArrayList<>();


    /**
     * Starts this screen; initView reads the two extras back under the same keys, and a missing
     * device name leaves the title blank.
     */
    public static void goActivity(Activity activity, String deviceAddr, String deviceName) {
        Intent intent = new Intent(activity, IrrigationItemHistoryDataActivity.class);
        intent.putExtra("deviceAddress", deviceAddr);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);
    }

    @Override
    protected IrrigationItemHistoryDataPresenter loadPresenter() {
        return new IrrigationItemHistoryDataPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrigation_historydata_table;
    }

    @Override
    protected void initListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置时间的监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every range ends at the current time; only the start moves back by one day,
                // seven days or one month from that same instant, so begin and end share one clock
                // reading.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);
                // A checked id outside these three cases falls through without querying; custom
                // ranges are queried from chooseTime instead.
                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));//一天
                        if (isFirst) {
                            mPresenter.getFactors(mDeviceAddr, "", "");
                            isFirst = false;
                        } else {
                            mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        }
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));//一周
                        if (isFirst) {
                            mPresenter.getFactors(mDeviceAddr, "", "");
                            isFirst = false;
                        } else {
                            mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        }
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));//一月
                        if (isFirst) {
                            mPresenter.getFactors(mDeviceAddr, "", "");
                            isFirst = false;
                        } else {
                            mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                        }
                        progressDialog.show();
                        break;
                }
            }
        });
        //默认选择一天
        radioButton_OneDay.setChecked(true);


        //点击跳转打印页面
        img_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DragView can be dragged around the screen; a click that ends a drag is ignored,
                // so moving the button does not open the print screen.
                if (!img_printer.isDrag()) {
                    BluetoothPrintForIrrigationActivity.goActivity(IrrigationItemHistoryDataActivity.this, mDeviceAddr, mDeviceName, mDevice);
                }
            }
        });

        //选择时间 dialog
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });


    }

    @Override
    protected void initView() {

        // Both extras may be null; a null or empty device name leaves the title text empty.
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

        backBtn = (ImageView) findViewById(R.id.img_back);
        tv_relay_name = (TextView) findViewById(R.id.tv_relay_name);
        if (!TextUtils.isEmpty(mDeviceName)) {
            tv_relay_name.setText(mDeviceName);
        } else {
            tv_relay_name.setText("");
        }
        img_printer = (DragView) findViewById(R.id.img_printer);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);

        // cells starts empty, so the handler's size check works before any query finishes.
        colTitles = new ArrayList<>();
        cells = new ArrayList<>();
        panelListView = (PanelListView) view.findViewById(R.id.panel_listview);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    public void factorsSuccess(Device device) {

        // The history request waits for the Device so that initRowCol has a factor list to build
        // columns from.
        if (device != null) {
            mDevice = device;
            mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
        }

    }

    @Override
    public void factorsFail(String message) {
        isFirst = true;
        progressDialog.dismiss();
        toast(message);
    }

    @Override
    public void irrigateHisDataSuccess(List<IrrigateFactorHisDataBean> irrigationFactorBeanList) {
        //表格
        dataList.clear();
        // The presenter's list is copied into dataList after clearing, so each result replaces the
        // previous query's records instead of adding to them.
        dataList.addAll(irrigationFactorBeanList);
        setDatas(dataList, mDevice);
        progressDialog.dismiss();

    }

    @Override
    public void irrigateHisDataFail(String message) {
        progressDialog.dismiss();
        toast(message);
    }


    //选择时间
    private void chooseTime() {
        // The dialog opens with TimeUtil.getStartOrEndTime(0) as the default start and
        // getStartOrEndTime(1) as the default end.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... objects) {

                String hhmmStr = hhmmDialog.getSelectedItem();
                // The selected item holds the start and end joined by a tilde, so "A~B" gives
                // begin A at index 0 and end B at index 1.
                String[] split = hhmmStr.split("~");
                //起始时间必须小于结束时间
                Date beginTimeDate = DateUtil.StringDateTime(split[0]);
                Date endTimeDate = DateUtil.StringDateTime(split[1]);
                long beginTimeTime = beginTimeDate.getTime();
                long endTimeTime = endTimeDate.getTime();
                // Equal times are rejected as well; on rejection the dialog is shown again with an
                // error so the user can pick another range, and no query is sent.
                if (beginTimeTime < endTimeTime) {
                    beginTime = split[0];
                    endTime = split[1];
                    // Same first-query rule as the radio buttons: load the Device first, then the
                    // history through factorsSuccess.
                    if (isFirst) {
                        mPresenter.getFactors(mDeviceAddr, "", "");
                        isFirst = false;
                    } else {
                        mPresenter.getIrrigationHistoryData(mDeviceAddr, beginTime, endTime, "");
                    }
                    progressDialog.show();

                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(IrrigationItemHistoryDataActivity.this, getString(R.string.select_time_error));
                }

            }
        });
        hhmmDialog.show();
    }

    /**
     * Groups records by createTime into mulHisDataListsByDate and keeps first-seen time order in
     * dateValueList, since the HashMap has no order; within one time only the first record of each
     * factorId is kept. For example, records (t1,f1), (t1,f1), (t1,f2), (t2,f1) give dateValueList
     * [t1, t2], with t1 holding f1 and f2 and t2 holding f1. Building the rows then runs on a
     * worker thread.
     */
    public void setDatas(List<IrrigateFactorHisDataBean> millData, final Device device) {

        dateValueList.clear();
        mulHisDataListsByDate.clear();

        for (IrrigateFactorHisDataBean data : millData) {
            // For a time already seen, scan its list and append only if no record with the same
            // factorId is there.
            if (mulHisDataListsByDate.get(data.getCreateTime()) != null) {//该时间已有数据，同一因子只保留一条
                String onlyOnePK = data.getCreateTime();
                List<IrrigateFactorHisDataBean> dataLists = mulHisDataListsByDate.get(onlyOnePK);
                boolean isAdd = true;
                for (int i = 0; i < dataLists.size(); i++) {
                    if (data.getFactorId().equals(dataLists.get(i).getFactorId())) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    dataLists.add(data);
                }
                mulHisDataListsByDate.put(onlyOnePK, dataLists);
            } else {
                dateValueList.add(data.getCreateTime());
                List<IrrigateFactorHisDataBean> dataLists = new ArrayList<>();
                dataLists.add(data);
                mulHisDataListsByDate.put(data.getCreateTime(), dataLists);
            }
        }

        // initRowCol runs off the UI thread, and the handler message makes rendering wait until
        // cells and colTitleArray are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initRowCol(device);
                mHandler.sendEmptyMessage(1);
            }
        }).start();

    }

    /**
     * Builds column titles from the Device's enabled factors in list order and one row per time in
     * dateValueList. With no grouped records the rows become empty and colTitleArray keeps its
     * previous value, so the handler shows the no-data toast.
     */
    public void initRowCol(Device device) {

        colTitles.clear();
        List<List<String>> newCells = new ArrayList<>();
        showFactorIds.clear();


        if (mulHisDataListsByDate.size() > 0) {
            List<IrrigationFactorBean> factorList = device.getIrrigationFactorDOS();

            //根据设备返回的因子列表赋值列表
            for (IrrigationFactorBean bean : factorList) {
                // Only factors whose enabled value is 1 become columns; a title is the name plus
                // the unit in parentheses when a unit is set, so name Flow and unit m3/h give
                // "Flow(m3/h)".
                if (bean != null && bean.getEnabled() == 1) {
                    String colTitle = bean.getFactorName() + (TextUtils.isEmpty(bean.getUnit()) ? "" : "(" + bean.getUnit() + ")");
                    colTitles.add(colTitle);
                    showFactorIds.add(new ShowFactorType(bean.getFactorId(), bean.getFactorType()));
                }
            }

            // setDatas keeps at most one record per factor per time, so each factor adds exactly
            // one cell and every row has the time plus showFactorIds.size() cells.
            for (int i = 0; i < mulHisDataListsByDate.size(); i++) {
                List<String> strings = new ArrayList<>();
                strings.add(dateValueList.get(i));
                //给每一个factor匹配数据
                for (int j = 0; j < showFactorIds.size(); j++) {
                    boolean isSet = false;
                    //遍历该时间下的所有数据
                    for (IrrigateFactorHisDataBean historyBean : mulHisDataListsByDate.get(dateValueList.get(i))) {
                        if (showFactorIds.get(j).getFactorId().equals(historyBean.getFactorId()) ) {
                            String factorValue = "--";
                            // A signal of 0 or 200 leaves the cell as "--"; otherwise a type 2
                            // factor is a switch shown as 开 for value "1" and 关 for any other
                            // non-null value, and other types show the regular text, falling back
                            // to the raw value.
                            if(historyBean.getSignal()!=0 && historyBean.getSignal() !=200){
                                if (showFactorIds.get(j).getType() == 2) {
                                    //开关
                                    if (historyBean.getValue() != null) {
                                        String value = historyBean.getValue();
                                        factorValue = "1".equals(value) ? "开" : "关";
                                    }
                                } else {
                                    //模拟量
                                    if (historyBean.getRegularText() != null) {
                                        factorValue = historyBean.getRegularText();
                                    } else {
                                        if (historyBean.getValue() != null) {
                                            factorValue = historyBean.getValue();
                                        }
                                    }
                                }
                            }
                            strings.add(factorValue);
                            isSet = true;
                        }
                    }
                    if (!isSet) {
                        strings.add("--");
                    }
                }


                newCells.add(strings);
            }

            colTitleArray = new String[colTitles.size()];
            for (int i = 0; i < colTitles.size(); i++) {
                colTitleArray[i] = colTitles.get(i);
            }
        }
        // The handler reads this field to choose between drawing the table and showing the no-data
        // toast.
        cells = newCells;
    }


}
