/*
 * Loads an irrigation device's configuration by its address, shows it in editable fields and in
 * two lists of phone numbers and emails, and sends the edited values back through the presenter.
 * goActivity puts the address into the intent. initView reads it back and builds the views and the
 * adapters over the phones and emails lists, then initData asks the presenter for the
 * configuration. configSuccess fills the form through refreshConfig, and the save button validates
 * the form, joins the contacts and calls updateIrrigateInfo, whose success closes the screen.
 * initData and initListener use fields that initView sets, so they must run after it.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.DevicePhoneOrEmailAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigationContactDOBean;
import com.norvotia.fbwormmonitor.contract.IrrigateDeviceConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.IrrigateDeviceConfigInfoPresenter;
import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.view.MaxRecyclerView;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IrrigateDeviceConfigInfoActivity extends BaseActivity<IrrigateDeviceConfigInfoPresenter>
    implements IrrigateDeviceConfigInfoContract.IrrigateDeviceConfigInfoView {
    //公共控件
    private ImageView img_back;
    private ScrollView scrollView;
    //灌溉控件
    private EditText edit_device_name_value;
    private TextView tv_device_address;
    private TextView tv_device_area;
    private EditText edit_data_time_interval;
    private EditText edit_offline_time_interval;
    private Switch switch_irrigate_alarm_data;
    private Switch switch_irrigate_off_sms;
    private Switch switch_irrigate_off_email;
    private EditText edit_sms_time_interval;
    private EditText edit_sms_max;
    private EditText edit_email_time_interval;
    private EditText edit_email_max;
    private MaxRecyclerView recycle_device_phones;
    private MaxRecyclerView recycle_device_emails;
    private DevicePhoneOrEmailAdapter phonesAdapter;
    private DevicePhoneOrEmailAdapter emailsAdapter;
    private Button btn_add_phone;
    private Button btn_add_email;
    private Button btn_save;

    /**
     * Null until configSuccess stores the loaded device; the save handler then takes the address
     * from it and otherwise falls back to the address from the intent.
     */
    private Device mDevice;
    private String deviceAddress; //地址
    private ProgressDialog progressDialog;
    /**
     * Holds the contact edit dialog last built by showEditParamsDialog, which checks it to avoid
     * opening a second one while one is showing.
     */
    private Dialog mDialog;

    /**
     * Reused on every save: cleared first, then filled with the non-empty contacts joined by
     * commas, with no trailing comma.
     */
    private StringBuffer phoneStrBuffer = new StringBuffer();
    private StringBuffer emailStrBuffer = new StringBuffer();
    /**
     * Passed to phonesAdapter in initView, and every change to it here is followed by
     * notifyDataSetChanged so the rows are redrawn; empty strings are placeholder rows not yet
     * filled in.
     */
    private List<String> phones = new ArrayList<>();//手机号集合
    private List<String> emails = new ArrayList<>();//邮箱集合

    /**
     * The extra key "deviceAddress" must match the key initView reads, or the screen starts with a
     * null address.
     */
    public static void goActivity(Activity from, String deviceAddress){
        Intent intent = new Intent(from, IrrigateDeviceConfigInfoActivity.class);
        intent.putExtra("deviceAddress",deviceAddress);
        from.startActivity(intent);
    }

    @Override
    protected IrrigateDeviceConfigInfoPresenter loadPresenter() {
        return new IrrigateDeviceConfigInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrigate_config_info;
    }

    @Override
    protected void initData() {
        // The answer comes back through configSuccess or configFail, and both dismiss the spinner
        // shown on the next line.
        mPresenter.getIrrigateDeviceConfigInfo(deviceAddress);
        progressDialog.show();
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_add_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the list at nine entries. A new row starts as an empty string, is filled
                // through the edit dialog, and is skipped on save if it stays empty.
                if(phones.size() < 9){
                    phones.add("");
                    phonesAdapter.notifyDataSetChanged();
                }else{
                    toast("手机号最多添加九个");
                }
            }
        });

        btn_add_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emails.size() < 9){
                    emails.add("");
                    emailsAdapter.notifyDataSetChanged();
                }else{
                    toast("邮箱最多添加九个");
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the required fields in a fixed order and toasts only the first empty one;
                // the phone and email lists are not required and may be empty.
                if(TextUtils.isEmpty(edit_device_name_value.getText().toString().trim())){
                    toast(getString(R.string.tip_device_name_not_empty));
                }else if(TextUtils.isEmpty(edit_data_time_interval.getText().toString().trim())){
                    toast(getString(R.string.tip_device_data_interval_not_empty));
                }else if(TextUtils.isEmpty(edit_offline_time_interval.getText().toString().trim())){
                    toast(getString(R.string.tip_device_offline_interval_not_empty));
                }else if(TextUtils.isEmpty(edit_email_time_interval.getText().toString().trim())){
                    toast(getString(R.string.tip_device_email_interval_not_empty));
                }else if(TextUtils.isEmpty(edit_email_max.getText().toString().trim())){
                    toast(getString(R.string.tip_device_email_max_not_empty));
                }else if(TextUtils.isEmpty(edit_sms_time_interval.getText().toString().trim())){
                    toast(getString(R.string.tip_device_sms_interval_not_empty));
                }else if(TextUtils.isEmpty(edit_sms_max.getText().toString().trim())){
                    toast(getString(R.string.tip_device_sms_max_not_empty));
                }else {
                    //将集合中的手机号或者邮箱取出来
                    int phoneCount = 0;
                    int emailCount = 0;
                    // The buffers are fields, so text left from an earlier save press would
                    // otherwise be sent again.
                    if(phoneStrBuffer.length() > 0){
                        phoneStrBuffer.delete(0,phoneStrBuffer.length());
                    }
                    if(emailStrBuffer.length() > 0){
                        emailStrBuffer.delete(0,emailStrBuffer.length());
                    }
                    // Empty placeholders are skipped, e.g. phones ["a", "", "b"] gives the buffer
                    // "a,b," and a count of 2.
                    for(String phone : phones){
                        if(!TextUtils.isEmpty(phone)){
                            phoneCount++;
                            phoneStrBuffer.append(phone).append(",");
                        }
                    }

                    for(String email : emails){
                        if(!TextUtils.isEmpty(email)){
                            emailCount++;
                            emailStrBuffer.append(email).append(",");
                        }
                    }
                    //去掉字符串最后一个逗号
                    if(phoneCount > 0){
                        // Only runs when something was appended, since the buffer is empty when
                        // the count is 0; e.g. "a,b," becomes "a,b".
                        phoneStrBuffer.deleteCharAt(phoneStrBuffer.length() - 1);
                    }
                    if(emailCount > 0){
                        emailStrBuffer.deleteCharAt(emailStrBuffer.length() - 1);
                    }

                    // The alarm-data switch is sent as the string "1" or "0" while the SMS and
                    // email switches are sent as ints 1 or 0, matching how refreshConfig reads
                    // those same fields back.
                    mPresenter.updateIrrigateInfo(
                            (mDevice != null ? mDevice.getDeviceAddr() : deviceAddress),
                            edit_device_name_value.getText().toString().trim(),
                            phoneStrBuffer.toString(),
                            emailStrBuffer.toString(),
                            Integer.parseInt(edit_data_time_interval.getText().toString().trim()),
                            Integer.parseInt(edit_offline_time_interval.getText().toString().trim()),
                            (switch_irrigate_alarm_data.isChecked() ? "1" : "0"),
                            (switch_irrigate_off_sms.isChecked() ? 1 : 0),
                            Integer.parseInt(edit_sms_time_interval.getText().toString().trim()),
                            Integer.parseInt(edit_sms_max.getText().toString().trim()),
                            (switch_irrigate_off_email.isChecked() ? 1 : 0),
                            Integer.parseInt(edit_email_time_interval.getText().toString().trim()),
                            Integer.parseInt(edit_email_max.getText().toString().trim()));
                    //弹出进度条
                    progressDialog.show();
                }
            }
        });

        //修改手机号监听
        phonesAdapter.setOnEditTextValueListener(new DevicePhoneOrEmailAdapter.OnEditTextValueListener() {
            @Override
            public void textValue(int position, String value) {
                // Type 1 puts the edit dialog in phone mode for the row at this position.
                showEditParamsDialog(position,1,value);
            }
        });

        //删除手机号监听
        phonesAdapter.setOnDelListener(new DevicePhoneOrEmailAdapter.OnDelListener() {
            @Override
            public void del(int position, String value) {
                // Only the confirm button removes the entry; cancel just closes the prompt and
                // leaves the list unchanged.
                new SweetAlertDialog(IrrigateDeviceConfigInfoActivity.this, 3)
                        .setTitleText(getString(R.string.delete))
                        .showCancelButton(true)
                        .setContentText(getString(R.string.hint_delete))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Removing shifts later entries up by one, so the full redraw that
                                // follows keeps row positions in step with the list.
                                phones.remove(position);
                                phonesAdapter.notifyDataSetChanged();
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            }
        });

        //修改邮箱监听
        emailsAdapter.setOnEditTextValueListener(new DevicePhoneOrEmailAdapter.OnEditTextValueListener() {
            @Override
            public void textValue(int position, String value) {
                // Type 2 puts the edit dialog in email mode for the row at this position.
                showEditParamsDialog(position,2,value);
            }
        });

        //删除邮箱监听
        emailsAdapter.setOnDelListener(new DevicePhoneOrEmailAdapter.OnDelListener() {
            @Override
            public void del(int position, String value) {
                new SweetAlertDialog(IrrigateDeviceConfigInfoActivity.this, 3)
                        .setTitleText(getString(R.string.delete))
                        .showCancelButton(true)
                        .setContentText(getString(R.string.hint_delete))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                emails.remove(position);
                                emailsAdapter.notifyDataSetChanged();
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initView() {
        // With no intent, deviceAddress stays null and that null is what initData sends to the
        // presenter.
        if(getIntent() != null)
            deviceAddress = getIntent().getStringExtra("deviceAddress");

        // Neither back nor a touch outside can cancel the spinner, so it stays up until a
        // presenter callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        img_back = (ImageView)findViewById(R.id.img_back);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        edit_device_name_value = (EditText)findViewById(R.id.edit_device_name_value);
        tv_device_address = (TextView)findViewById(R.id.tv_device_address);
        tv_device_area = (TextView)findViewById(R.id.tv_device_area);
        edit_data_time_interval = (EditText) findViewById(R.id.edit_data_time_interval);
        edit_offline_time_interval = (EditText)findViewById(R.id.edit_offline_time_interval);
        switch_irrigate_alarm_data = (Switch)findViewById(R.id.switch_irrigate_alarm_data);
        switch_irrigate_off_sms = (Switch)findViewById(R.id.switch_irrigate_off_sms);
        switch_irrigate_off_email = (Switch)findViewById(R.id.switch_irrigate_off_email);
        edit_email_time_interval = (EditText)findViewById(R.id.edit_email_time_interval);
        edit_email_max = (EditText)findViewById(R.id.edit_email_max);
        edit_sms_time_interval = (EditText)findViewById(R.id.edit_sms_time_interval);
        edit_sms_max = (EditText)findViewById(R.id.edit_sms_max);
        recycle_device_phones = (MaxRecyclerView)findViewById(R.id.recycle_device_phones);
        recycle_device_emails = (MaxRecyclerView)findViewById(R.id.recycle_device_emails);

        recycle_device_phones.setLayoutManager(new LinearLayoutManager(this));
        recycle_device_emails.setLayoutManager(new LinearLayoutManager(this));

        // The last argument uses the same 1 for phone and 2 for email that showEditParamsDialog
        // and refreshConfig use.
        phonesAdapter = new DevicePhoneOrEmailAdapter(this,phones,1);
        emailsAdapter = new DevicePhoneOrEmailAdapter(this,emails,2);

        recycle_device_phones.setAdapter(phonesAdapter);
        recycle_device_emails.setAdapter(emailsAdapter);

        btn_add_phone = (Button)findViewById(R.id.btn_add_phone);
        btn_add_email = (Button)findViewById(R.id.btn_add_email);
        btn_save = (Button)findViewById(R.id.btn_save);
    }

    /**
     * No extra view clicks are handled here; every button has its own listener set in
     * initListener.
     */
    @Override
    protected void otherViewClick(View v) {

    }

    @Override
    public void configSuccess(Device device) {
        // Kept so that a later save sends the loaded device's own address.
        this.mDevice = device;
        refreshConfig();
        progressDialog.dismiss();
    }

    @Override
    public void configFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }

    @Override
    public void updateSuccess(String msg) {
        // The presenter's message is ignored: a fixed saved string is shown, then the screen
        // closes.
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
        finish();
    }

    @Override
    public void updateFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }

    /**
     * Does nothing while mDevice is null. Each call overwrites every field and rebuilds both
     * contact lists from the device.
     */
    private void refreshConfig(){
        if(mDevice != null){
            edit_device_name_value.setText(mDevice.getDeviceName());
            tv_device_address.setText(mDevice.getDeviceAddr());
            tv_device_area.setText(mDevice.getGroupName());
            edit_data_time_interval.setText(String.valueOf(mDevice.getSaveDateInterval()));
            edit_offline_time_interval.setText(String.valueOf(mDevice.getOfflineInterval()));
            switch_irrigate_alarm_data.setChecked("1".equals(mDevice.getAlertDataStatus()));
            switch_irrigate_off_sms.setChecked(1 == mDevice.getPhoneOfflineNotification());
            switch_irrigate_off_email.setChecked(1 == mDevice.getEmailOfflineNotification());
            edit_email_time_interval.setText(String.valueOf(mDevice.getEmailAlarmInterval()));
            edit_email_max.setText(String.valueOf(mDevice.getEmailMaxSendingNumber()));
            edit_sms_time_interval.setText(String.valueOf(mDevice.getPhoneAlarmInterval()));
            edit_sms_max.setText(String.valueOf(mDevice.getPhoneMaxSendingNumber()));

            // Cleared before refilling so a repeated load does not duplicate contacts.
            phones.clear();
            emails.clear();
            // A null contact list leaves both lists empty. Contacts whose type is neither 1 nor 2
            // are dropped, e.g. types [1, 2, 3] give one phone and one email.
            if(mDevice.getIrrigationContactDOList() != null){
                for(IrrigationContactDOBean contactDO : mDevice.getIrrigationContactDOList()){
                    if(contactDO.getContactType() == 1){
                        phones.add(contactDO.getContact());
                    }else if(contactDO.getContactType() == 2){
                        emails.add(contactDO.getContact());
                    }
                }
            }
            phonesAdapter.notifyDataSetChanged();
            emailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 手机号或邮箱修改弹窗
     */
    public void showEditParamsDialog(final int position, final int type , String value){
        // Stops a quick second tap from stacking a second dialog over the first.
        if(mDialog != null && mDialog.isShowing()){
            return;
        }

        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_input_params,null);
        TextView tv_param_name = (TextView)view.findViewById(R.id.tv_param_name);
        // Numbers the label from 1, so position 0 shows as "#1".
        tv_param_name.setText(type == 1 ? "手机号#"+(position+1) : "邮箱#"+(position+1));
        final EditText edit_params = (EditText)view.findViewById(R.id.edit_params);
        // Chooses a phone or email keyboard. Any other type keeps the layout's default input type,
        // and the save button then stores nothing.
        if(type == 1){
            edit_params.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if(type == 2){
            edit_params.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        // Pre-fills the current value; a row just added with the add button starts empty.
        edit_params.setText(value);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or invalid value toasts and leaves the dialog open for correction; a
                // valid one is stored trimmed and closes the dialog.
                if (!TextUtils.isEmpty(edit_params.getText().toString().trim())) {
                    if(type == 1){
                        if(SystemUtil.isMobile(edit_params.getText().toString().trim())){
                            // Replaces the entry in place, so the list size stays the same and the
                            // position must still refer to an existing row.
                            phones.set(position,edit_params.getText().toString().trim());
                            phonesAdapter.notifyDataSetChanged();
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }else{
                            toast("手机号不符合规则");
                        }
                    }else if(type == 2){
                        if(SystemUtil.isEmail(edit_params.getText().toString().trim())){
                            emails.set(position,edit_params.getText().toString().trim());
                            emailsAdapter.notifyDataSetChanged();
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }else{
                            toast("邮箱不符合规则");
                        }
                    }
                }else{
                    toast("不能为空");
                }

            }
        });
        mDialog.setContentView(view);

        // Copies the window's current attributes and overrides only width and height, so the
        // dialog spans the screen width and fits its content's height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = mDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mDialog.show();
        dialogWindow.setAttributes(lp);
        // Back and outside touches no longer close the dialog, so it closes only through its
        // cancel button or a valid confirm.
        mDialog.setCancelable(false);
    }

}
