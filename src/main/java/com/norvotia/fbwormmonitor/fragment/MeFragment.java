/*
 * Settings screen for the signed-in user. It shows the account name, two notification switches and
 * a start/end time window, and opens the version, agreement, privacy and cancel-account pages.
 * Every setting change is written straight to SpUtils. Both times share one TimePickerDialog:
 * onClick sets currentViewID and preloads the dialog from the label's text, and onTimeSet uses
 * that id to decide which label and key to update. Logging out goes through the presenter and then
 * returns to LoginActivity.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.AgreementActivity;
import com.norvotia.fbwormmonitor.activity.AppVersionActivity;
import com.norvotia.fbwormmonitor.activity.CancelAccountActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.activity.PrivacyActivity;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.contract.LogOutContract;
import com.norvotia.fbwormmonitor.presenter.LogOutPresenter;
import com.norvotia.fbwormmonitor.util.SpUtils;
import com.norvotia.fbwormmonitor.util.ToastUtil;

import java.util.Calendar;

/**
 * BaseFragment is expected to call loadPresenter, setLayoutView, findViewById and setClickEvent,
 * so the views must be bound before listeners are attached.
 */
public class MeFragment extends BaseFragment<LogOutPresenter> implements LogOutContract.LogOutView, View.OnClickListener {

    TextView userAccount;
    //开启应用内通知
    private Switch switch_app_push;
    //开启告警询问通知
    private Switch switch_alarm_push;
    //开始时间
    private TextView begin_time;
    //结束时间
    private TextView end_time;
    //应用版本
    private RelativeLayout layout_version;
    //用户协议和关于
    private RelativeLayout layoutuser_agreement_and_about;
    //用户使用与隐私须知
    private RelativeLayout layout_tip_use_privacy;
    //注销账号
    private RelativeLayout layout_cancel_account;
    //开始时间三角符
    private ImageView image_begin_next;
    //结束时间三角符
    private ImageView image_end_next;
    //退出登录
    private TextView btn_logout;

