/*
 * Lets the user edit one stored factor's configuration and save it. The caller starts the screen
 * through goActivity, which puts the factor bean in the Intent; initView reads it back and binds
 * the widgets, and initData copies the bean's values into the fields and switches. The save button
 * checks the inputs in a fixed order and, if they pass, sends them to the presenter with a modal
 * spinner showing. The presenter's updateSuccess or updateFail callback closes the spinner, and on
 * success the screen closes.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.contract.FactorItemConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.FactorItemConfigInfoPresenter;
import com.norvotia.fbwormmonitor.view.EditInputFilter;

/*configure information の修正*/
public class FactorItemConfigInfoActivity extends BaseActivity<FactorItemConfigInfoPresenter> implements FactorItemConfigInfoContract.FactorItemConfigInfoView {
    private ImageView img_back;
    private EditText edit_factor_name_value;
    private EditText edit_digits;
    private EditText edit_factor_unit;
    private EditText edit_factor_coefficient;
    private EditText edit_deviation;
    private EditText edit_factor_max;
    private EditText edit_factor_min;
    private EditText edit_threshold_value;
    private Switch switch_factor_issendmessage;
    private Switch switch_factor_issendemail;
    private Switch switch_factor_alarm_type_overrun;
    private Switch switch_factor_alarm_type_offline;
    private Switch switch_factor_alarm_type_lowpower;

    private Button btn_save;

    /**
     * Rows holding the numeric settings, grouped so initData can hide them as a block for factor
     * type 2.
     */
    private LinearLayout layout_edit_digits;
    private LinearLayout layout_edit_unit;
    private LinearLayout layout_edit_factor_coefficient;
    private LinearLayout layout_edit_deviation;
    private LinearLayout layout_edit_max;
    private LinearLayout layout_edit_min;
    private LinearLayout layout_overrun;

    /**
     * The factor being edited, supplying both the initial field values and the address, factor ID
     * and node type sent with the update.
     */
    private IrrigationFactorBean mIrrigationFactorBean;

    /**
     * Set so it cannot be cancelled, so only updateSuccess or updateFail close it once shown.
     */
    private ProgressDialog progressDialog;

    private EditInputFilter editInputFilter;

    /**
     * BaseActivity calls this to create mPresenter, which the save handler uses for
     * updateFactorInfo.
     */
    @Override
    protected FactorItemConfigInfoPresenter loadPresenter() {
        return new FactorItemConfigInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_factor_config_info;
    }

