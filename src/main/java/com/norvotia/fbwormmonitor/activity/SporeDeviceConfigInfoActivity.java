/*
 * Lets a user edit a spore collector's settings in two separately saved groups. The general group
 * holds the name, the data interval and the offline interval, and is filled from the Device passed
 * in the intent. The work schedule holds the start time, the run duration, the work interval, the
 * sampling duration, the pulse limit and the carrier tape, and is loaded through the presenter.
 * initView resolves mDevice and the views that initData and initListener then use. Each save
 * button checks its inputs, calls the presenter and shows a blocking progress dialog that only the
 * matching success or fail callback dismisses; either success closes the screen.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.SporeSettingConfigBean;
import com.norvotia.fbwormmonitor.contract.SporeDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.SporeDeviceConfigInfoPresenter;
import com.norvotia.fbwormmonitor.view.EditInputFilter;

import java.util.Calendar;

/**
 * 孢子收集器的配置界面
 */
public class SporeDeviceConfigInfoActivity extends BaseActivity<SporeDeviceConfigInfoPresenter> implements SporeDeviceConfigInfoContract.SporeDeviceConfigInfoView {

    private ImageView backBtn;
    private EditText edit_term_name_value;
    private TextView tv_device_address;
    private TextView tv_device_area;
    private EditText edit_data_time_interval,edit_offline_time_interval;
    private Button btn_save;
    /**
     * A non-cancelable spinner shown during either save, which only the four update callbacks
     * dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * Hour and minute spinner pairs for the run duration, the work interval and the sampling
     * duration; each selected item's text is parsed as an integer wherever it is read.
     */
    private Spinner spinner_time_h,spinner_time_m,spinner_time_h_interval, spinner_time_m_interval,spinner_time_h_sampling,spinner_time_m_sampling;
    private EditText edit_data_time_work,edit_carrier_tape,edit_cumulative_pulse_upper_limit;
    private Button btn_save_work;
    private RelativeLayout offline_layout;

