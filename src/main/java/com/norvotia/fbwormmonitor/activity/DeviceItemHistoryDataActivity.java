/*
 * Loads and shows the history readings of one device, either as a table or as a line chart, with a
 * floating icon that opens a Bluetooth print screen. initView reads the intent extras, builds the
 * progress dialog, time dialog and both fragments, and shows the table first; initListener relies
 * on the views found there, so it has to run after initView. A time range picked by radio button
 * or dialog sets the shared fields beginTime, endTime, interval and second. The first load asks
 * the presenter for the device, and devicesSuccess then requests history; later loads request
 * history directly. devicesNodeHisSuccess formats the rows, hands them to the visible fragment and
 * closes the spinner.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceHisDataContract;
import com.norvotia.fbwormmonitor.fragment.DeviceItemHisDataChartFragment;
import com.norvotia.fbwormmonitor.fragment.DeviceItemHisDataTableFragment;
import com.norvotia.fbwormmonitor.presenter.DeviceHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.DragView;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类 名：DeviceItemHistoryDataActivity
 * 类描述: 设备历史数据的Activity
 */
public class DeviceItemHistoryDataActivity  extends BaseActivity<DeviceHisDataPresenter> implements DeviceHisDataContract.DeviceNodeHisDataView {
    /**
     * Read from the "deviceAddress" extra and passed as the address in every presenter request.
     */
    private String mDeviceAddr;
    private String mDeviceName;

    private ImageView backBtn;
    private ImageView img_his_show_type;///数据表和折线图切换的图片
    private TextView tv_his_show_type;///数据表和折线图切换的文件文本框
    private ProgressDialog progressDialog;

    private TextView tv_relay_name;//页面名称

    /**
     * 设备节点相关信息
     */
    private int interval = 0;//时间间隔
    /**
     * One list instance is kept for the whole screen: it is cleared and refilled on each history
     * reply, and this same object is given to the fragments.
     */
    List<DeviceNodeHisData> dataList = new ArrayList<>();//列表数据

    private DeviceItemHisDataTableFragment tableFragment;
    private DeviceItemHisDataChartFragment chartFragment;
    /**
     * Null until the first switchFragment call in initView; the toggle handler and
     * devicesNodeHisSuccess use it to decide which fragment receives data.
     */
    private Fragment currentFragment;
    /**
     * True until the first load, which fetches the device before its history; every later load
     * requests history only.
     */
    private boolean isFirst = true;

    /**
     * The instant a range button was chosen; both ends of the range are derived from this one
     * value.
     */
    private long time;
    private String endTime;
    private String beginTime;

    private Device mDevice;
    private long second=0;//前端返回数据的秒钟

    //最近一天、最近一月、选择时间等功能
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;
    /**
     * Created once in initView and reused; chooseTime sets a new listener on it each time it is
     * opened.
     */
    private SelectHhmmDialog hhmmDialog;
    private DragView img_printer;//蓝牙打印变成浮动式的图标

    @Override
    protected DeviceHisDataPresenter loadPresenter() {
        // Supplies the presenter that BaseActivity exposes as mPresenter.
        return new DeviceHisDataPresenter();
    }

