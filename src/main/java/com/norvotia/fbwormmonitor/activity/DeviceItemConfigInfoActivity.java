/*
 * Shows an edit form for one Device passed in as a serializable extra, fills it in initData and
 * saves changes through the presenter. The address and location fields only display values, while
 * the name, storage interval and offline interval can be edited. The save button validates those
 * inputs and calls updateDeviceConfig keyed by the device's own address. The presenter answers
 * through upDeviceConfigSuccess or upDeviceConfigFail.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.contract.DeviceItemConfigInfoContract;
import com.norvotia.fbwormmonitor.presenter.DeviceItemConfigInfoPresenter;
import com.norvotia.fbwormmonitor.view.EditInputFilter;

import java.text.DecimalFormat;

/** 
* @ClassName: DeviceItemConfigInfoActivity 
* @Description: 设备配置项信息
*/
public class DeviceItemConfigInfoActivity extends BaseActivity<DeviceItemConfigInfoPresenter>  implements DeviceItemConfigInfoContract.DeviceItemConfigInfoView{

	//返回上一级
	private ImageView img_back;
	
	//站点名称
	private EditText edit_term_name_value;
	//站点地址
	private TextView tv_device_address;
	//数据存储间隔
	private EditText tv_data_time_interval;
	//设备所在区域
	private TextView tv_device_area;
	//设备所在经纬度
	private EditText tv_device_location;
	//离线判断时间
	private EditText tv_offline_time_interval;
	//保存按钮
	private Button btn_save;
	
	//当前设备对象
	private Device mDevice;
	
	@Override
	protected DeviceItemConfigInfoPresenter loadPresenter() {
		return new DeviceItemConfigInfoPresenter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_device_config_info;
	}

	@Override
	protected void otherViewClick(View view) {
		
	}

	@Override
	protected void initView() {
		if (getIntent() != null) {
			// This cast needs the extra to have been stored as a Serializable, which goActivity
			// does.
			mDevice = (Device) getIntent().getSerializableExtra("device");
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		edit_term_name_value = (EditText) findViewById(R.id.edit_term_name_value);
		tv_device_address = (TextView) findViewById(R.id.tv_device_address);
		// A null key listener blocks typing. The address sent on save comes from mDevice, not from
		// this view.
		tv_device_address.setKeyListener(null);
		tv_device_area = (TextView) findViewById(R.id.tv_device_area);
		tv_data_time_interval = (EditText) findViewById(R.id.tv_data_time_interval);
		tv_device_location = (EditText) findViewById(R.id.tv_device_location);
		tv_device_location.setKeyListener(null);
		tv_offline_time_interval = (EditText) findViewById(R.id.tv_offline_time_interval);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	@Override
	protected void initData() {
		// If no device was passed, the fields stay empty.
		if (mDevice != null) {
			edit_term_name_value.setText(mDevice.getDeviceName());
			tv_device_address.setText(mDevice.getDeviceAddr());
			tv_data_time_interval.setText(String.valueOf(mDevice.getSaveDateInterval()));
			tv_device_area.setText(mDevice.getGroupName());
			// DecimalFormat rounds each coordinate to two decimals, half-even by default. For
			// example, lng 113.2649 and lat 23.129 give "113.26/23.13".
			tv_device_location.setText(new DecimalFormat("#0.00").format(mDevice.getLng()) +"/" + new DecimalFormat("#0.00").format(mDevice.getLat()));
			tv_offline_time_interval.setText(String.valueOf(mDevice.getOfflineInterval()));
		}
		tv_data_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
		tv_offline_time_interval.setFilters(new InputFilter[]{new EditInputFilter()});
	}

	@Override
	protected void initListener() {
		//返回上一级界面
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//保存设备配置相关信息
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks run in the order name, storage interval, offline interval. The first
				// empty one shows its toast and stops the save.
				if (TextUtils.isEmpty(edit_term_name_value.getText().toString().trim())) {
					toast(getString(R.string.tip_device_name_not_empty));
					return;
				}
				
				if (TextUtils.isEmpty(tv_data_time_interval.getText().toString().trim())) {
					toast(getString(R.string.tip_device_data_interval_not_empty));
					return;
				}
				
				if (TextUtils.isEmpty(tv_offline_time_interval.getText().toString().trim())) {
					toast(getString(R.string.tip_device_offline_interval_not_empty));
					return;
				}
				//判断新设置的离线时长是否满足规则，现在的规则是离线时长大于等于1即可
				String offlineTime = tv_offline_time_interval.getText().toString().trim();
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number in int range. For example, "0" is rejected here while "1" passes. The
				// storage interval has no lower-bound check.
				if (Integer.parseInt(offlineTime) < 1) {
					toast("离线判断时间应大于等于1");
					return;
				}
				
				// The device is identified by mDevice's address. Both intervals are parsed again
				// from the trimmed text.
				mPresenter.updateDeviceConfig(mDevice.getDeviceAddr(), 
						edit_term_name_value.getText().toString().trim(), 
						Integer.parseInt(tv_data_time_interval.getText().toString().trim()), 
						Integer.parseInt(tv_offline_time_interval.getText().toString().trim()));
			}
		});
		
		tv_data_time_interval.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
	}

	
	/**
	 * The message is ignored. A fixed success string is shown and the screen closes.
	 */
	@Override
	public void upDeviceConfigSuccess(String msg) {
		
		toast(getString(R.string.saveSuccess));
		finish();
		
	}

	/**
	 * The form stays open with the user's edits, so the save can be retried.
	 */
	@Override
	public void upDeviceConfigFail(String msg) {
		toast(msg);
		
	}
	
	/**
	 * The device is put under the key "device", which initView reads back with
	 * getSerializableExtra.
	 */
	public static void goActivity(Activity activity, Device device) {
		Intent intent = new Intent(activity, DeviceItemConfigInfoActivity.class);
		intent.putExtra("device", device);
		activity.startActivity(intent);
	}

	
}