    @Override
    protected LogOutPresenter loadPresenter() {
        return new LogOutPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void findViewById(View rootView) {
        // The current wall-clock time only seeds the dialog's constructor. Each click calls
        // updateTime from the label text before show, so this value is replaced before the user
        // sees it.
        final Calendar c = Calendar.getInstance();
        mhourOfDay = c.get(Calendar.HOUR_OF_DAY);
        mminute = c.get(Calendar.MINUTE);

        // This one 24-hour dialog serves both the begin and the end time. Its listener reads
        // currentViewID at the moment the user confirms.
        pickerDialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // An id of 1 means the begin time and 2 means the end time. Any other value
                // updates nothing and only logs.
                switch (currentViewID) {
                    case 1:
                        hourOfDay1 = hour;
                        minute1 = minute;
                        // Hour and minute are each zero-padded to two digits so the label always
                        // reads HH:mm, which getBeginHour and getEndHour depend on. Example: hour
                        // 7, minute 5 gives "07:" and then "07:05"; hour 14, minute 30 gives
                        // "14:30".
                        if (hour < 10) {
                            time1 = "0" + hour + ":";
                        } else {
                            time1 = hour + ":";
                        }
                        if (minute < 10) {
                            time1 = time1 + "0" + minute;
                        } else {
                            time1 = time1 + minute;
                        }
                        begin_time.setText(time1);
                        // The formatted string is stored under the same key that findViewById
                        // reads back, so the label keeps its value when the view is rebuilt.
                        SpUtils.put("NOTIFICATION_BEGIN_TIME", time1);
                        break;
                    case 2:
                        hourOfDay2 = hour;
                        minute2 = minute;
                        // Same padding as the begin branch. Example: hour 16, minute 0 gives
                        // "16:00".
                        if (hour < 10) {
                            time2 = "0" + hour + ":";
                        } else {
                            time2 = hour + ":";
                        }
                        if (minute < 10) {
                            time2 = time2 + "0" + minute;
                        } else {
                            time2 = time2 + minute;
                        }
                        end_time.setText(time2);
                        SpUtils.put("NOTIFICATION_END_TIME", time2);
                        break;
                }
                Log.i("tagaa", hour + "时" + minute + "分:");
            }
        }, mhourOfDay, mminute, true);

        userAccount = rootView.findViewById(R.id.tv_user_account_num);
        // The stored userName is shown after the prefix; an empty string is passed as the default.
        userAccount.setText("账号:" + (String) SpUtils.get("userName", ""));
        switch_alarm_push = rootView.findViewById(R.id.switch_alarm_push);
        // Both switches are passed true as the default, so they appear on until a value has been
        // stored.
        switch_alarm_push.setChecked((Boolean) SpUtils.get("IS_OPEN_ALARM_NOTIFICATION", true));
        switch_app_push = rootView.findViewById(R.id.switch_app_push);
        switch_app_push.setChecked((Boolean) SpUtils.get("IS_OPEN_APP_NOTIFICATION", true));
        begin_time = rootView.findViewById(R.id.begin_time);
        // 08:00 and 16:00 are passed as defaults. They are already in HH:mm form, so the parsing
        // on click works before the user has ever picked a time.
        begin_time.setText(SpUtils.getString(mActivity, "NOTIFICATION_BEGIN_TIME", "08:00"));
        end_time = rootView.findViewById(R.id.end_time);
        end_time.setText(SpUtils.getString(mActivity, "NOTIFICATION_END_TIME", "16:00"));
        image_begin_next = rootView.findViewById(R.id.image_begin_next);
        image_end_next = rootView.findViewById(R.id.image_end_next);
        layout_version = rootView.findViewById(R.id.layout_version);
        layoutuser_agreement_and_about = rootView.findViewById(R.id.layoutuser_agreement_and_about);
        layout_tip_use_privacy = rootView.findViewById(R.id.layout_tip_use_privacy);
        layout_cancel_account = rootView.findViewById(R.id.layout_cancel_account);
        btn_logout = rootView.findViewById(R.id.tv_logout);
    }

    @Override
    public void setViewData(View rootView) {

    }

    @Override
    public void setClickEvent(View view) {
        // The switch state is read in findViewById before these listeners are attached, so that
        // initial setChecked is not written back to storage.
        switch_alarm_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtils.put("IS_OPEN_ALARM_NOTIFICATION", isChecked);
            }
        });
        switch_app_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtils.put("IS_OPEN_APP_NOTIFICATION", isChecked);
            }
        });
        begin_time.setOnClickListener(this::onClick);
        end_time.setOnClickListener(this::onClick);
        image_begin_next.setOnClickListener(this::onClick);
        image_end_next.setOnClickListener(this::onClick);
        layout_version.setOnClickListener(this::onClick);
        layoutuser_agreement_and_about.setOnClickListener(this::onClick);
        layout_tip_use_privacy.setOnClickListener(this::onClick);
        layout_cancel_account.setOnClickListener(this::onClick);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter call comes first, then the alarm notification is stopped and
                // isLogout is set to true before the screen changes. The host activity is finished
                // and LoginActivity is started from it.
                mPresenter.logOut();
                MainActivity.stopAlarmNotification(mActivity);
                SpUtils.put("isLogout",true);
                mActivity.finish();
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                ToastUtil.setToast(mActivity.getString(R.string.logout_success));
            }
        });
    }

    /**
     * The begin and end time rows each react both to their text and to their arrow icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.begin_time:
            case R.id.image_begin_next:
                // 当前选择开始时间
                this.currentViewID = 1;
                // The label's current text is parsed back into numbers so the dialog opens at the
                // time already shown.
                getBeginHour(begin_time.getText().toString());
                break;
            case R.id.end_time:
            case R.id.image_end_next:
                // 当前选择结束时间
                this.currentViewID = 2;
                getEndHour(end_time.getText().toString());
                break;
            // Some rows use mActivity.startActivity and others use the fragment's own
            // startActivity with getActivity().
            case R.id.layout_version:
                mActivity.startActivity(new Intent(mActivity, AppVersionActivity.class));
                break;
            case R.id.layoutuser_agreement_and_about:
                startActivity(new Intent(getActivity(), AgreementActivity.class));
                break;
            case R.id.layout_tip_use_privacy:
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.layout_cancel_account:
                mActivity.startActivity(new Intent(mActivity, CancelAccountActivity.class));
                break;
            default:
                break;
        }
    }


    //  因为对时间进行指定格式的更改 所以再设置监听 和 设置初始值的时 要对他进行逆向处理
    private void getBeginHour(String string) {
        // The input must be "HH:mm" with two digits on each side, as written by onTimeSet or the
        // defaults. A leading '0' is dropped by taking only the second character. Example: "08:05"
        // splits into "08" and "05" and parses to 8 and 5. Input without a colon, or an empty
        // part, throws.
        String[] split = string.split(":");
        if (split[0].charAt(0) == '0') {
            hourOfDay1 = Integer.parseInt(String.valueOf(split[0].charAt(1)));
        } else {
            hourOfDay1 = Integer.parseInt(split[0]);
        }
        if (split[1].charAt(0) == '0') {
            minute1 = Integer.parseInt(String.valueOf(split[1].charAt(1)));
        } else {
            minute1 = Integer.parseInt(split[1]);
        }
        // The parsed values are pushed into the shared dialog just before show, which overrides
        // whatever time it held from the other row.
        pickerDialog.updateTime(hourOfDay1, minute1);
        pickerDialog.show();
    }

    private void getEndHour(String string) {
        // This mirrors getBeginHour but fills hourOfDay2/minute2. Example: "16:00" yields 16 and
        // 0.
        String[] split = string.split(":");
        if (split[0].charAt(0) == '0') {
            hourOfDay2 = Integer.parseInt(String.valueOf(split[0].charAt(1)));
        } else {
            hourOfDay2 = Integer.parseInt(split[0]);
        }
        if (split[1].charAt(0) == '0') {
            minute2 = Integer.parseInt(String.valueOf(split[1].charAt(1)));
        } else {
            minute2 = Integer.parseInt(split[1]);
        }
        pickerDialog.updateTime(hourOfDay2, minute2);
        pickerDialog.show();

    }

    /**
     * pickerDialog is created in findViewById and reused for every time pick. The numbered fields
     * hold the last parsed or picked values, and time1/time2 hold the last formatted strings.
     */
    TimePickerDialog pickerDialog;
    private int hourOfDay1;
    private int hourOfDay2;
    private int hourOfDay3;
    private int hourOfDay4;
    private int mhourOfDay;
    private int minute1;
    private int minute2;
    private int minute3;
    private int minute4;
    private int mminute;
    private String time1;
    private String time2;

    /**
     * This is written by onClick before the dialog is shown and read by onTimeSet. Starting at 1
     * means an unexpected confirm would update the begin time.
     */
    private int currentViewID = 1;//1.开始时间2.结束时间

    @Override
    public void logOutSuccess(String result) {

    }

    @Override
    public void logOutFail(String error) {

    }
}
