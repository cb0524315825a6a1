/*
 * Edits one node's configuration. initView reads the term id and device address from the intent
 * and disables saving. initData asks the presenter for the node's config. deviceNodeConfigSuccess
 * fills the fields, enables saving and chooses which analog group is visible from the node type.
 * Save validates the fields, parses the numbers and sends the update, and a successful update
 * shows a toast and closes the screen.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.contract.DeviceNodeItemConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.DeviceNodeItemConfigInfoPresenter;

public class DeviceNodeItemConfigInfoActivity extends BaseActivity<DeviceNodeItemConfigInfoPresenter> implements DeviceNodeItemConfigInfoContract.DeviceNodeItemConfigInfoView {

    private ImageView img_back;
    private EditText edit_term_name_value, tv_digits;
    private LinearLayout layout_analog1, layout_analog2;
    private EditText tv_analog1_name, tv_analog1_unit, tv_analog1_max, tv_analog1_min;
    private EditText tv_analog2_name, tv_analog2_unit, tv_analog2_max, tv_analog2_min;
    private Button btn_save;
    /**
     * Defaults to 0 when the "termId" extra is absent.
     */
    private int mTermId;
    private String deviceAdress;
    /**
     * Set by deviceNodeConfigSuccess. Save reads its node type, which is why the save button stays
     * disabled until the config arrives.
     */
    private DeviceNode mDeviceNode;

    @Override
    protected DeviceNodeItemConfigInfoPresenter loadPresenter() {
        return new DeviceNodeItemConfigInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_node_config_info;
    }

    @Override
    protected void initData() {
        mPresenter.getDeviceNodeConfig(mTermId);
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(v -> finish());
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 *  校验 非空 及 高低值 提示
                 */

                try {
                // The first failing check shows its toast and nothing is sent. The names and
                // limits of both analog groups are required, even one inside a hidden layout,
                // whose fields hold the loaded values. Unit fields are optional.
                if(TextUtils.isEmpty(edit_term_name_value.getText().toString().trim())){
                    toast(getString(R.string.device_node_name_not_empty));
                }else if(TextUtils.isEmpty(tv_digits.getText().toString().trim())){
                    toast(getString(R.string.node_ditigs_not_empty));
                }else if(TextUtils.isEmpty(tv_analog1_name.getText().toString().trim())){
                    toast(getString(R.string.analog1_name_not_empty));
                }else if(TextUtils.isEmpty(tv_analog1_max.getText().toString().trim())){
                    toast(getString(R.string.analog1_max_not_empty));
                }else if(TextUtils.isEmpty(tv_analog1_min.getText().toString().trim())){
                    toast(getString(R.string.analog1_min_not_empty));
                }else if(TextUtils.isEmpty(tv_analog2_name.getText().toString().trim())){
                    toast(getString(R.string.analog2_name_not_empty));
                }else if(TextUtils.isEmpty(tv_analog2_max.getText().toString().trim())){
                    toast(getString(R.string.analog2_max_not_empty));
                }else if(TextUtils.isEmpty(tv_analog2_min.getText().toString().trim())){
                    toast(getString(R.string.analog2_min_not_empty));
                }
                else if(Float.parseFloat(tv_analog1_min.getText().toString().trim())>=Float.parseFloat(tv_analog1_max.getText().toString().trim())){
                    toast(getString(R.string.analog1_min_less_then_analog1_max));
                }
                else if(Float.parseFloat(tv_analog2_min.getText().toString().trim())>=Float.parseFloat(tv_analog2_max.getText().toString().trim())){
                    toast(getString(R.string.analog2_min_less_then_analog2_max));
                }
                else{
                    // Digits are parsed with Integer.parseInt, so "2.5" ends in the catch block.
                    // By this point the analog 2 name is known to be non-empty, so its unit is
                    // sent as trimmed text, while an empty analog 1 unit is sent as "".
                    mPresenter.updateDeviceNodeConfig(deviceAdress, mTermId, mDeviceNode.getNodeType(),
                            edit_term_name_value.getText().toString().trim(),
                            Integer.parseInt(tv_digits.getText().toString().trim()),
                            tv_analog1_name.getText().toString().trim(),
                            TextUtils.isEmpty(tv_analog1_unit.getText().toString().trim()) ? "" : tv_analog1_unit.getText().toString().trim(),
                            Float.parseFloat(tv_analog1_max.getText().toString().trim()),
                            Float.parseFloat(tv_analog1_min.getText().toString().trim()),
                            tv_analog2_name.getText().toString().trim(),
                            !TextUtils.isEmpty(tv_analog2_name.getText().toString().trim()) ? tv_analog2_unit.getText().toString().trim() : "",
                            Float.parseFloat(tv_analog2_max.getText().toString().trim()),
                            Float.parseFloat(tv_analog2_min.getText().toString().trim()));

                }
                } catch (NumberFormatException e) {
                    // A single message covers every parse failure, and no update is sent.
                    toast("参数格式不正确");
                }

            }
        });
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            mTermId = getIntent().getIntExtra("termId", 0);
            deviceAdress = getIntent().getStringExtra("address");
        }
        img_back = (ImageView) findViewById(R.id.img_back);
        edit_term_name_value = (EditText) findViewById(R.id.edit_term_name_value);
        tv_digits = (EditText) findViewById(R.id.tv_digits);
        layout_analog1 = (LinearLayout) findViewById(R.id.layout_analog1);
        layout_analog2 = (LinearLayout) findViewById(R.id.layout_analog2);
        tv_analog1_name = (EditText) findViewById(R.id.tv_analog1_name);
        tv_analog1_unit = (EditText) findViewById(R.id.tv_analog1_unit);
        tv_analog1_max = (EditText) findViewById(R.id.tv_analog1_max);
        tv_analog1_min = (EditText) findViewById(R.id.tv_analog1_min);
        tv_analog2_name = (EditText) findViewById(R.id.tv_analog2_name);
        tv_analog2_unit = (EditText) findViewById(R.id.tv_analog2_unit);
        tv_analog2_max = (EditText) findViewById(R.id.tv_analog2_max);
        tv_analog2_min = (EditText) findViewById(R.id.tv_analog2_min);
        btn_save = (Button) findViewById(R.id.btn_save);
        // Stays disabled until deviceNodeConfigSuccess has stored mDeviceNode.
        btn_save.setEnabled(false);
    }

    @Override
    protected void otherViewClick(View view) {

    }

    public static void goActivity(Activity activity, int termId, String deviceAdress) {
        Intent intent = new Intent(activity, DeviceNodeItemConfigInfoActivity.class);
        intent.putExtra("termId", termId);
        intent.putExtra("address", deviceAdress);
        activity.startActivity(intent);
    }

    @Override
    public void deviceNodeConfigSuccess(DeviceNode deviceNode) {
        mDeviceNode = deviceNode;
        btn_save.setEnabled(true);
        edit_term_name_value.setText(deviceNode.getTermName());
        tv_digits.setText(String.valueOf(deviceNode.getDigits()));
        // The analog 1 fields are filled from the node's Tem values and the analog 2 fields from
        // its Hum values.
        tv_analog1_name.setText(deviceNode.getTemName());
        tv_analog1_unit.setText(deviceNode.getTemTag());
        tv_analog1_max.setText(String.valueOf(deviceNode.getTemMax()));
        tv_analog1_min.setText(String.valueOf(deviceNode.getTemMin()));

        tv_analog2_name.setText(deviceNode.getHumName());
        tv_analog2_unit.setText(deviceNode.getHumTag());
        tv_analog2_max.setText(String.valueOf(deviceNode.getHumMax()));
        tv_analog2_min.setText(String.valueOf(deviceNode.getHumMin()));

        // Types 2, 4, 5, 6, 7 and 8 show only analog 1, type 3 shows only analog 2, and type 1
        // shows both. Any other type leaves the layouts as inflated.
        if (mDeviceNode.getNodeType() == 2 || mDeviceNode.getNodeType() == 4 || mDeviceNode.getNodeType() == 5
                || mDeviceNode.getNodeType() == 6 || mDeviceNode.getNodeType() == 7 || mDeviceNode.getNodeType() == 8) {
            layout_analog1.setVisibility(View.VISIBLE);
            layout_analog2.setVisibility(View.GONE);
        } else if (mDeviceNode.getNodeType() == 3) {
            layout_analog1.setVisibility(View.GONE);
            layout_analog2.setVisibility(View.VISIBLE);
        } else if (mDeviceNode.getNodeType() == 1) {
            layout_analog1.setVisibility(View.VISIBLE);
            layout_analog2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deviceNodeConfigFail(String errMsg) {
        toast(errMsg);
    }

    @Override
    public void upDeviceNodeConfigSuccess(String TermId) {
        toast(getString(R.string.saveSuccess));
        // The screen closes only after a successful save. On failure the screen stays open with
        // the entered values, so the user can try again.
        finish();
    }

    @Override
    public void upDeviceNodeConfigFail(String errMsg) {
        toast(errMsg);
    }
}
