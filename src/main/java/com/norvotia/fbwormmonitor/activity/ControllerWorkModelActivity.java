/*
 * Shows one of three irrigation-control fragments (manual, auto, timing) for a single device
 * factor, chosen with a radio group. initView reads the launch extras that goActivity sets, builds
 * all three fragments with the same factor id and device address, and shows the manual one first.
 * initData then checks the tab that matches the passed mode. The radio listener sends each change
 * to switchFragment, which adds a fragment the first time it is chosen and later only hides and
 * shows it, so each fragment keeps its state across tab changes.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.fragment.IrrigateAutoModelFragment;
import com.norvotia.fbwormmonitor.fragment.IrrigateTimingModelFragment;
import com.norvotia.fbwormmonitor.fragment.ManualOperationFragment;

/** 
* @ClassName: ControllerWorkModelActivity 
* @Description: 总开关模式的控制页面
*/
public class ControllerWorkModelActivity extends BaseActivity{

	//设备地址
	private String mDeviceAddress;
	//对应的因素Id
	private String mFactorId;
	//对应的因素名称
	private String mFactorName;
	//灌溉模式
	private int mModeTYpe;
	
	private ImageView img_back;
	
	private RadioGroup radiogroup_select_type;
	private RadioButton radiobutton_type_1;
	private RadioButton radiobutton_type_2;
	private RadioButton radiobutton_type_3;
	
	private ManualOperationFragment manualOperationFragment;//手动操作
	private IrrigateAutoModelFragment irrigateAutoModelFragment;//智能灌溉模式
	private IrrigateTimingModelFragment irrigateTimingModelFragment;//定时灌溉模式
	
	/**
	 * Set only by switchFragment and null until its first call; onActivityResult also depends on
	 * it.
	 */
	private Fragment currentFragment;//当前显示的FRAGMENT
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_conroller_workmidel;
	}

	@Override
	protected BasePresenter loadPresenter() {
		return null;
	}

	@Override
	protected void initView() {
		if (getIntent() != null) {
			mDeviceAddress = getIntent().getStringExtra("deviceAddress");
			mFactorId = getIntent().getStringExtra("factorId");
			mFactorName = getIntent().getStringExtra("factorName");
			// Defaults to 1 when the extra is absent, and initData leaves that value on the manual
			// tab.
			mModeTYpe = getIntent().getIntExtra("modeType", 1);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
				
		// The three instances are created once and reused, because switchFragment compares
		// fragments by identity.
		manualOperationFragment = ManualOperationFragment.getInstance(mFactorId,mDeviceAddress, mFactorName);//手动操作界面
		irrigateAutoModelFragment  = IrrigateAutoModelFragment.getInstance(mFactorId,mDeviceAddress);//智能灌溉模式
		irrigateTimingModelFragment = IrrigateTimingModelFragment.getInstance(mFactorId,mDeviceAddress);//定时灌溉模式
		
		radiogroup_select_type = (RadioGroup) findViewById(R.id.radiogroup_select_type);
		radiobutton_type_1 = (RadioButton) findViewById(R.id.radiobutton_type_1);
		radiobutton_type_2 = (RadioButton) findViewById(R.id.radiobutton_type_2);
		radiobutton_type_3 = (RadioButton) findViewById(R.id.radiobutton_type_3);
		
		// Checking the button swaps fragments only if the group listener is already registered, so
		// the manual fragment is also shown directly here.
		radiobutton_type_1.setChecked(true);//默认首页到的是手动操作界面
		switchFragment(manualOperationFragment);
		
	}

	@Override
	protected void initData() {
		// For example, modeType 5 checks the second button and 4 checks the third, while any other
		// value keeps the manual tab. The fragment changes through the radio listener, not through
		// a direct call here.
		if (mModeTYpe == 2 || mModeTYpe == 5) {//模式2或5直接显示智能灌溉模式
			radiobutton_type_2.setChecked(true);
		}else if (mModeTYpe == 3 || mModeTYpe == 4) {//模式3或4直接显示定时模式
			radiobutton_type_3.setChecked(true);
		}
	}

	@Override
	protected void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//模式的选择监听事件
		radiogroup_select_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					//手动
					case R.id.radiobutton_type_1:
						
						switchFragment(manualOperationFragment);
					break;
					//自动
					case R.id.radiobutton_type_2:
						
						switchFragment(irrigateAutoModelFragment);
					break;
					//定时
					case R.id.radiobutton_type_3:
						switchFragment(irrigateTimingModelFragment);
						// Runs after the switch, so the timing fragment is already added or shown
						// when it gets the launch mode. The mode is sent again each time this tab
						// is chosen.
						irrigateTimingModelFragment.setShowMode(mModeTYpe);
					break;
	
					default:
					break;
				}
				
			}
		});
	}
	
	@Override
	protected void otherViewClick(View view) {
		
	}
	
	/**
	 * 
	 * @Title: switchFragment 
	 * @Description: 根据Fragment的状态，对Fragment进行添加，隐藏操作
	 * @param fragment
	 * @return void
	 */
	private void switchFragment(Fragment fragment) {
		
		FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
		// On the first call the fragment is added. A fragment not yet added is added and the
		// current one hidden. An added but different fragment is shown and the current one hidden.
		// Choosing the fragment already shown commits nothing.
		if(currentFragment == null) {
			//之前没有任何Fragment，则直接添加Fragment
			hideRestoredFragments(transactions, fragment);
			transactions.add(R.id.frame_layout, fragment).commit();
		}else if(!fragment.isAdded()) {//新的Fragment还没来过
			//隐藏旧的，添加新的
			transactions.hide(currentFragment).add(R.id.frame_layout, fragment).commit();
		}else if(currentFragment != fragment) {//切换回已存在的Fragment
			//隐藏当前的，显示切换过来的
			transactions.hide(currentFragment).show(fragment).commit();
		}
		
		//将正在显示的Fragment赋值为当前的Fragment
		currentFragment = fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Results go to whichever tab is visible at the time.
		 currentFragment.onActivityResult(requestCode,resultCode,data);
	}
	
	/**
	 * @Title: goActivity 
	 * @Description: 控制模式的跳转传参
	 * @param activity
	 * @param deviceAddress
	 * @param factorId
	 * @param factorName
	 * @param modeType
	 * @return void
	 */
	public static void goActivity(Activity activity, String deviceAddress, String factorId, String factorName, int modeType) {
		// These keys must match the ones initView reads.
		Intent intent = new Intent(activity, ControllerWorkModelActivity.class);
		intent.putExtra("deviceAddress", deviceAddress);
		intent.putExtra("factorId", factorId);
		intent.putExtra("factorName", factorName);
		intent.putExtra("modeType", modeType);
		activity.startActivity(intent);
	}
}