    /**
     * Read from the "device" extra in initView; initData fills the general group only when it is
     * present.
     */
    private Device mDevice;
    TimePickerDialog pickerDialog;
    /**
     * The clock time at setup is used only as the picker's first time, while pickedHour and
     * pickedMinute hold the last picked or loaded time so the picker reopens there.
     */
    private int mhourOfDay, mminute,pickedHour;
    private int pickedMinute;
    private String workTime;  //工作时间的值。  HH:mm

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spore_device_config;
    }

    @Override
    protected SporeDeviceConfigInfoPresenter loadPresenter() {
        return new SporeDeviceConfigInfoPresenter();
    }

    @Override
    protected void otherViewClick(View view) {
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The field accepts no typing (see initView), so this picker is the only way to change the
        // start time, and it opens at the last picked or loaded time.
        edit_data_time_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerDialog.updateTime(pickedHour, pickedMinute);
                pickerDialog.show();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edit_term_name_value.getText().toString().trim())) {
                    toast(getString(R.string.tip_device_name_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(edit_data_time_interval.getText().toString().trim())) {
                    toast(getString(R.string.tip_device_data_interval_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(edit_offline_time_interval.getText().toString().trim())) {
                    toast(getString(R.string.tip_device_offline_interval_not_empty));
                    return;
                }

                // An offline interval below 1, e.g. 0, is rejected before anything is sent.
                if (Integer.parseInt(edit_offline_time_interval.getText().toString().trim() ) < 1) {
                    toast("离线判断时间应大于等于1");
                    return;
                }
                // Sends the trimmed name and both intervals as integers; the result arrives in
                // updateDeviceSuccessInfo or updateDeviceFailInfo.
                mPresenter.updateDeviceConfig(mDevice.getDeviceAddr(), edit_term_name_value.getText().toString().trim(), Integer.parseInt(edit_data_time_interval.getText().toString().trim()), Integer.parseInt(edit_offline_time_interval.getText().toString().trim()));
                progressDialog.show();
            }
        });

        btn_save_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each duration is turned into minutes as hours*60+minutes, e.g. 1 h 30 m gives
                // 90: time1 is the sampling duration, time2 the work interval and time3 the run
                // duration.
                int time1= Integer.parseInt(spinner_time_h_sampling.getSelectedItem().toString().trim())*60+Integer.parseInt(spinner_time_m_sampling.getSelectedItem().toString().trim());
                int time2 = Integer.parseInt(spinner_time_h_interval.getSelectedItem().toString().trim())*60+Integer.parseInt(spinner_time_m_interval.getSelectedItem().toString().trim());
                int time3= Integer.parseInt(spinner_time_h.getSelectedItem().toString().trim())*60+Integer.parseInt(spinner_time_m.getSelectedItem().toString().trim());

                if (Integer.parseInt(spinner_time_h_interval.getSelectedItem().toString().trim()) == 0&&Integer.parseInt(spinner_time_m_interval.getSelectedItem().toString().trim())==0) {
                    toast("工作间隔不能为0分");
                    return;
                }
                if (Integer.parseInt(spinner_time_h_sampling.getSelectedItem().toString().trim()) == 0&&Integer.parseInt(spinner_time_m_sampling.getSelectedItem().toString().trim())==0) {
                    toast("采样时长不能为0分");
                    return;
                }
                // The upper limits reject only an hour at the limit combined with extra minutes,
                // e.g. an interval of 24 h 5 m or a sampling duration of 2 h 10 m.
                if (Integer.parseInt(spinner_time_h_interval.getSelectedItem().toString().trim()) == 24&&Integer.parseInt(spinner_time_m_interval.getSelectedItem().toString().trim())>0) {
                    toast("工作间隔不能超过24小时");
                    return;
                }
                if (Integer.parseInt(spinner_time_h_sampling.getSelectedItem().toString().trim()) == 2&&Integer.parseInt(spinner_time_m_sampling.getSelectedItem().toString().trim())>0) {
                    toast("采样时长不能超过120分");
                    return;
                }

                // The run duration must cover one sampling plus one interval; with sampling 30 and
                // interval 60, a run of 90 minutes passes and 89 is rejected.
                if (time1+time2>time3) {
                    toast("工作时长应大于采样+工作间隔");
                    return;
                }
                if (TextUtils.isEmpty(edit_cumulative_pulse_upper_limit.getText().toString().trim()) || TextUtils.isEmpty(edit_carrier_tape.getText().toString().trim())) {
                    toast("脉冲上限和载带不能为空");
                    return;
                }

                // Each duration is sent as an "hours,minutes" string, e.g. 1 h 5 m as "1,5", the
                // same form sporeDeviceSettingSuccessInfo splits when loading; the HH:mm start
                // time gets ":00" appended.
                mPresenter.updateSporeSettingInfo(mDevice.getDeviceAddr(),
                        workTime+":00",
                        Integer.parseInt(spinner_time_h.getSelectedItem().toString().trim())+","+Integer.parseInt(spinner_time_m.getSelectedItem().toString().trim()),
                        Integer.parseInt(spinner_time_h_interval.getSelectedItem().toString().trim())+","+Integer.parseInt(spinner_time_m_interval.getSelectedItem().toString().trim()),
                        Integer.parseInt(spinner_time_h_sampling.getSelectedItem().toString().trim())+","+Integer.parseInt(spinner_time_m_sampling.getSelectedItem().toString().trim()),
                        Integer.parseInt(edit_cumulative_pulse_upper_limit.getText().toString().trim()),
                        Integer.parseInt(edit_carrier_tape.getText().toString().trim()));
                progressDialog.show();
            }
        });

        // Builds the picker as a 24-hour dialog; the work-time click listener above only opens it
        // later, once this method has run.
        final Calendar c = Calendar.getInstance();
        mhourOfDay = c.get(Calendar.HOUR_OF_DAY);
        mminute = c.get(Calendar.MINUTE);
        pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                pickedHour = hourOfDay;
                pickedMinute = minute;
                // Zero-pads to HH:mm, e.g. hour 7 and minute 5 give "07:05".
                if (hourOfDay < 10) {
                    workTime = "0" + hourOfDay + ":";
                } else {
                    workTime = hourOfDay + ":";
                }
                if (minute < 10) {
                    workTime += "0" + minute;
                } else
                    workTime += minute;
                edit_data_time_work.setText(workTime);
                Log.i("tagaa", workTime);

            }
        }, mhourOfDay, mminute, true);
    }

    @Override
    protected void initData() {
        if (mDevice != null) {
            // Asks the presenter for the stored work schedule; the reply comes back through
            // sporeDeviceSettingSuccessInfo or sporeDeviceSettingFailInfo.
            mPresenter.getSporeSettingInfo(mDevice.getDeviceAddr());
            edit_term_name_value.setText(mDevice.getDeviceName());
            tv_device_address.setText(mDevice.getDeviceAddr());
            edit_data_time_interval.setText(mDevice.getSaveDateInterval() + "");
            tv_device_area.setText(mDevice.getGroupName());
            edit_offline_time_interval.setText(mDevice.getOfflineInterval()+"");
        }

        // Both interval fields get the same custom input filter, applied whether or not a device
        // was passed.
        edit_data_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
        edit_offline_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // getSerializableExtra gives null when no "device" extra was set, which leaves mDevice
            // null.
            mDevice = (Device) getIntent().getSerializableExtra("device");
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        backBtn = (ImageView) findViewById(R.id.img_back);
        edit_term_name_value = (EditText) findViewById(R.id.edit_term_name_value);
        tv_device_address = (TextView) findViewById(R.id.tv_device_address);
        tv_device_area = (TextView) findViewById(R.id.tv_device_area);
        edit_data_time_interval = (EditText) findViewById(R.id.edit_data_time_interval);
        edit_offline_time_interval = (EditText) findViewById(R.id.edit_offline_time_interval);
        btn_save = (Button) findViewById(R.id.btn_save);
        edit_data_time_work= (EditText) findViewById(R.id.edit_data_time_work);
        // A null key listener blocks typing, so the field only takes text from the time picker or
        // from getHour.
        edit_data_time_work.setKeyListener(null);
        spinner_time_h = (Spinner) findViewById(R.id.spinner_time_h);
        spinner_time_m = (Spinner) findViewById(R.id.spinner_time_m);
        spinner_time_h_interval = (Spinner) findViewById(R.id.spinner_time_h_interval);
        spinner_time_m_interval = (Spinner) findViewById(R.id.spinner_time_m_interval);
        spinner_time_h_sampling = (Spinner) findViewById(R.id.spinner_time_h_sampling);
        spinner_time_m_sampling = (Spinner) findViewById(R.id.spinner_time_m_sampling);

        edit_carrier_tape = (EditText) findViewById(R.id.edit_carrier_tape);
        edit_cumulative_pulse_upper_limit = (EditText) findViewById(R.id.edit_cumulative_pulse_upper_limit);
        btn_save_work = (Button) findViewById(R.id.btn_save_work);
        offline_layout = (RelativeLayout) findViewById(R.id.offline_layout);
    }

    /**
     * Puts the device under the "device" key that initView reads back.
     */
    public static void goActivity(Activity activity, Device device) {
        Intent intent = new Intent(activity, SporeDeviceConfigInfoActivity.class);
        intent.putExtra("device", device);
        activity.startActivity(intent);
    }

    /**
     * After a successful general save the screen closes, while the fail callbacks keep it open so
     * the user can correct the input and retry.
     */
    @Override
    public void updateDeviceSuccessInfo(String info) {
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
        finish();
    }

    @Override
    public void updateDeviceFailInfo(String info) {
        progressDialog.dismiss();
        toast(info);
    }

    @Override
    public void updateSporeDeviceSuccessInfo(String info) {
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
        finish();
    }

    @Override
    public void updateSporeDeviceFailInfo(String info) {
        progressDialog.dismiss();
        toast(info);
    }

    @Override
    public void sporeDeviceSettingSuccessInfo(SporeSettingConfigBean info) {
        // status 0 means the device is offline
        if(mDevice.getDeviceStatus()!=0){
            // The work group becomes editable only when the status is not 0; otherwise the offline
            // notice shows and its save button stays disabled.
            btn_save_work.setEnabled(true);
            offline_layout.setVisibility(View.GONE);
            // Fills the start time field and sets pickedHour and pickedMinute so the picker
            // reopens at the stored time.
            getHour(info.getBeginTime());

            if (!TextUtils.isEmpty(info.getRunHour())&&info.getRunHour().contains(","))
            {
                String[] splitj=info.getRunHour().split(",");
                // The run-hour index is the hour minus one, so "3,30" selects hour index 2 and
                // minute index 30; hours above 24 go to index 23, hours below 1 go to index 0, and
                // minutes are kept within 0..59.
                spinner_time_h.setSelection(Integer.parseInt(splitj[0])>24?23:Math.max(Integer.parseInt(splitj[0])-1,0));
                spinner_time_m.setSelection(Integer.parseInt(splitj[1])>59?59:Math.max(Integer.parseInt(splitj[1]),0));
            }
            if (!TextUtils.isEmpty(info.getWorkInterval())&&info.getWorkInterval().contains(","))
            {
                String[] splitk=info.getWorkInterval().split(",");
                // Interval hours map straight to the index, kept within 0..24.
                spinner_time_h_interval.setSelection(Integer.parseInt(splitk[0])>24?24:Math.max(Integer.parseInt(splitk[0]),0));
                spinner_time_m_interval.setSelection(Integer.parseInt(splitk[1])>59?59:Math.max(Integer.parseInt(splitk[1]),0));
            }

            if (!TextUtils.isEmpty(info.getSamplingTime())&&info.getSamplingTime().contains(","))
            {
                String[] splitl=info.getSamplingTime().split(",");
                // Sampling hours are kept within 0..2, matching the 2-hour limit checked on save.
                spinner_time_h_sampling.setSelection(Integer.parseInt(splitl[0])>2?2:Math.max(Integer.parseInt(splitl[0]),0));
                spinner_time_m_sampling.setSelection(Integer.parseInt(splitl[1])>59?59:Math.max(Integer.parseInt(splitl[1]),0));
            }

            // Both numbers are shown as plain text so the save handler can parse them back.
            edit_carrier_tape.setText(info.getSinglePulse()+"");
            edit_cumulative_pulse_upper_limit.setText(info.getPulseUpperLimit()+"");
        }else {
            offline_layout.setVisibility(View.VISIBLE);
            btn_save_work.setEnabled(false);
        }
    }

    @Override
    public void sporeDeviceSettingFailInfo(String msg) {
        // A load failure only shows the message, and the work group fields and button keep their
        // current state.
        toast(msg);
    }

    /**
     * Splits a start time such as "08:05:00" on ':' into pickedHour 8 and pickedMinute 5, then
     * writes the zero-padded "08:05" into workTime and the field. A part that starts with '0' is
     * read from its second character, so such a part needs at least two characters.
     */
    private void getHour(String  str) {
        String[] split=str.split(":");
        if (split[0].charAt(0)=='0')
            pickedHour= Integer.parseInt(String.valueOf(split[0].charAt(1)));
        else   pickedHour= Integer.parseInt(split[0]);
        if (split[1].charAt(0)=='0')
            pickedMinute= Integer.parseInt(String.valueOf(split[1].charAt(1)));
        else   pickedMinute= Integer.parseInt(split[1]);

        if (pickedHour < 10) {
            workTime = "0" + pickedHour + ":";
        } else {
            workTime = pickedHour + ":";
        }
        if (pickedMinute < 10) {
            workTime += "0" + pickedMinute;
        } else
            workTime += pickedMinute;
        edit_data_time_work.setText(workTime);
    }
}
