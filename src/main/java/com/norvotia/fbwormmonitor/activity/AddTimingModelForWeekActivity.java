/*
 * Edits one weekly timing point (weekday, hour, minute, action, duration) and hands it back to the
 * caller as the activity result instead of saving it here. The two static launchers open it either
 * blank or prefilled with an index and current values. initView reads those extras, initData puts
 * them into the spinners and text field, and the save button reads the widgets back, converts
 * positions to values and finishes. Stored values and spinner positions differ: week is shifted
 * down by one for the spinner and action is shifted up by one.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;

public class AddTimingModelForWeekActivity extends BaseActivity {

    private ImageView img_back;
    private TextView tv_title;
    private Spinner spinner_week;
    private String mDeviceAddress;
    private String mFactorId;
    private Spinner spinner_hour;
    private Button btn_save;
    private Spinner spinner_minute;
    private EditText edit_timing_keep;
    private Spinner spinner_action;
    private String index;
    private int week;
    private int hour;
    private int minute;
    private int weekModeAction;
    private int weekModeDuration;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_timingmodel_week;
    }

    @Override
    protected void initView() {
        // Missing extras fall back to defaults (week 1; hour, minute, action and duration 0), so a
        // new point opens on the first weekday at 0:00 with action position 1 selected.
        if (getIntent() != null) {
            mDeviceAddress = getIntent().getStringExtra("deviceAddress");
            mFactorId = getIntent().getStringExtra("factorId");
            index = getIntent().getStringExtra("index");
            week = getIntent().getIntExtra("week",1);
            hour = getIntent().getIntExtra("hour",0);
            minute = getIntent().getIntExtra("minute",0);
            weekModeAction = getIntent().getIntExtra("weekModeAction",0);
            weekModeDuration = getIntent().getIntExtra("weekModeDuration",0);
        }
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // A null or empty index means the screen came from goActivityForResult, so the title reads
        // as adding a point ("添加时间点"); otherwise it reads as modifying one.
        tv_title.setText(TextUtils.isEmpty(index) ? "添加时间点" : "修改时间点");
        spinner_week = (Spinner) findViewById(R.id.spinner_week);
        spinner_hour = (Spinner) findViewById(R.id.spinner_hour);
        spinner_minute = (Spinner) findViewById(R.id.spinner_minute);
        edit_timing_keep = (EditText) findViewById(R.id.edit_timing_keep);
        spinner_action = (Spinner) findViewById(R.id.spinner_action);

        btn_save = (Button)findViewById(R.id.btn_save);
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Weeks are stored 1-based while spinner positions start at 0, so position 2 saves
                // week 3; initData applies the reverse shift.
                intent.putExtra("week",spinner_week.getSelectedItemPosition() + 1);
                intent.putExtra("hour",spinner_hour.getSelectedItemPosition());
                intent.putExtra("minute",spinner_minute.getSelectedItemPosition());
                // Action values are one less than their spinner position, so position 0 yields -1
                // and position 1 yields 0.
                intent.putExtra("weekModeAction",spinner_action.getSelectedItemPosition() - 1);
                // The text is trimmed before parsing, and blank or whitespace-only input becomes a
                // duration of 0.
                intent.putExtra("weekModeDuration",Integer.parseInt(TextUtils.isEmpty(edit_timing_keep.getText().toString().trim()) ? "0" : edit_timing_keep.getText().toString().trim()));
                // Result code 2 with the index echoed back tells the caller to replace an existing
                // point, and code 1 tells it to add a new one. The choice uses a null check, not
                // an emptiness check.
                if (index != null){
                    intent.putExtra("index",index);
                    setResult(2,intent);
                }else {
                    setResult(1, intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    protected void initData() {
        // Turns the stored values back into spinner positions, the inverse of the save mapping.
        // For example, week 3 and action -1 select positions 2 and 0. Relies on initView having
        // already found the widgets.
        spinner_week.setSelection(week-1);
        spinner_hour.setSelection(hour);
        spinner_minute.setSelection(minute);
        spinner_action.setSelection(weekModeAction + 1);
        // A duration of -1 leaves the field blank, and the save button then turns that blank into
        // 0.
        edit_timing_keep.setText(weekModeDuration == -1 ? "" : String.valueOf(weekModeDuration));
    }

    /**
     * 以结果跳转
     * @param activity
     */
    public static void goActivityForResult(Activity activity, int requestCode, String deviceAddress, String mFactorId){
        // No index is passed, so saving returns result code 1 and every field starts at its
        // default.
        Intent intent = new Intent(activity,AddTimingModelForWeekActivity.class);
        intent.putExtra("deviceAddress",deviceAddress);
        intent.putExtra("factorId",mFactorId);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * 以结果跳转
     * @param activity
     */
    public static void goActivityEditForResult(Activity activity, int requestCode, String deviceAddress, String mFactorId,
                                               String index, int week, int hour, int minute, int weekModeAction,int weekModeDuration){
        // Prefills every field and passes the index, so saving returns result code 2 together with
        // that index.
        Intent intent = new Intent(activity,AddTimingModelForWeekActivity.class);
        intent.putExtra("deviceAddress",deviceAddress);
        intent.putExtra("factorId",mFactorId);
        intent.putExtra("index",index);
        intent.putExtra("week",week);
        intent.putExtra("hour",hour);
        intent.putExtra("minute",minute);
        intent.putExtra("weekModeAction",weekModeAction);
        intent.putExtra("weekModeDuration",weekModeDuration);
        activity.startActivityForResult(intent,requestCode);
    }

}
