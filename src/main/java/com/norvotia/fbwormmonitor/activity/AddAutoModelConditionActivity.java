/*
 * Lets the user pick one condition for an automatic mode: a device, one of its factors, a trigger
 * rule from 1 to 7, and up to two numeric parameters. The chosen values go back to the calling
 * activity as a result. The screen is in edit mode when the caller passes both a beacon device
 * address and a beacon factor id. initData preselects the rule and asks the presenter for devices.
 * devicesSuccess fills the device spinner and, when editing, selects the saved device and requests
 * its factors. factorsSuccess fills the factor spinner and reselects the saved factor. Save checks
 * the inputs and returns result code 1 for add or 2 for edit.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.contract.AddAutoModelConditionContract;
import com.norvotia.fbwormmonitor.presenter.AddAutoModelConditionPresenter;

import java.util.ArrayList;
import java.util.List;

public class AddAutoModelConditionActivity extends BaseActivity<AddAutoModelConditionPresenter> implements AddAutoModelConditionContract.AddAutoModelConditionView {

    private Device selectedDevice;
    private IrrigationFactorBean selectedFactor;
    /**
     * mRule is the trigger rule as a 1-based string, and the trigger spinner position is always
     * the rule minus one; parameterA and parameterB are only used to prefill the two edit fields.
     */
    private String mRule="1",parameterA,parameterB;
    private DeviceAdapter deviceAdapter;
    private FactorAdapter factorAdapter;
    /**
     * The beacon address and factor id identify the condition being edited; when both are
     * non-empty the title, the device and factor preselection, and the result code all switch to
     * edit mode.
     */
    private String mDeviceAddress, mFactorId, mBeaconDeviceAddress, mBeaconFactorId;
    /**
     * Position of the edited condition in the caller's list; it is sent back unchanged with result
     * code 2 and is 0 when not passed.
     */
    private int index;

    private ImageView img_back;
    private TextView tv_title;

    private Spinner spinner_device_name, spinner_factor_name, spinner_trigger_condition;
    /**
     * The adapters hold these same list objects, so the callbacks refill them in place and then
     * notify the adapters rather than replacing them.
     */
    private List<Device> deviceList = new ArrayList<>();
    private List<IrrigationFactorBean> irrigationFactorBeanList = new ArrayList<>();
    /**
     * layout_4 is shown for rules 3 to 7 and layout_5 only for rules 6 and 7, matching which
     * parameters save requires for each rule.
     */
    private LinearLayout layout_4, layout_5;
    private EditText edit_a, edit_b;

    private Button btn_save;

    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_automodel_condition;
    }

    @Override
    protected AddAutoModelConditionPresenter loadPresenter() {
        return new AddAutoModelConditionPresenter();
    }

    /**
     * Add mode: no beacon extras are passed, so the title reads as add and save returns result
     * code 1.
     */
    public static void goActivityForResult(Activity activity, int requstCode, String mDeviceAddress, String factorId) {
        Intent intent = new Intent(activity, AddAutoModelConditionActivity.class);
        intent.putExtra("deviceAddress", mDeviceAddress);
        intent.putExtra("factorId", factorId);
        activity.startActivityForResult(intent, requstCode);
    }

    /**
     * The factorId argument is stored under "factorId", while mFactorId becomes "beaconFactorId",
     * which is the id the factor spinner reselects; rule is the 1-based rule string and a and b
     * are the parameter texts.
     */
    public static void goActivityEditForResult(Activity activity, int requestCode, String mDeviceAddress, String factorId, String beaconDeviceAddress, String mFactorId, int index,String rule,String a, String b) {
        Intent intent = new Intent(activity, AddAutoModelConditionActivity.class);
        intent.putExtra("deviceAddress", mDeviceAddress);
        intent.putExtra("factorId", factorId);
        intent.putExtra("beaconDeviceAddress", beaconDeviceAddress);
        intent.putExtra("beaconFactorId", mFactorId);
        intent.putExtra("index", index);
        intent.putExtra("rule",rule);
        intent.putExtra("parameterA",a);
        intent.putExtra("parameterB",b);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            mDeviceAddress = getIntent().getStringExtra("deviceAddress");
            mFactorId = getIntent().getStringExtra("factorId");
            mBeaconDeviceAddress = getIntent().getStringExtra("beaconDeviceAddress");
            mBeaconFactorId = getIntent().getStringExtra("beaconFactorId");
            // Missing string extras leave their fields null, which every later check treats as
            // empty through TextUtils.isEmpty.
            index = getIntent().getIntExtra("index", 0);
            mRule = getIntent().getStringExtra("rule");
            // A missing or empty rule falls back to "1", because initData parses mRule with
            // Integer.parseInt, which throws on null.
            if (TextUtils.isEmpty(mRule)){
                mRule = "1";
            }
            parameterA = getIntent().getStringExtra("parameterA");
            parameterB = getIntent().getStringExtra("parameterB");
        }
        // The dialog cannot be dismissed by the user; only the presenter callbacks close it, so
        // every request that shows it needs a callback that dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        img_back = (ImageView) findViewById(R.id.img_back);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText(!TextUtils.isEmpty(mBeaconDeviceAddress) && !TextUtils.isEmpty(mBeaconFactorId) ? "修改条件" : "添加条件");

        spinner_device_name = (Spinner) findViewById(R.id.spinner_device_name);
        spinner_factor_name = (Spinner) findViewById(R.id.spinner_factor_name);
        spinner_trigger_condition = (Spinner) findViewById(R.id.spinner_trigger_condition);

        deviceAdapter = new DeviceAdapter(this, deviceList);
        factorAdapter = new FactorAdapter(this, irrigationFactorBeanList);

        spinner_device_name.setAdapter(deviceAdapter);
        spinner_factor_name.setAdapter(factorAdapter);

        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);

        edit_a = (EditText) findViewById(R.id.edit_a);
        edit_b = (EditText) findViewById(R.id.edit_b);

        btn_save = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        // The position is the rule minus one; for example, rule "6" selects position 5. For rules
        // 1 and 2 neither branch below runs.
        spinner_trigger_condition.setSelection(Integer.parseInt(mRule)-1);
        if (Integer.parseInt(mRule)==3||Integer.parseInt(mRule)==4||Integer.parseInt(mRule)==5){
            layout_4.setVisibility(View.VISIBLE);
            layout_5.setVisibility(View.GONE);
        }else if (Integer.parseInt(mRule)==6||Integer.parseInt(mRule)==7){
            layout_4.setVisibility(View.VISIBLE);
            layout_5.setVisibility(View.VISIBLE);
        }
        edit_a.setText(TextUtils.isEmpty(parameterA)? "" : parameterA);
        edit_b.setText(TextUtils.isEmpty(parameterB)? "" : parameterB);
        // Loads the device list with the argument "5"; the dialog stays up until devicesSuccess or
        // devicesFail runs.
        mPresenter.getUserAllDevice("5");
        progressDialog.show();
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spinner_device_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every device selection, including the one made by setSelection in
                // devicesSuccess, requests that device's factors and shows the dialog again.
                selectedDevice = deviceList.get(i);
                mPresenter.getFactors(selectedDevice.getDeviceAddr(), "", "1");
                progressDialog.show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_factor_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Save reads the factor spinner again, so this field only reflects the latest pick
                // until save runs.
                selectedFactor = irrigationFactorBeanList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_trigger_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both rows are hidden first, so rules 1 and 2, which take no parameters, leave
                // them hidden.
                layout_4.setVisibility(View.GONE);
                layout_5.setVisibility(View.GONE);
                int rule = i+1;
                if (rule==3||rule==4||rule==5){
                    layout_4.setVisibility(View.VISIBLE);
                    layout_5.setVisibility(View.GONE);
                }else if (rule==6||rule==7){
                    layout_4.setVisibility(View.VISIBLE);
                    layout_5.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device is set only by its spinner's callback and the factor is read from its
                // spinner here, so a save before the lists load stops here. The factor spinner keeps
                // its position when another device's factors fill it and then calls back no new
                // selection, so the factor is the one it shows.
                selectedFactor = (IrrigationFactorBean) spinner_factor_name.getSelectedItem();
                if (selectedDevice == null || selectedFactor == null) {
                    toast("请将选项填写完整");
                    return;
                }
                // Empty fields are parsed as "0", so this rejects only non-empty text that is not
                // a number, such as "1.2.3".
                try {
                    Double.parseDouble(TextUtils.isEmpty(edit_a.getText().toString().trim())? "0" : edit_a.getText().toString().trim());
                    Double.parseDouble(TextUtils.isEmpty(edit_b.getText().toString().trim())? "0" : edit_b.getText().toString().trim());
                } catch (NumberFormatException e) {
                    toast("参数格式不正确");
                    return;
                }
                // Positions 2 to 4 are rules 3 to 5, which need parameter A only.
                if ( spinner_trigger_condition.getSelectedItemPosition() == 2|| spinner_trigger_condition.getSelectedItemPosition() == 3|| spinner_trigger_condition.getSelectedItemPosition() == 4){
                    if (TextUtils.isEmpty(edit_a.getText().toString().trim())){
                        toast("参数A不能为空");
                        return;
                    }
                }else  if ( spinner_trigger_condition.getSelectedItemPosition() == 5|| spinner_trigger_condition.getSelectedItemPosition() == 6){
                    if (TextUtils.isEmpty(edit_a.getText().toString().trim())){
                        toast("参数A不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(edit_b.getText().toString().trim())){
                        toast("参数B不能为空");
                        return;
                    }
                    if ( spinner_trigger_condition.getSelectedItemPosition() == 5){
                        if (Double.parseDouble(edit_a.getText().toString().trim())>=Double.parseDouble(edit_b.getText().toString().trim())){
                            toast("参数A应小于参数B");
                            return;
                        }
                    }
                    if ( spinner_trigger_condition.getSelectedItemPosition() == 6){
                        if (Double.parseDouble(edit_a.getText().toString().trim())>Double.parseDouble(edit_b.getText().toString().trim())){
                            toast("参数A应小于或等于参数B");
                            return;
                        }
                    }
                }


                // The rule is returned as a 1-based string, so position 4 returns "5". The
                // parameters are returned as doubles, with an empty field returned as 0.0 even
                // when the rule does not use it.
                Intent intent = new Intent();
                intent.putExtra("deviceName", selectedDevice.getDeviceName());
                intent.putExtra("deviceAddr", selectedDevice.getDeviceAddr());
                intent.putExtra("factorName", selectedFactor.getFactorName());
                intent.putExtra("factorId", selectedFactor.getFactorId());
                intent.putExtra("rule",String.valueOf(spinner_trigger_condition.getSelectedItemPosition()+1));
                intent.putExtra("parameterA",Double.parseDouble(TextUtils.isEmpty(edit_a.getText().toString().trim())? "0" : edit_a.getText().toString().trim()));
                intent.putExtra("parameterB",Double.parseDouble(TextUtils.isEmpty(edit_b.getText().toString().trim())? "0" : edit_b.getText().toString().trim()));

                // Edit mode returns code 2 together with the index, so the caller can replace the
                // entry at that index; otherwise code 1 tells the caller to add a new entry.
                if (!TextUtils.isEmpty(mBeaconDeviceAddress) && !TextUtils.isEmpty(mBeaconFactorId)) {
                    intent.putExtra("index", index);
                    setResult(2, intent);
                } else {
                    setResult(1, intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {

    }

    /**
     * Shows device names in the device spinner. Each call inflates a new row instead of reusing
     * the passed view, and the item id is just the position.
     */
    public class DeviceAdapter extends BaseAdapter {

        private Context mContext;
        private List<Device> mDList;

        public DeviceAdapter(Context context, List<Device> dList) {
            this.mContext = context;
            this.mDList = dList;
        }

        @Override
        public int getCount() {
            return mDList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_text, null);
            if (contentView != null) {
                ((TextView) contentView.findViewById(R.id.tv_1)).setText(mDList.get(i).getDeviceName());
            }
            return contentView;
        }
    }

    /**
     * Same structure as DeviceAdapter but for factor names; getItem returns the factor bean that
     * save reads through getSelectedItem.
     */
    public class FactorAdapter extends BaseAdapter {

        private Context mContext;
        private List<IrrigationFactorBean> mFList;

        public FactorAdapter(Context context, List<IrrigationFactorBean> fList) {
            this.mContext = context;
            this.mFList = fList;
        }


        @Override
        public int getCount() {
            return mFList.size();
        }

        @Override
        public Object getItem(int i) {
            return mFList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_text, null);
            if (contentView != null) {
                ((TextView) contentView.findViewById(R.id.tv_1)).setText(mFList.get(i).getFactorName());
            }
            return contentView;
        }
    }

    @Override
    public void devicesSuccess(List<Device> deviceReps) {
        deviceList.clear();
        deviceList.addAll(deviceReps);
        deviceAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(mBeaconDeviceAddress)) {
            for (int i = 0; i < deviceReps.size(); i++) {
                if (mBeaconDeviceAddress.equals(deviceReps.get(i).getDeviceAddr())) {
                    spinner_device_name.setSelection(i);
                    mPresenter.getFactors(mBeaconDeviceAddress, "", "1");
                }
            }
        }
        progressDialog.dismiss();
    }

    @Override
    public void devicesFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }

    @Override
    public void factorsSuccess(Device device) {
        this.selectedDevice = device;
        irrigationFactorBeanList.clear();
        for (IrrigationFactorBean irrigationFactorBean : selectedDevice.getIrrigationFactorDOS()) {
            if (irrigationFactorBean.getEnabled().intValue() == 1&&irrigationFactorBean.getFactorType().intValue() == 1) {
                irrigationFactorBeanList.add(irrigationFactorBean);
            }
        }
        factorAdapter.notifyDataSetChanged();

        // the spinner shows the filtered list, so the selection index is taken from it
        if (!TextUtils.isEmpty(mBeaconFactorId)) {
            // With several matching factor ids, the last match stays selected.
            for (int i = 0; i < irrigationFactorBeanList.size(); i++) {
                if (mBeaconFactorId.equals(irrigationFactorBeanList.get(i).getFactorId())) {
                    spinner_factor_name.setSelection(i);
                }
            }
        }
        progressDialog.dismiss();
    }

    @Override
    public void factorsFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }
}
