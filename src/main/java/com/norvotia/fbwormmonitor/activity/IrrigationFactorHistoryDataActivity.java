/*
 * Shows the history of one irrigation factor for one device, as either a table or a line chart,
 * each held in its own fragment inside one shared frame. The device and factor details arrive as
 * intent extras: goActivity writes them and initView reads them. Choosing a preset range in the
 * radio group, or a custom range in the time dialog, sets beginTime and endTime and asks the
 * presenter for data while a blocking progress dialog is shown. The presenter answers through
 * irrigateHisDataSuccess or irrigateHisDataFail. Results are cached in mDataList, so switching
 * views can redraw the new fragment without another request.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigateFactorHisDataContract;
import com.norvotia.fbwormmonitor.fragment.IrrigateFactorHisDataChartFragment;
import com.norvotia.fbwormmonitor.fragment.IrrigateFactorHisDataTableFragment;
import com.norvotia.fbwormmonitor.presenter.IrrigateFactorHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.TimeUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.DialogListener;
import com.norvotia.fbwormmonitor.view.SelectHhmmDialog;

import java.util.ArrayList;
import java.util.List;

public class IrrigationFactorHistoryDataActivity extends BaseActivity<IrrigateFactorHisDataPresenter> implements IrrigateFactorHisDataContract.IrrigateFactorHisDataView {


    private long lastClickTime; //避免重复提交
    private String factorIds;
    private String factorName;
    private String factorUnit;

    private ImageView backBtn;
    private TextView tv_his_show_type;
    private ImageView img_his_show_type;
    /**
     * The fragment now visible in the frame. It is null only until initView makes its first
     * switchFragment call.
     */
    private Fragment currentFragment;

    private ProgressDialog progressDialog;

    private IrrigateFactorHisDataTableFragment tableFragment;
    private IrrigateFactorHisDataChartFragment chartFragment;

    private TextView tv_relay_name;
    private RadioGroup radioGroup;
    private RadioButton radioButton_OneDay;
    private RadioButton radiobutton_select_data;
    /**
     * The moment the last preset range was computed from. It is the end of that range and also the
     * base the start is counted back from.
     */
    private long time;

    /**
     * The current query range as formatted strings. The radio group or the time dialog sets it,
     * and the view toggle reuses it to label the redrawn fragment.
     */
    private String beginTime, endTime;
    private String deviceAddress, deviceName;

    private SelectHhmmDialog hhmmDialog;
    /**
     * The last rows received, kept so that a newly shown fragment can be filled without querying
     * again.
     */
    private List<IrrigateFactorHisDataBean> mDataList = new ArrayList<>();


    @Override
    protected IrrigateFactorHisDataPresenter loadPresenter() {
        return new IrrigateFactorHisDataPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicenode_hisdata;
    }

    @Override
    protected void initData() {

    }

    /**
     * This dereferences the views found in initView, so initView must already have run.
     */
    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_his_show_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle turns the visible view over and then pushes the cached rows into the
                // fragment now showing. The chart takes one "begin~end" label, while the table
                // takes the two ends separately.
                if (!isFastDoubleClick()) {
                    if (currentFragment != null && currentFragment instanceof IrrigateFactorHisDataChartFragment) {
                        switchFragment(tableFragment);
                    } else if (currentFragment != null && currentFragment instanceof IrrigateFactorHisDataTableFragment) {
                        switchFragment(chartFragment);
                    }

                    if (currentFragment instanceof IrrigateFactorHisDataChartFragment) {
                        ((IrrigateFactorHisDataChartFragment) currentFragment).setDatas(mDataList, beginTime + "~" + endTime);
                    } else if (currentFragment instanceof IrrigateFactorHisDataTableFragment) {
                        ((IrrigateFactorHisDataTableFragment) currentFragment).setDatas(mDataList, beginTime, endTime);
                    }
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset measures back from the current time, so the range ends now. The
                // one-day, seven-day and one-month presets start one day, seven days and one month
                // before it.
                time = DateUtil.currentTimeMillisLong();
                endTime = DateUtil.formatDatetime(time);

                switch (checkedId) {
                    case R.id.radiobutton_one_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getIrrigationHistoryData(deviceAddress, beginTime, endTime, factorIds);
                        // The dialog cannot be cancelled, so only the presenter callbacks below
                        // dismiss it.
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_one_month:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddMonth(DateUtil.timeMillisToDate(time), -1));
                        mPresenter.getIrrigationHistoryData(deviceAddress, beginTime, endTime, factorIds);
                        progressDialog.show();
                        break;
                    case R.id.radiobutton_seven_day:
                        beginTime = DateUtil.datetimeFormat.format(DateUtil.DateAddDay(DateUtil.timeMillisToDate(time), -7));
                        mPresenter.getIrrigationHistoryData(deviceAddress, beginTime, endTime, factorIds);
                        progressDialog.show();
                        break;
                }

            }
        });

        // This comes after the listener is set. If the button starts unchecked, checking it fires
        // the listener, which sends the initial one-day query.
        radioButton_OneDay.setChecked(true);

        radiobutton_select_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });
    }

    /**
     * Rejects a click that comes within 500 ms of the last accepted one. For example, if the last
     * accepted click was at 1000 ms, a click at 1300 ms gives 300 and is rejected, leaving
     * lastClickTime at 1000. A click at 1600 ms gives 600, is accepted, and moves lastClickTime to
     * 1600.
     */
    private boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    @Override
    protected void initView() {
        // The extra keys read here must match those written in goActivity. A missing key leaves
        // its field null.
        if (getIntent() != null) {
            deviceAddress = getIntent().getStringExtra("deviceAddress");
            deviceName = getIntent().getStringExtra("deviceName");

            factorIds = getIntent().getStringExtra("factorIds");
            factorName = getIntent().getStringExtra("factorName");
            factorUnit = getIntent().getStringExtra("factorUnit");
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
        // The title falls back to an empty string when no factor name was passed.
        tv_relay_name.setText(TextUtils.isEmpty(factorName) ? "" : factorName);
        findViewById(R.id.img_printer).setVisibility(View.GONE);

        img_his_show_type = (ImageView) findViewById(R.id.img_his_show_type);
        tv_his_show_type = (TextView) findViewById(R.id.tv_his_show_type);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_select_date);
        radioButton_OneDay = (RadioButton) findViewById(R.id.radiobutton_one_day);
        radiobutton_select_data = (RadioButton) findViewById(R.id.radiobutton_select_data);

        // Both fragments are built once and kept for the life of the activity. The toggle then
        // only hides and shows them instead of recreating them.
        tableFragment = IrrigateFactorHisDataTableFragment.getInstance(this.deviceAddress, this.deviceName, this.factorName, this.factorUnit);
        chartFragment = IrrigateFactorHisDataChartFragment.getInstance(this.factorName, this.factorUnit);
        // 切换Fragment
        switchFragment(tableFragment);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11, and only when it carries a data URI, is forwarded to the fragment
        // now visible.
        if (requestCode == 11 && data != null && data.getData() != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void otherViewClick(View view) {

    }


    /**
     * Packs the device and factor details into the extras that initView reads back. The id passed
     * as factorId1 is stored under "factorIds".
     */
    public static void goActivity(Activity activity, String deviceAddress, String deviceName, String factorId1, String factorName, String factorUnit) {
        Intent intent = new Intent(activity, IrrigationFactorHistoryDataActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);

        intent.putExtra("factorIds", factorId1);
        intent.putExtra("factorName", factorName);
        intent.putExtra("factorUnit", factorUnit);
        activity.startActivity(intent);
    }

    //选择时间
    private void chooseTime() {
        // The dialog's default range comes from TimeUtil with offsets 0 and 1, which are passed in
        // as the start and the end.
        int beginDays = 0;
        int endDays = 1;

        hhmmDialog.setData(TimeUtil.getStartOrEndTime(beginDays), TimeUtil.getStartOrEndTime(endDays));
        hhmmDialog.setListener(new DialogListener() {
            @Override
            public void onDialogExecute(Object... data) {
                // The selected item is expected as "begin~end". Begin must be strictly earlier
                // than end, so equal times are also rejected. A rejected pick reopens the dialog
                // and shows an error, and it leaves the previous range untouched.
                String[] dateData = hhmmDialog.getSelectedItem().split("~");

                if (DateUtil.StringDateTime(dateData[0]).getTime() < DateUtil.StringDateTime(dateData[1]).getTime()) {
                    beginTime = dateData[0];
                    endTime = dateData[1];
                    mPresenter.getIrrigationHistoryData(deviceAddress, beginTime, endTime, factorIds);
                    progressDialog.show();
                } else {
                    hhmmDialog.show();
                    Utils.errorDialog(IrrigationFactorHistoryDataActivity.this, getString(R.string.select_time_error));
                }
            }
        });
        hhmmDialog.show();
    }

    /**
     * There are three cases. On the first call, the fragment is just added. A fragment not yet
     * added is added while the current one is hidden. An added fragment other than the current one
     * is shown while the current one is hidden. Passing the fragment that is already current
     * commits nothing but still refreshes the toggle's label.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().setCustomAnimations(
                R.animator.fragment_second_3d_reversal_enter, R.animator.fragment_second_3d_reversal_exit);

        if (currentFragment == null) {
            hideRestoredFragments(transaction, fragment);
            transaction.add(R.id.frame_layout, fragment).commit();
        } else {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.frame_layout, fragment).commit();
                System.out.println("还没添加呢");
            } else {
                if (currentFragment != fragment) {
                    transaction.hide(currentFragment).show(fragment).commit();
                    System.out.println("添加了( ⊙o⊙ )哇");
                }
            }
        }
        // This is updated in every case, so the next toggle compares against the fragment just
        // requested.
        currentFragment = fragment;

        // The toggle's icon and text always name the other view. While the chart is visible it
        // offers the table, and the reverse.
        if (fragment instanceof IrrigateFactorHisDataChartFragment) {
            img_his_show_type.setImageResource(R.mipmap.icon_data_table);
            tv_his_show_type.setText(getString(R.string.data_table));
        } else if (fragment instanceof IrrigateFactorHisDataTableFragment) {
            img_his_show_type.setImageResource(R.mipmap.icon_data_chart);
            tv_his_show_type.setText(getString(R.string.line_chart));
        }

    }

    @Override
    public void irrigateHisDataSuccess(List<IrrigateFactorHisDataBean> datas) {
        // Replaces the cache rather than appending to it, so each query's rows stand alone.
        mDataList.clear();
        mDataList.addAll(datas);

        // An empty result still reaches the fragment below, which then shows no rows, and it also
        // raises a long toast.
        if(mDataList.size() < 1){
            Toast.makeText(this,getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
        }

        if (currentFragment instanceof IrrigateFactorHisDataChartFragment) {
            ((IrrigateFactorHisDataChartFragment) currentFragment).setDatas(datas, beginTime + "~" + endTime);
        } else if (currentFragment instanceof IrrigateFactorHisDataTableFragment) {
            ((IrrigateFactorHisDataTableFragment) currentFragment).setDatas(datas, beginTime, endTime);
        }

        // Dismissing last keeps the blocking dialog up until the visible fragment has been given
        // its data.
        progressDialog.dismiss();
    }

    @Override
    public void irrigateHisDataFail(String msg) {
        // A failure keeps the previous cache and range, and only reports the presenter's message.
        progressDialog.dismiss();
        toast(msg);
    }
}