    @Override
    protected void initListener() {
        //回退键监听
        backBtn.setOnClickListener((l) -> {
            DeviceItemHistoryDataActivity.this.finish();
        });

        //列表数据和折线图切换，功能逻辑
        tv_his_show_type.setOnClickListener(l->{
            // With no current fragment nothing switches. After a switch, the newly visible
            // fragment is given the current dataList, because history replies only feed the
            // fragment that was visible when they arrived.
            if (currentFragment != null && currentFragment instanceof DeviceItemHisDataChartFragment) {
                switchFragment(tableFragment);
            } else if (currentFragment != null && currentFragment instanceof DeviceItemHisDataTableFragment) {
                switchFragment(chartFragment);
            }
            if (currentFragment instanceof DeviceItemHisDataChartFragment) {
                ((DeviceItemHisDataChartFragment) currentFragment).setDatas(dataList, mDevice);
            } else if (currentFragment instanceof DeviceItemHisDataTableFragment) {
                ((DeviceItemHisDataTableFragment) currentFragment).setDatas(dataList, mDevice, interval, second);
            }
        });


        // Each range button sets endTime to now, resets interval to 0 and sets beginTime to now
        // minus the span. For example, one day gives beginTime one day before time. The dialog's
        // button has no case here, so checking it only updates time, endTime and interval. Each
        // case shows the spinner, which a reply closes.
        radioGroup
                .setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
                    time = DateUtil.currentTimeMillisLong();
                    endTime = DateUtil.formatDatetime(time);//结束时间
                    interval = 0;
                    switch (checkedId) {
                        case R.id.radiobutton_seven_day://最近七天
                            beginTime = DateUtil.datetimeFormat
                                    .format(DateUtil
                                            .DateAddDay(DateUtil
                                                    .timeMillisToDate(time), -7));
                            second=TimeUtil.getDateSeconds(beginTime);
                            if (isFirst) {
                                mPresenter.getDeviceNodes(mDeviceAddr);
                                isFirst = false;
                            } else {
                                mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                            }
                            progressDialog.show();
                            break;
                        case R.id.radiobutton_one_month://最近一个月
                            // Moves back one calendar month rather than a fixed number of days.
                            beginTime = DateUtil.datetimeFormat
                                    .format(DateUtil
                                            .DateAddMonth((DateUtil
                                                    .timeMillisToDate(time)), -1));
                            second=TimeUtil.getDateSeconds(beginTime);
                            if (isFirst) {
                                mPresenter.getDeviceNodes(mDeviceAddr);
                                isFirst = false;
                            } else {
                                mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                            }
                            progressDialog.show();
                            break;
                        case R.id.radiobutton_one_day://最近一天
                            beginTime = DateUtil.datetimeFormat
                                    .format(DateUtil
                                            .DateAddDay(DateUtil
                                                    .timeMillisToDate(time), -1));
                            second=TimeUtil.getDateSeconds(beginTime);
                            if (isFirst) {
                                mPresenter.getDeviceNodes(mDeviceAddr);
                                isFirst = false;

                            } else {
                                mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                            }
                            progressDialog.show();
                            break;
                    }
                });
        /**
         * 在没有获取网络前初始化为第一天的数据
         */
        radioButton_OneDay.setChecked(true);

        // isDrag lets a drag end without also opening the print screen.
        img_printer.setOnClickListener(l->{
            if(!img_printer.isDrag()) {//- 若当前的蓝牙图标的位置不是拖动状态，则允许页面跳转执行跳转打印界面
                BluetoothPrintForDeviceActivity.goActivity(DeviceItemHistoryDataActivity.this,mDeviceAddr,mDeviceName,mDevice);
            }
        });

        // The custom range comes from the dialog rather than from the group's checked change.
        radiobutton_select_data.setOnClickListener(l->{
            chooseTime();
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // The device arrives as a Serializable extra, and the keys must match those written in
        // goActivity.
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            mDevice=(Device)getIntent().getSerializableExtra("device");
        }

        //进度条对话框的属性
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形，默认的style就是ProgressDialog.STYLE_SPINNER
        // The dialog is closed by the history reply, or by the device reply when no history
        // request follows it.
        progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false);//点击进度条以外的区域，进度条是否消失
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        progressDialog.setMessage(getString(R.string.progress_wating_hint));

        hhmmDialog=new SelectHhmmDialog(this);
        backBtn = (ImageView) findViewById(R.id.img_back);
        tv_relay_name = (TextView) findViewById(R.id.tv_relay_name);
        // A missing or empty name shows an empty title.
        tv_relay_name.setText(TextUtils.isEmpty(mDeviceName) ? "" : mDeviceName);

        img_his_show_type=findViewById(R.id.img_his_show_type);
        tv_his_show_type=findViewById(R.id.tv_his_show_type);

        img_printer=findViewById(R.id.img_printer);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data=(RadioButton)findViewById(R.id.radiobutton_select_data);

        tableFragment = new DeviceItemHisDataTableFragment();
        chartFragment = new DeviceItemHisDataChartFragment();
        // Table mode is the first view; the chart fragment is only added on the first toggle.
        switchFragment(tableFragment);
    }

    /**
     * 选择查看数据  对话框
     */
    private void chooseTime(){

        // Seeds the dialog with the two default times that TimeUtil.getStartOrEndTime gives for 0
        // and 1.
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0),TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... objects) {
                // The selection is expected as at least four "~"-separated parts: begin, end, an
                // integer interval, and a time string converted to seconds for the table.
                String[] results=hhmmDialog.getSelectedItem().split("~");
                // Only a begin strictly earlier than the end is accepted. An equal or reversed
                // range reopens the dialog with an error, and the previous beginTime and endTime
                // stay as they were.
                if(DateUtil.StringDateTime(results[0]).getTime()<DateUtil.StringDateTime(results[1]).getTime()) {
                    beginTime=results[0];
                    endTime=results[1];
                    interval=Integer.parseInt(results[2]);
                    second=TimeUtil.getDateSeconds(results[3]);//表格，折现图转换
                    if(isFirst){
                        mPresenter.getDeviceNodes(mDeviceAddr);
                        isFirst = false;
                    }else{
                        mPresenter.getDeviceNodeHistoryData(mDeviceAddr, "", beginTime, endTime);
                    }
                    progressDialog.show();
                }else {

                    hhmmDialog.show();
                    Utils.errorDialog(DeviceItemHistoryDataActivity.this,getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }


    @Override
    protected void otherViewClick(View v) {

    }

    private void switchFragment(Fragment targetFragment) {
        // Every switch uses the 3D reversal enter and exit animations.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(
                        R.animator.fragment_second_3d_reversal_enter,
                        R.animator.fragment_second_3d_reversal_exit);

        // On the first call there is no current fragment to hide, so the target is just added.
        if (currentFragment == null) {
            hideRestoredFragments(transaction, targetFragment);
            transaction.add(R.id.frame_layout, targetFragment).commit();

        } else {
            // A fragment not yet added is added while the current one is hidden. One already added
            // is shown and the current one hidden. Switching to the fragment already shown commits
            // nothing.
            if (!targetFragment.isAdded()) {

                transaction.hide(currentFragment)
                        .add(R.id.frame_layout, targetFragment).commit();
                System.out.println("还没添加呢");

            } else {
                if (currentFragment != targetFragment) {
                    transaction.hide(currentFragment).show(targetFragment)
                            .commit();
                    System.out.println("添加了( ⊙o⊙ )哇");

                }

            }
        }

        // The label offers the other mode: while the chart is shown the control reads "data
        // table", and while the table is shown it reads "line chart".
        currentFragment = targetFragment;
        if(targetFragment instanceof DeviceItemHisDataChartFragment){
            img_his_show_type.setImageResource(R.mipmap.icon_data_table);
            tv_his_show_type.setText(getString(R.string.data_table));
        }else if(targetFragment instanceof DeviceItemHisDataTableFragment){
            img_his_show_type.setImageResource(R.mipmap.icon_data_chart);
            tv_his_show_type.setText(getString(R.string.line_chart));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_hisdata;
    }

    /**
     * Starts this screen; the three extra keys must match those read in initView.
     */
    public static void goActivity(Activity activity, String deviceAddress, String deviceName,Device device) {
        Intent intent = new Intent(activity, DeviceItemHistoryDataActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("device",device);
        activity.startActivity(intent);
    }

    @Override
    public void devicesNodeHisSuccess(List<DeviceNodeHisData> devicenodeHisDatas) {
        // Replaces the rows with the reply and fills their display strings. Humidity always gets
        // two decimals. Node types 5 and 8 show their text field as temperature, and the rest show
        // temperature with two decimals. Locale.US keeps the decimal point, so 23.456 becomes
        // "23.46".
        dataList.clear();
        dataList.addAll(devicenodeHisDatas);
        for (DeviceNodeHisData deviceNodeHisData : dataList) {
            deviceNodeHisData.setHumString(String.format(Locale.US, "%.2f",
                    deviceNodeHisData.getHum()));
            if(deviceNodeHisData.getNodeType()==5||deviceNodeHisData.getNodeType()==8){
                deviceNodeHisData.setTemString(deviceNodeHisData.getText());
            }else{
                deviceNodeHisData.setTemString(String.format(Locale.US, "%.2f",
                        deviceNodeHisData.getTem()));
            }

        }
        // Only the visible fragment is updated; the other one gets this data when the toggle
        // switches to it.
        if (currentFragment instanceof DeviceItemHisDataChartFragment) {
            ((DeviceItemHisDataChartFragment) currentFragment).setDatas(dataList, mDevice);
        } else if (currentFragment instanceof DeviceItemHisDataTableFragment) {
            ((DeviceItemHisDataTableFragment) currentFragment).setDatas(dataList, mDevice,interval,second);
        }
        progressDialog.dismiss();
    }

    @Override
    public void devicesNodeHisFail(String erro) {
        // On failure the spinner closes, the message is shown, and dataList keeps the previous
        // rows.
        progressDialog.dismiss();
        toast(erro);
    }

    @Override
    public void devicesSuccess(Device devices) {
        // A null device leaves mDevice unchanged and sends no history request, so the spinner
        // closes here.
        if (devices != null) {
            mDevice=devices;
            // Requests history for the beginTime and endTime set by the selection that started
            // this load.
            mPresenter.getDeviceNodeHistoryData(mDeviceAddr,"",beginTime,endTime);
        }else {
            progressDialog.dismiss();
        }

    }

    @Override
    public void devicesFail(String erro) {
        // If the device request fails, no history request follows, so the spinner closes here.
        progressDialog.dismiss();
        toast(erro);
    }
}
