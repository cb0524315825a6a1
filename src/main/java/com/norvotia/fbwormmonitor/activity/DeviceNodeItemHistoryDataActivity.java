/*
 * Shows one device node's history readings over a chosen time range, as a table or a line chart
 * that the user can toggle between. Views and node data are read in initView; initListener then
 * wires the controls and must run after it, since it uses those views. Choosing a range (one day,
 * seven days, one month, or a custom range from a dialog) stores beginTime and endTime and asks
 * the presenter for data, with a blocking progress dialog. The presenter answers through
 * devicesNodeHisSuccess or devicesNodeHisFail, which fill mDataList, pass it to the visible
 * fragment and dismiss the dialog.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.contract.DeviceNodeHisDataContract;
import com.norvotia.fbwormmonitor.fragment.DeviceNodeItemHisDataChartFragment;
import com.norvotia.fbwormmonitor.fragment.DeviceNodeItemHisDataTableFragment;
import com.norvotia.fbwormmonitor.presenter.DeviceNodeHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.DragView;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceNodeItemHistoryDataActivity extends BaseActivity<DeviceNodeHisDataPresenter>
        implements DeviceNodeHisDataContract.DeviceNodeHisDataView {

    private ImageView backBtn;

    private ImageView img_his_show_type;
    private TextView tv_his_show_type;

    /**
     * The fragment now on screen, or null before the first switchFragment; it decides both which
     * fragment receives data and what the toggle control shows.
     */
    private Fragment currentFragment;
    private DeviceNodeItemHisDataTableFragment tableFragment;
    private DeviceNodeItemHisDataChartFragment chartFragment;
    private String nodeName;
    private TextView tv_relay_name;
    private DeviceNode mDeviceNode;

    private ProgressDialog progressDialog;
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;
    /**
     * The range last requested, shared by the radio buttons, the custom dialog, onRestart and the
     * "begin~end" label handed to the fragments.
     */
    private String beginTime, endTime;
    private SelectHhmmDialog hhmmDialog;
    private long lastClickTime;
    private long time;
    /**
     * title数据 根据类型不同而不同
     */

    private String tempname = ""; // 温度名称
    private String huminame = ""; // 湿度名称
    private DragView img_printer;

    /**
     * Starts false in initData and only ever becomes true, after a triple click on the title; it
     * is passed to the table fragment only.
     */
    private boolean editUpdateAllowable;// 是否允许修改数据
    /**
     * Stays 1 when no node arrives in the intent, which gives both fragments the type-1 layout.
     */
    private int mNodetype = 1;
    /**
     * Holds the last successful result so the toggle can hand it to whichever fragment is shown
     * next.
     */
    private List<DeviceNodeHisData> mDataList = new ArrayList<>();
    private String deviceAddress;
    private String deviceName;

    /**
     * 启动Activity
     *
     * @param activity
     */
    public static void goActivity(Activity activity, int termID, String nodeName, DeviceNode mDeviceNode,
                                  String deviceAddress, String deviceName) {
        // Every extra is keyed by a plain string; initView reads back nodeName, deviceNode,
        // deviceAddress and deviceName under the same keys.
        Intent itemHis = new Intent(activity, DeviceNodeItemHistoryDataActivity.class);
        itemHis.putExtra("termID", termID);
        itemHis.putExtra("nodeName", nodeName);
        itemHis.putExtra("deviceNode", mDeviceNode);
        itemHis.putExtra("deviceAddress", deviceAddress);
        itemHis.putExtra("deviceName", deviceName);
        activity.startActivity(itemHis);
    }

    /**
     * 底部radio按钮点击监听
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // End time is always "now"; only the start moves back by one day, seven days or one
            // month from that same instant.
            time = DateUtil.currentTimeMillisLong();
            endTime = DateUtil.formatDatetime(time);
            switch (checkedId) {
                case R.id.radiobutton_one_day:
                    beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                    mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(),
                            String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                    // The dialog cannot be cancelled, so it stays up until the presenter calls
                    // back with success or failure.
                    progressDialog.show();
                    break;
                case R.id.radiobutton_seven_day:
                    beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                    mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(),
                            String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                    progressDialog.show();
                    break;
                case R.id.radiobutton_one_month:
                    beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                    mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(),
                            String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                    progressDialog.show();
                    break;

                // The custom-range button is handled by its own click listener, which opens the
                // time dialog instead.
                default:
                    break;
            }
        }
    };

    /**
     * Times of the last three clicks on the title, oldest first, used for triple-click detection.
     */
    long[] mHits = new long[3];

    @Override
    protected DeviceNodeHisDataPresenter loadPresenter() {
        return new DeviceNodeHisDataPresenter();
    }

    @Override
    protected void initData() {
        editUpdateAllowable = false;
    }

    @Override
    protected void initListener() {

        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 显示方式，曲线或列表
        tv_his_show_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastDoubleClick()) {
                    return;
                } else {
                    // The instanceof checks also cover a null currentFragment, so a toggle before
                    // any fragment exists changes nothing.
                    if (currentFragment != null && currentFragment instanceof DeviceNodeItemHisDataChartFragment) {
                        switchFragment(tableFragment);
                    } else if (currentFragment != null && currentFragment instanceof DeviceNodeItemHisDataTableFragment) {
                        switchFragment(chartFragment);
                    }
                    // Data is pushed again after the switch because devicesNodeHisSuccess only
                    // feeds the fragment visible at the time, so the newly shown one may still
                    // hold older results.
                    if (currentFragment instanceof DeviceNodeItemHisDataChartFragment) {
                        ((DeviceNodeItemHisDataChartFragment) currentFragment).setDatas(mDataList,
                                beginTime + "~" + endTime);
                    } else if (currentFragment instanceof DeviceNodeItemHisDataTableFragment) {
                        ((DeviceNodeItemHisDataTableFragment) currentFragment).setDatas(mDataList,
                                beginTime + "~" + endTime);
                    }
                }
            }
        });


        // 连续点击三次标题，允许修改历史数据
        tv_relay_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifts the window left by one so the oldest timestamp drops off and the last
                // slot is free for this click.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                // 记录最新一次点击时间
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // 最早一次点击与最新一次点击相差不超过1.5秒
                if (mHits[0] >= mHits[mHits.length - 1] - 1500L) {
                    editUpdateAllowable = true;
                    tableFragment.setEditUpdateAllowable(editUpdateAllowable);
                    Toast.makeText(DeviceNodeItemHistoryDataActivity.this, getString(R.string.tip_on_update_hisdata), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The listener is registered before checking the one-day button so that this check fires
        // it and loads the first day of data when the screen opens.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        radioButton_OneDay.setChecked(true);

        img_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A drag of the floating print button is not treated as a click, so only a tap
                // opens the print screen.
                if (!img_printer.isDrag()) {
                    BluetoothPrintForNodeActivity.goActivity(DeviceNodeItemHistoryDataActivity.this,
                            mDeviceNode.getTermId(), mDeviceNode, deviceAddress, deviceName);
                }
            }
        });

        /**
         * 自定义时间选择
         */
        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });

    }

    /**
     * Rejects a click less than 500 ms after the last accepted one; a rejected click does not
     * reset the timer, so clicks at 0, 300 and 600 ms give accept, reject, accept.
     */
    private boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        if (time - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            nodeName = getIntent().getStringExtra("nodeName");
            mDeviceNode = (DeviceNode) getIntent().getSerializableExtra("deviceNode");
            deviceAddress = getIntent().getStringExtra("deviceAddress");
            deviceName = getIntent().getStringExtra("deviceName");
        }

        if (mDeviceNode != null) {
            mNodetype = mDeviceNode.getNodeType();
            // Types 2 and 4 to 8 get only a temperature title, 3 only a humidity title, 1 both;
            // other types leave both titles empty.
            if (mDeviceNode.getNodeType() == 2 || mDeviceNode.getNodeType() == 4 || mDeviceNode.getNodeType() == 5 ||
                    mDeviceNode.getNodeType() == 6 || mDeviceNode.getNodeType() == 7 || mDeviceNode.getNodeType() == 8) {
                // A non-empty tag is appended in brackets, so name "A" with tag "B" gives "A(B)",
                // and an empty tag gives just "A".
                tempname = mDeviceNode.getTemName() + (TextUtils.isEmpty(mDeviceNode.getTemTag()) ? "" :
                        "(" + mDeviceNode.getTemTag() + ")");
            } else if (mDeviceNode.getNodeType() == 3) {
                huminame = mDeviceNode.getHumName() + (TextUtils.isEmpty(mDeviceNode.getHumTag()) ? "" :
                        "(" + mDeviceNode.getHumTag() + ")");
            } else if (mDeviceNode.getNodeType() == 1) {
                tempname = mDeviceNode.getTemName() + (TextUtils.isEmpty(mDeviceNode.getTemTag()) ? "" :
                        "(" + mDeviceNode.getTemTag() + ")");
                huminame = mDeviceNode.getHumName() + (TextUtils.isEmpty(mDeviceNode.getHumTag()) ? "" :
                        "(" + mDeviceNode.getHumTag() + ")");
            }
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

        tv_relay_name.setText(!TextUtils.isEmpty(nodeName) ? nodeName : "");

        img_his_show_type = (ImageView) findViewById(R.id.img_his_show_type);
        tv_his_show_type = (TextView) findViewById(R.id.tv_his_show_type);
        img_printer = (DragView) findViewById(R.id.img_printer);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);

        // Both fragments are created once with the titles worked out above and then kept, so
        // switching views does not recreate them.
        tableFragment = DeviceNodeItemHisDataTableFragment.getInstance(tempname, huminame, mNodetype, nodeName);
        chartFragment = DeviceNodeItemHisDataChartFragment.getInstance(tempname, huminame, mNodetype);

        // The table is the view shown first.
        switchFragment(tableFragment);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to the screen reloads the last range silently, without showing the progress
        // dialog.
        mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(),
                String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
    }

    /*
     * 显示对话框选择起止时间
     */
    // 自定义时间
    private void chooseTime() {
        hhmmDialog.setData(TimeUtil.getStartOrEndTime(0), TimeUtil.getStartOrEndTime(1));
        hhmmDialog.setListener(new DialogListener() {

            @Override
            public void onDialogExecute(Object... params) {
                // The selected item is expected as "begin~end". The two halves become the new
                // range only when the check below accepts them.
                String[] split = hhmmDialog.getSelectedItem().split("~");
                String selBegin = split[0];
                String selEnd = split[1];
                // The start must be strictly earlier than the end; equal times are rejected like a
                // reversed range.
                if (DateUtil.StringDateTime(selBegin).getTime() < DateUtil.StringDateTime(selEnd).getTime()) {
                    beginTime = selBegin;
                    endTime = selEnd;
                    mPresenter.getDeviceNodeHistoryData(mDeviceNode.getDeviceAddr(),
                            String.valueOf(mDeviceNode.getTermId()), beginTime, endTime);
                    progressDialog.show();
                } else {
                    // On a bad range the dialog is reopened together with the error, so the user
                    // can correct the choice without starting over.
                    hhmmDialog.show();
                    Utils.errorDialog(DeviceNodeItemHistoryDataActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }

    /**
     * 切换Fragment
     *
     * @param targetFragment
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_second_3d_reversal_enter,
                        R.animator.fragment_second_3d_reversal_exit);
        // On the first switch, fragments restored by the manager are hidden before the target is
        // added, so only the target is visible.
        if (currentFragment == null) {
            hideRestoredFragments(ft, targetFragment);
            ft.add(R.id.frame_layout, targetFragment).commit();
        } else {
            // A fragment is added on its first display and only hidden or shown afterwards, which
            // keeps its state between toggles.
            if (!targetFragment.isAdded()) {
                ft.hide(currentFragment).add(R.id.frame_layout, targetFragment).commit();
                System.out.println("\u8fd8\u6ca1\u6dfb\u52a0\u5462");
            } else {
                // Switching to the fragment already shown commits nothing, though currentFragment
                // and the toggle label are still set below.
                if (currentFragment != targetFragment) {
                    ft.hide(currentFragment).show(targetFragment).commit();
                    System.out.println("\u6dfb\u52a0\u4e86( \u2299o\u2299 )\u54c7");
                }
            }
        }
        currentFragment = targetFragment;

        // The toggle always offers the other mode: a chart on screen shows the table icon and
        // label, and a table shows the chart ones.
        if (currentFragment instanceof DeviceNodeItemHisDataChartFragment) {
            img_his_show_type.setImageResource(R.mipmap.icon_data_table);
            tv_his_show_type.setText(getString(R.string.data_table));
        } else if (currentFragment instanceof DeviceNodeItemHisDataTableFragment) {
            img_his_show_type.setImageResource(R.mipmap.icon_data_chart);
            tv_his_show_type.setText(getString(R.string.line_chart));
        }
    }

    @Override
    protected void otherViewClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicenode_hisdata;
    }

    @Override
    public void devicesNodeHisSuccess(List<DeviceNodeHisData> datas) {
        // The list's contents are replaced rather than the list itself, so the same list object is
        // kept for every later toggle.
        mDataList.clear();
        mDataList.addAll(datas);

        // Each reading gets display strings with two decimals in the US locale, so a value of
        // 45.678 becomes "45.68" with a point whatever the device locale.
        for (DeviceNodeHisData data : mDataList) {
            String humstr = String.format(Locale.US, "%.2f", data.getHum());// 湿度数据
            data.setHumString(humstr);

            // For types 5 and 8 the temperature column shows the reading's text field instead of a
            // formatted number.
            if (data.getNodeType() == 5 || data.getNodeType() == 8) {
                data.setTemString(data.getText());
            } else {
                String temstr = String.format(Locale.US, "%.2f", data.getTem());// 温度数据
                data.setTemString(temstr);
            }
        }

        // An empty result shows a notice but is still handed to the fragment, so the previous
        // readings are replaced by an empty set.
        if (mDataList.size() < 1) {
            Toast.makeText(this, getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
        }

        // The fragments get the incoming list, whose elements are the same objects as in
        // mDataList, so they carry the strings set above.
        if (currentFragment instanceof DeviceNodeItemHisDataChartFragment) {
            ((DeviceNodeItemHisDataChartFragment) currentFragment).setDatas(datas,
                    beginTime + "~" + endTime);
        } else if (currentFragment instanceof DeviceNodeItemHisDataTableFragment) {
            ((DeviceNodeItemHisDataTableFragment) currentFragment).setDatas(datas,
                    beginTime + "~" + endTime);
        }

        progressDialog.dismiss();
    }

    @Override
    public void devicesNodeHisFail(String msg) {
        // The dialog is dismissed first, so the error message is not covered by it.
        progressDialog.dismiss();
        toast(msg);
    }
}