    /**
     * Reads the factor and binds the views; the bean must be read here because initData uses it to
     * fill the fields.
     */
    @Override
    protected void initView() {
        if (getIntent()!=null){
            // The extra key must match the one goActivity writes, or the bean stays null and no
            // field is filled.
            mIrrigationFactorBean = (IrrigationFactorBean) getIntent().getSerializableExtra("irrigationFactorBean");
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together with the next line this keeps the dialog up until a presenter callback
        // dismisses it, so the user cannot tap save again while a request is pending.
        progressDialog.setCancelable(false);//モーダルかどうかの設定
        progressDialog.setCanceledOnTouchOutside(false);//外側のタップでは閉じない
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        img_back = (ImageView) findViewById(R.id.img_back);
        edit_factor_name_value = (EditText) findViewById(R.id.edit_factor_name_value);
        edit_digits = (EditText) findViewById(R.id.edit_digits);
        edit_factor_unit = (EditText) findViewById(R.id.edit_factor_unit);
        edit_factor_coefficient = (EditText) findViewById(R.id.edit_factor_coefficient);
        edit_deviation = (EditText) findViewById(R.id.edit_deviation);
        edit_factor_max = (EditText) findViewById(R.id.edit_factor_max);
        edit_factor_min = (EditText) findViewById(R.id.edit_factor_min);
        edit_threshold_value = (EditText) findViewById(R.id.edit_threshold_value);
        switch_factor_issendmessage = (Switch) findViewById(R.id.switch_factor_issendmessage);
        switch_factor_issendemail = (Switch) findViewById(R.id.switch_factor_issendemail);
        switch_factor_alarm_type_overrun = (Switch) findViewById(R.id.switch_factor_alarm_type_overrun);
        switch_factor_alarm_type_offline = (Switch) findViewById(R.id.switch_factor_alarm_type_offline);
        switch_factor_alarm_type_lowpower = (Switch) findViewById(R.id.switch_factor_alarm_type_lowpower);
        btn_save = (Button) findViewById(R.id.btn_save);

        layout_edit_digits = (LinearLayout) findViewById(R.id.layout_edit_digits);
        layout_edit_unit = (LinearLayout) findViewById(R.id.layout_edit_unit);
        layout_edit_factor_coefficient = (LinearLayout) findViewById(R.id.layout_edit_factor_coefficient);
        layout_edit_deviation = (LinearLayout) findViewById(R.id.layout_edit_deviation);
        layout_edit_max = (LinearLayout) findViewById(R.id.layout_edit_max);
        layout_edit_min = (LinearLayout) findViewById(R.id.layout_edit_min);
        layout_overrun = (LinearLayout) findViewById(R.id.layout_overrun);
    }

    //start initialization
    @Override
    protected void initData() {
        // With no bean every field stays empty, so a save attempt stops at the first empty-field
        // check.
        if (mIrrigationFactorBean!=null){
            edit_factor_name_value.setText(mIrrigationFactorBean.getFactorName());
            // Numbers go in as their String.valueOf text, so a float coefficient of 1 shows as
            // "1.0" and parses back to the same value on save.
            edit_digits.setText(String.valueOf(mIrrigationFactorBean.getDigits()));
            edit_factor_unit.setText(mIrrigationFactorBean.getUnit());
            edit_factor_coefficient.setText(String.valueOf(mIrrigationFactorBean.getCoefficient()));
            edit_deviation.setText(String.valueOf(mIrrigationFactorBean.getOffset()));
            edit_factor_max.setText(String.valueOf(mIrrigationFactorBean.getUpperLimit()));
            edit_factor_min.setText(String.valueOf(mIrrigationFactorBean.getLowerLimit()));
            edit_threshold_value.setText(String.valueOf(mIrrigationFactorBean.getElectricLowerlimit()));
            // setFilters replaces any filters the field had, so EditInputFilter(99) is the only
            // one limiting what can be typed into the threshold.
            edit_threshold_value.setFilters(new InputFilter[] { new EditInputFilter(99)});
            // Each switch is on only when its stored flag is exactly 1, and save writes it back as
            // 1 or 0.
            switch_factor_issendmessage.setChecked(1 == mIrrigationFactorBean.getSmsEnabled());
            switch_factor_issendemail.setChecked(1 == mIrrigationFactorBean.getEmailEnabled());
            switch_factor_alarm_type_overrun.setChecked(1 == mIrrigationFactorBean.getExcessAlarmingSwitch());
            switch_factor_alarm_type_offline.setChecked(1 == mIrrigationFactorBean.getOfflineAlarmingSwitch());
            switch_factor_alarm_type_lowpower.setChecked(1 == mIrrigationFactorBean.getElectricLimitSwitch());
            //Hide the numeric settings for factor type 2
            if (mIrrigationFactorBean.getFactorType() == 2){
                // Hidden rows keep the values copied from the bean above, so the empty and
                // min-below-max checks still pass and those values are sent unchanged.
                layout_edit_digits.setVisibility(View.GONE);
                layout_edit_unit.setVisibility(View.GONE);
                layout_edit_factor_coefficient.setVisibility(View.GONE);
                layout_edit_deviation.setVisibility(View.GONE);
                layout_edit_max.setVisibility(View.GONE);
                layout_edit_min.setVisibility(View.GONE);
                layout_overrun.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void otherViewClick(View view) {

    }

    /**
     * The back arrow closes the screen without saving, and any edits are dropped.
     */
    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checks run in a fixed order and only the first failure is toasted: name, digits,
        // coefficient, deviation, max, min, min below max, then the threshold.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try wraps the checks and the presenter call, so text that fails
                // Float.parseFloat or Integer.parseInt, such as "1.5" in the digits field, ends in
                // one format-error toast with no request sent.
                try {
                if (TextUtils.isEmpty(edit_factor_name_value.getText().toString().trim())){
                    toast(getString(R.string.device_factor_name_not_empty));
                } else if (TextUtils.isEmpty(edit_digits.getText().toString().trim())){
                    toast(getString(R.string.node_ditigs_not_empty));
                } else if (TextUtils.isEmpty(edit_factor_coefficient.getText().toString().trim())){
                    toast(getString(R.string.device_factor_coefficient_not_empty));
                } else if (TextUtils.isEmpty(edit_deviation.getText().toString().trim())){
                    toast(getString(R.string.device_factor_deviation_not_empty));
                } else if (TextUtils.isEmpty(edit_factor_max.getText().toString().trim())){
                    toast(getString(R.string.factor_max_not_empty));
                } else if (TextUtils.isEmpty(edit_factor_min.getText().toString().trim())){
                    toast(getString(R.string.factor_min_not_empty));
                } else if (Float.parseFloat(edit_factor_min.getText().toString().trim())>=Float.parseFloat(edit_factor_max.getText().toString().trim())){
                    toast(getString(R.string.factor_min_less_then_analog1_max));
                }
                else if (TextUtils.isEmpty(edit_threshold_value.getText().toString().trim())){
                    toast(getString(R.string.low_power_threshold_value_no_empty));
                }else {
                    Log.i("sds",edit_threshold_value.getText().toString().trim());
                    // The unit is the only optional field and is sent as an empty string when
                    // blank. The five alarm flags go as 1 or 0 in this order: SMS, email, offline,
                    // low-power, overrun. Keep that order if the presenter's parameters change.
                    mPresenter.updateFactorInfo(mIrrigationFactorBean.getDeviceAddr(), mIrrigationFactorBean.getFactorId(), mIrrigationFactorBean.getNodeType(), edit_factor_name_value.getText().toString().trim(),
                            TextUtils.isEmpty(edit_factor_unit.getText().toString().trim())?"":edit_factor_unit.getText().toString().trim(), Integer.parseInt(edit_digits.getText().toString().trim()),
                            Float.parseFloat(edit_factor_coefficient.getText().toString().trim()), Float.parseFloat(edit_deviation.getText().toString().trim()),
                            Float.parseFloat(edit_factor_max.getText().toString().trim()),Float.parseFloat(edit_factor_min.getText().toString().trim()),
                            Integer.parseInt(edit_threshold_value.getText().toString().trim()),switch_factor_issendmessage.isChecked()?1:0,switch_factor_issendemail.isChecked()?1:0,
                            switch_factor_alarm_type_offline.isChecked()?1:0,switch_factor_alarm_type_lowpower.isChecked()?1:0,switch_factor_alarm_type_overrun.isChecked()?1:0);
                    // The spinner opens only after the request has been handed to the presenter,
                    // so a parse failure above never leaves a dialog open.
                    progressDialog.show();
                }
                } catch (NumberFormatException e) {
                    // Reached when a field has text that cannot be parsed as a number; the toast
                    // shows this fixed text instead of a string resource.
                    toast("参数格式不正确");
                }
            }
        });
    }

    //Successfully modified information
    @Override
    public void updateSuccess(String msg) {
        // Closes the spinner opened by the save handler before showing the shared success message.
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
        // Closing returns to the caller, which does not receive a result from this screen.
        finish();
    }

    @Override
    public void updateFail(String msg) {
        // The screen stays open with the user's edits, so they can correct the fields and save
        // again.
        progressDialog.dismiss();
        toast(msg);
    }


    //go Activity
    public static void goActivity(Activity activity,IrrigationFactorBean irrigationFactorBean){
        // Puts the bean in the Intent under the key initView reads, so IrrigationFactorBean must
        // be Serializable for the extra to be read back.
        Intent intent = new Intent(activity, FactorItemConfigInfoActivity.class);
        intent.putExtra("irrigationFactorBean",irrigationFactorBean);
        activity.startActivity(intent);
    }
}
