/*
 * Edits a device's general settings and its worm-work schedule on one screen. initView reads the
 * Device extra and binds the views; initData fills the general fields from that Device and asks
 * the presenter for the work settings by device address. The presenter answers through the view
 * callbacks, and the work form is filled and enabled only when the device status is 1. Each of the
 * two save buttons checks its own group of fields and sends them to the presenter, and either
 * success callback shows a toast and closes the screen. The work start time is kept as an "HH:mm"
 * string in selectedTime, set either from the loaded settings or from the time picker.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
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
import com.norvotia.fbwormmonitor.bean.WormSettingConfigBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.WormDeviceConfigInfoPresenter;
import com.norvotia.fbwormmonitor.view.EditInputFilter;

import java.util.Calendar;

public class WormDeviceConfigInfoActivity extends BaseActivity<WormDeviceConfigInfoPresenter> implements WormDeviceConfigInfoContract.WormDeviceConfigInfoView {

    /**
     * Built at the end of initListener; the time field's click handler relies on it existing.
     */
    TimePickerDialog pickerDialog;
    private Device mDevice;
    private ImageView backBtn;
    private EditText edit_term_name_value, edit_data_time_interval, edit_offline_time_interval, edit_duration_lead_worm, edit_data_time_work;
    private TextView tv_device_address, tv_device_area;
    private Button btn_save, btn_save_work;
    private Spinner spinner;

    private EditText edit_insecticidal_temp, edit_insecticidal_temp_o, edit_drying_temp, edit_drying_temp_o;
    private int currentMinute, currentHour;
    /**
     * With selectedMinute, this seeds the picker so it reopens at the last loaded or chosen time;
     * both stay 0 until one of those happens.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Stays null until settings load or a time is picked, and the work save refuses to send while
     * it is null.
     */
    private String selectedTime;
    private RelativeLayout offline_layout;


    public static void goActivity(Activity activity, Device device) {
        Intent intent = new Intent(activity, WormDeviceConfigInfoActivity.class);
        intent.putExtra("device", device);
        activity.startActivity(intent);
    }

    @Override
    protected WormDeviceConfigInfoPresenter loadPresenter() {
        return new WormDeviceConfigInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worm_device_config;
    }

    @Override
    protected void initData() {
        if (mDevice != null) {
            mPresenter.getWormSettingInfo(mDevice.getDeviceAddr());

            edit_term_name_value.setText(mDevice.getDeviceName());
            tv_device_address.setText(mDevice.getDeviceAddr());
            edit_data_time_interval.setText(String.valueOf(mDevice.getSaveDateInterval()));

            tv_device_area.setText(mDevice.getGroupName());
            edit_offline_time_interval.setText(String.valueOf(mDevice.getOfflineInterval()));
        }

        // Filters act only on later edits; the values written above went in before them.
        edit_data_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
        edit_offline_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
    }

    @Override
    protected void initListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The field takes no typed input, so this click is the only way to set the start time.
        edit_data_time_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.updateTime(selectedHour, selectedMinute);
                pickerDialog.show();
            }
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order; the first empty field shows its message and stops the save.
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

                // The offline interval must be at least 1; for example "0" is rejected here.
                if (Integer.parseInt(edit_offline_time_interval.getText().toString().trim()) < 1) {
                    toast("离线判断时间应大于等于1");
                    return;
                }

                mPresenter.updateDeviceConfig(mDevice.getDeviceAddr(),
                        edit_term_name_value.getText().toString().trim(),
                        Integer.parseInt(edit_data_time_interval.getText().toString().trim()),
                        Integer.parseInt(edit_offline_time_interval.getText().toString().trim()));


            }
        });
        btn_save_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any NumberFormatException from the parses below, including the spinner item
                // text, ends in the one format message.
                try {
                if (selectedTime == null) {
                    toast("开始时间不能为空");
                } else if (TextUtils.isEmpty(edit_duration_lead_worm.getText().toString().trim())) {
                    toast("引虫时长不能为空");
                } else if (TextUtils.isEmpty(edit_insecticidal_temp.getText().toString().trim())) {
                    toast("杀虫温度不能为空");
                } else if (TextUtils.isEmpty(edit_insecticidal_temp_o.getText().toString().trim())) {
                    toast("杀虫温度回差不能为空");
                } else if (TextUtils.isEmpty(edit_drying_temp.getText().toString().trim())) {
                    toast("烘干温度不能为空");
                } else if (TextUtils.isEmpty(edit_drying_temp_o.getText().toString().trim())) {
                    toast("烘干温度回差不能为空");
                } else if (Integer.parseInt(edit_duration_lead_worm.getText().toString().trim()) < 10) {
                    toast("引虫时长应10分钟起步");
                } else if (Double.parseDouble(edit_insecticidal_temp.getText().toString().trim()) > 95 || Double.parseDouble(edit_insecticidal_temp.getText().toString().trim()) < 75) {
                    toast("杀虫温度设置范围应在75℃~95℃");
                } else if (Double.parseDouble(edit_drying_temp.getText().toString().trim()) > 95 || Double.parseDouble(edit_drying_temp.getText().toString().trim()) < 75) {
                    toast("烘干温度温度设置范围应在75℃~95℃");
                } else {
                    // Seconds are appended, so "08:05" is sent as "08:05:00"; the spinner's shown
                    // text is parsed as the run-hour count.
                    mPresenter.updateWormSettingInfo(mDevice.getDeviceAddr(), selectedTime + ":00",
                            Integer.parseInt(spinner.getSelectedItem().toString().trim()),
                            Integer.parseInt(edit_duration_lead_worm.getText().toString().trim()),
                            Double.parseDouble(edit_insecticidal_temp.getText().toString().trim()),
                            Double.parseDouble(edit_insecticidal_temp_o.getText().toString().trim()),
                            Double.parseDouble(edit_drying_temp.getText().toString().trim()),
                            Double.parseDouble(edit_drying_temp_o.getText().toString().trim()));
                }
                } catch (NumberFormatException e) {
                    toast("参数格式不正确");
                }
            }
        });


        // The picker first opens at the current clock time and uses 24-hour mode (the true
        // argument).
        final Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        pickerDialog = new TimePickerDialog(WormDeviceConfigInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                selectedHour = hour;
                selectedMinute = minute;
                // Each part is padded to two digits, so hour 8 and minute 5 give "08:05".
                if (hour < 10) {
                    selectedTime = "0" + hour + ":";
                } else {
                    selectedTime = hour + ":";
                }
                if (minute < 10) {
                    selectedTime += "0" + minute;
                } else {
                    selectedTime += minute;
                }
                edit_data_time_work.setText(selectedTime);
                Log.i("tagaa", selectedTime);
            }
        }, currentHour, currentMinute, true);

    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    protected void initView() {
        // Reads the Device under the same "device" key that goActivity writes.
        if (getIntent() != null) {
            mDevice = (Device) getIntent().getSerializableExtra("device");
        }
        backBtn = (ImageView) findViewById(R.id.img_back);
        edit_term_name_value = (EditText) findViewById(R.id.edit_term_name_value);
        tv_device_address = (TextView) findViewById(R.id.tv_device_address);
        tv_device_area = (TextView) findViewById(R.id.tv_device_area);
        edit_data_time_interval = (EditText) findViewById(R.id.edit_data_time_interval);
        edit_offline_time_interval = (EditText) findViewById(R.id.edit_offline_time_interval);
        btn_save = (Button) findViewById(R.id.btn_save);
        edit_data_time_work = (EditText) findViewById(R.id.edit_data_time_work);
        // A null key listener blocks keyboard editing, so the value comes only from the picker.
        edit_data_time_work.setKeyListener(null);
        spinner = (Spinner) findViewById(R.id.spinner_time);
        edit_duration_lead_worm = (EditText) findViewById(R.id.edit_duration_lead_worm);
        edit_insecticidal_temp = (EditText) findViewById(R.id.edit_insecticidal_temp);
        edit_insecticidal_temp_o = (EditText) findViewById(R.id.edit_insecticidal_temp_o);
        edit_drying_temp = (EditText) findViewById(R.id.edit_drying_temp);
        edit_drying_temp_o = (EditText) findViewById(R.id.edit_drying_temp_o);
        btn_save_work = (Button) findViewById(R.id.btn_save_work);
        offline_layout = (RelativeLayout) findViewById(R.id.offline_layout);

    }

    @Override
    public void updateDeviceSuccessInfo(String str) {
        // A fixed success text is shown rather than the server string, and the screen closes.
        toast(getString(R.string.saveSuccess));
        finish();
    }

    @Override
    public void updateDeviceFailInfo(String str) {
        toast(str);
    }

    @Override
    public void updateWormDeviceSuccessInfo(String str) {
        toast(getString(R.string.saveSuccess));
        finish();
    }

    @Override
    public void updateWormDeviceFailInfo(String str) {
        toast(str);
    }

    @Override
    public void wormDeviceSettingSuccessInfo(WormSettingConfigBean wormSettingConfigBean) {
        // Only status 1 fills and enables the work form; any other status shows the offline layout
        // and disables the work save, leaving the fields as they were.
        if (mDevice.getDeviceStatus() == 1) {
            btn_save_work.setEnabled(true);
            offline_layout.setVisibility(View.GONE);
            getHour(wormSettingConfigBean.getBeginTime());
            // Maps the run hours to a spinner index clamped to 0 through 11: 5 gives 4, 0 gives 0,
            // 15 gives 11.
            spinner.setSelection(wormSettingConfigBean.getRunHour().intValue() - 1 <= 11 ? Math.max(wormSettingConfigBean.getRunHour().intValue() - 1, 0) : 11);
            edit_duration_lead_worm.setText(String.valueOf(wormSettingConfigBean.getAttractWormTime().intValue()));
            edit_insecticidal_temp.setText(String.valueOf(wormSettingConfigBean.getInsecticideHum().doubleValue()));
            edit_insecticidal_temp_o.setText(String.valueOf(wormSettingConfigBean.getInsecticideHumHystersis().doubleValue()));
            edit_drying_temp.setText(String.valueOf(wormSettingConfigBean.getDryingHum().doubleValue()));
            edit_drying_temp_o.setText(String.valueOf(wormSettingConfigBean.getDryingHumHystersis().doubleValue()));
        } else {
            offline_layout.setVisibility(View.VISIBLE);
            btn_save_work.setEnabled(false);
        }
    }

    @Override
    public void wormDeviceSettingFailInfo(String str) {
        toast(str);
    }

    /**
     * Expects at least "HH:mm" with two-character parts; for example "08:30:00" splits into "08",
     * "30", "00", giving hour 8 and minute 30.
     */
    private void getHour(String time) {
        String[] times = time.split(":");
        if (times[0].charAt(0) == '0') {
            selectedHour = Integer.parseInt(String.valueOf(times[0].charAt(1)));
        } else {
            selectedHour = Integer.parseInt(times[0]);
        }
        if (times[1].charAt(0) == '0') {
            selectedMinute = Integer.parseInt(String.valueOf(times[1].charAt(1)));
        } else {
            selectedMinute = Integer.parseInt(times[1]);
        }

        // Rebuilds the padded "HH:mm" string the same way the picker does, so both sources leave
        // selectedTime in one format.
        if (selectedHour < 10) {
            selectedTime = "0" + selectedHour + ":";
        } else {
            selectedTime = selectedHour + ":";
        }
        if (selectedMinute < 10) {
            selectedTime += "0" + selectedMinute;
        } else {
            selectedTime = selectedTime + selectedMinute;
        }
        edit_data_time_work.setText(selectedTime);
    }
}
