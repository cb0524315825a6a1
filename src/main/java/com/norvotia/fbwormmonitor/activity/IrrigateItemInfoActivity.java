/*
 * Shows one irrigation controller's enabled factors in a list filtered by type, refreshing it
 * every 20 seconds and letting the user toggle valves. Each time the screen resumes, it checks the
 * login and the account, then asks the presenter for the device's factors. factorsSuccess keeps
 * the enabled factors in irrigationFactorBeanList, rebuilds the filtered showList that the adapter
 * draws, requests real-time readings and schedules the next refresh on timeHandler.
 * devicesRealTimeDataSuccess attaches each reading to the factor with the same id. A valve toggle
 * records the row in currentIrrigationFactorBean, and changeWorkConditionSuccess flips that row's
 * stored status.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.IrrigateFactorAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.IrrigateItemInfoContract;
import com.norvotia.fbwormmonitor.presenter.IrrigateItemInfoPresenter;
import com.norvotia.fbwormmonitor.util.ActivityCollector;
import com.norvotia.fbwormmonitor.util.SpUtils;
import com.norvotia.fbwormmonitor.view.DragFloatActionButton;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 灌溉控制器item详情界面
 */

public class IrrigateItemInfoActivity extends BaseActivity<IrrigateItemInfoPresenter> implements IrrigateItemInfoContract.IrrigateItemInfoView {

    /**
     * These views are assigned in initView, and initListener dereferences them and the adapter, so
     * initView must have run before initListener.
     */
    private ImageView img_back;
    private ImageView img_menu;
    private TextView tv_device_name;
    private RadioGroup radiogroup_select_type;
    private RadioButton radiobutton_type_1;
    private RadioButton radiobutton_type_2;
    private RadioButton radiobutton_type_all;
    private RecyclerView recycle_device_item;
    private DragFloatActionButton img_batch_operation;

    /**
     * Holds the readings from the first RealTimeDataBean of the latest real-time response; it is
     * cleared on every response.
     */
    private List<FactorItemBean> datas = new ArrayList<>();
    /**
     * The adapter is built around the showList instance, so the screen updates only when that same
     * list is mutated and then notifyDataSetChanged is called; assigning a new list to showList
     * would leave the adapter drawing the old one.
     */
    private IrrigateFactorAdapter irrigateFactorAdapter;
    /**
     * Holds every factor with enabled == 1 from the last factors response and is the source that
     * each filter pass copies from.
     */
    private List<IrrigationFactorBean> irrigationFactorBeanList = new ArrayList<>();
    /**
     * This is the filtered subset the adapter displays, and the positions in item clicks index
     * into this list, not into irrigationFactorBeanList.
     */
    private List<IrrigationFactorBean> showList = new ArrayList<>();
    private String mDeviceAddr;
    /**
     * Stays null until the first non-null device arrives and is not cleared by a later null
     * response; the menu and batch button do nothing while it is null.
     */
    private Device mDevice;
    /**
     * 20000 ms, so a new factors request goes out 20 seconds after each successful one.
     */
    private static final int DELAY_TIME = 20000;
    // 定时刷新因子数据
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.i("DeviceItemInfoActivity","-=-=timeHandler");
            mPresenter.getFactors(mDeviceAddr,"", "1");
            return false;
        }
    });
    /**
     * Replaced by the "userId" extra, which may be null when the extra is absent; onResume
     * compares it with the stored "userName".
     */
    private String mUserID = "0";
    /**
     * Values 1 and 2 are compared directly with factorType, and 3 disables filtering.
     */
    private int selectedType = 3; // 3：全部
    /**
     * The row whose valve change is in flight; it is set when the dialog is confirmed and read in
     * changeWorkConditionSuccess.
     */
    IrrigationFactorBean currentIrrigationFactorBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrigate_item_info;
    }

    @Override
    protected IrrigateItemInfoPresenter loadPresenter() {
        return new IrrigateItemInfoPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(IrrigateItemInfoActivity.this, R.style.MyPopupMenu);
                //创建PopupMenu对象
                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                //设置弹出菜单可以显示icon
                try {
                    // Reflection finds PopupMenu's private mPopup field and calls
                    // setForceShowIcon(true) on it so menu icons are drawn; any failure is only
                    // printed, and the menu still opens without icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object object = field.get(popupMenu);
                            Class<?> aClass = Class.forName(object.getClass().getName());
                            Method method = aClass.getMethod("setForceShowIcon", boolean.class);
                            method.invoke(object, true);
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //将菜单资源加载到popup menu中
                popupMenu.getMenuInflater().inflate(R.menu.irriagte_action_menu, popupMenu.getMenu());
                //设置菜单项点击监听
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu choices are ignored until a device has been loaded.
                        if (mDevice != null) {
                            switch (item.getItemId()) {
                                case R.id.device_action_info:   // 设备信息
                                    IrrigateDeviceConfigInfoActivity.goActivity(IrrigateItemInfoActivity.this, mDevice.getDeviceAddr());
                                    break;
                                case R.id.device_action_history:    // 设备历史
                                    IrrigationItemHistoryDataActivity.goActivity(IrrigateItemInfoActivity.this, mDevice.getDeviceAddr(), mDevice.getDeviceName());
                                    break;
                            }
                        }
                        return false;
                    }
                });
                //显示(这一行代码不要忘记了)
                popupMenu.show();
            }
        });

        img_batch_operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice != null) {
                    BatchOperationOfControllersActivity.goActivity(IrrigateItemInfoActivity.this,mDevice.getDeviceAddr());
                }
            }
        });

        irrigateFactorAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mDevice is non-null here because showList is only filled from factors gathered
                // after mDevice is set. Type 1 opens the factor's data history, passing an empty
                // unit when it has none; type 2 opens its control history; any other type does
                // nothing.
                if (showList.get(position).getFactorType() == 1) {
                    IrrigationFactorHistoryDataActivity.goActivity(IrrigateItemInfoActivity.this, mDevice.getDeviceAddr(), mDevice.getDeviceName(), showList.get(position).getFactorId(), showList.get(position).getFactorName(),
                            TextUtils.isEmpty(showList.get(position).getUnit()) ? "" : showList.get(position).getUnit());
                }else if (showList.get(position).getFactorType() == 2) {
                    IrrigateDeviceControlHistoryActivity.goActivity(IrrigateItemInfoActivity.this, mDevice.getDeviceAddr(), showList.get(position).getFactorId(), mDevice.getDeviceName(), showList.get(position).getFactorName());
                }

            }
        });
        irrigateFactorAdapter.setOnWorkingListener(new IrrigateFactorAdapter.OnWorkingListener() {
            @Override
            public void onWorking(int position, IrrigationFactorBean item) {
                // The title offers to close when valveStatus is "1" and to open otherwise; the
                // content warns that acting outside manual mode switches the device to manual.
                new SweetAlertDialog(IrrigateItemInfoActivity.this, 3)
                        .setTitleText("是否 " + ("1".equals(item.getFactorItemBean().getValveStatus()) ? "关闭" : "开启"))
                        .showCancelButton(true)
                        .setContentText("非手动模式下操作会将模式切换为手动")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Stored before the request so the success callback knows which
                                // row to flip. For example, a status of "1" sends "0", and any
                                // other value sends "1".
                                currentIrrigationFactorBean = item;
                                mPresenter.changeWorkCondition(item.getDeviceAddr(), item.getFactorId(), "1".equals(item.getFactorItemBean().getValveStatus()) ? "0" : "1");
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        radiogroup_select_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons keeps the previous selectedType, but the list is
                // still rebuilt below.
                switch (checkedId) {
                    case R.id.radiobutton_type_1:
                        selectedType = 1;
                        break;
                    case R.id.radiobutton_type_2:
                        selectedType = 2;
                        break;
                    case R.id.radiobutton_type_all:
                        selectedType = 3;
                        break;
                }
                showList.clear();
                // For example, selectedType 2 keeps only beans whose factorType is 2; type 3
                // copies the whole list.
                if (selectedType == 3) {
                    showList.addAll(irrigationFactorBeanList);
                }else {
                    for (IrrigationFactorBean bean : irrigationFactorBeanList) {
                        if (bean.getFactorType() == selectedType) {
                            showList.add(bean);
                        }
                    }
                }
                irrigateFactorAdapter.notifyDataSetChanged();
            }
        });
        // Checking "all" fires the listener above, setting selectedType to 3 and copying the
        // still-empty list at startup.
        radiobutton_type_all.setChecked(true);
    }

    @Override
    protected void otherViewClick(View view) {

    }
    @Override
    protected void initView() {
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mUserID = getIntent().getStringExtra("userId");
        }

        img_back = (ImageView) findViewById(R.id.img_back);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        radiogroup_select_type = (RadioGroup) findViewById(R.id.radiogroup_select_type);
        radiobutton_type_1 = (RadioButton) findViewById(R.id.radiobutton_type_1);
        radiobutton_type_2 = (RadioButton) findViewById(R.id.radiobutton_type_2);
        radiobutton_type_all = (RadioButton) findViewById(R.id.radiobutton_type_all);
        recycle_device_item = (RecyclerView) findViewById(R.id.recycle_device_item);
        // The adapter is given showList itself, which is why every later update mutates that list
        // in place.
        recycle_device_item.setLayoutManager(new LinearLayoutManager(this));
        irrigateFactorAdapter = new IrrigateFactorAdapter(this,showList);
        recycle_device_item.setAdapter(irrigateFactorAdapter);

        img_batch_operation = (DragFloatActionButton) findViewById(R.id.img_batch_operation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent lets later getIntent calls see the new extras, and the data is fetched again
        // in the onResume that follows onNewIntent.
        setIntent(intent);
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mUserID = getIntent().getStringExtra("userId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When LoginActivity is the first tracked activity, the user is treated as logged out: a
        // toast is shown, this screen closes, and the login screen opens.
        if (ActivityCollector.activities.size() > 0 && ActivityCollector.activities.get(0) instanceof LoginActivity) {  // 退出登录了
            toast(getString(R.string.please_login));
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }else if (TextUtils.isEmpty(mUserID) ||!mUserID.equals(SpUtils.get("userName",""))) {   // 当前用户账号变了
            toast("报警信息不在当前账号");
        }else {
            mPresenter.getFactors(mDeviceAddr,"", "1");
        }

    }

    @Override
    public void factorsSuccess(Device device) {
        // Both lists are emptied first; if no device has ever arrived, the list stays empty but a
        // refresh is still scheduled below.
        irrigationFactorBeanList.clear();
        showList.clear();
        if (device != null) {
            mDevice = device;
        }
        // Removing the pending message before posting keeps only one refresh queued when onResume
        // and the timer both lead here.
        timeHandler.removeMessages(0);
        if (mDevice != null) {
            if (mDevice.getIrrigationFactorDOS() != null){
                tv_device_name.setText(mDevice.getDeviceName());
                for (IrrigationFactorBean bean : mDevice.getIrrigationFactorDOS()) {
                    if (bean.getEnabled() == 1) {
                        irrigationFactorBeanList.add(bean);
                    }
                }
                if (selectedType == 3) {
                    showList.addAll(irrigationFactorBeanList);
                }else {
                    for (IrrigationFactorBean bean : irrigationFactorBeanList) {
                        if (bean.getFactorType() == selectedType) {
                            showList.add(bean);
                        }
                    }
                }
                irrigateFactorAdapter.notifyDataSetChanged();
                // Its success rebuilds showList again, this time with readings attached to the
                // factors.
                mPresenter.getDeviceRealTimeDataByDevAddress(mDevice.getDeviceAddr());
            }
        }
        // Posted whether or not a device was loaded, so polling keeps retrying after a null
        // device.
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }

    @Override
    public void factorsFail(String msg) {
        toast(msg);
    }

    @Override
    protected void onDestroy() {
        // Drops the queued refresh so no getFactors call runs after the activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void devicesRealTimeDataSuccess(List<RealTimeDataBean> datas) {
        this.datas.clear();
        showList.clear();
        // The list is emptied and redrawn before the checks, so a null or empty response leaves
        // nothing displayed until the next factors response.
        irrigateFactorAdapter.notifyDataSetChanged();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // Only the first RealTimeDataBean's factors are used.
        if (datas.get(0).getFactors() != null) {
            this.datas.addAll(datas.get(0).getFactors());
            // The first reading with a matching factorId is attached; for ids 3 and 5 in the
            // readings, a factor with id 5 gets the second reading. Factors with no match keep
            // whatever FactorItemBean they already hold.
            for (int i = 0; i < irrigationFactorBeanList.size(); i++) {
                List<FactorItemBean> factors = this.datas;
                for (FactorItemBean factor : factors) {
                    if (irrigationFactorBeanList.get(i).getFactorId().equals(factor.getFactorId())) {
                        irrigationFactorBeanList.get(i).setFactorItemBean(factor);
                        break;
                    }
                }
            }
            if (selectedType == 3) {
                showList.addAll(irrigationFactorBeanList);
            } else {
                for (IrrigationFactorBean bean : irrigationFactorBeanList) {
                    if (bean.getFactorType() == selectedType) {
                        showList.add(bean);
                    }
                }
            }
            irrigateFactorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void devicesRealTimeDataFail(String msg) {
        toast(msg);
    }

    @Override
    public void changeWorkConditionSuccess(String msg) {
        // The stored status is flipped locally instead of being fetched again: "1" becomes "0",
        // and any other value becomes "1".
        currentIrrigationFactorBean.getFactorItemBean().setValveStatus("1".equals(currentIrrigationFactorBean.getFactorItemBean().getValveStatus()) ? "0" : "1");
        irrigateFactorAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeWorkConditionFail(String msg) {
        toast(msg);
        // Redraws the rows from the unchanged valve status after a failed request.
        irrigateFactorAdapter.notifyDataSetChanged();
    }


    /**
     * 跳转至灌溉控制器详情界面
     *
     * @param context
     * @param deviceAddress
     */
    public static void goActivity(Activity context, String deviceAddress) {
        // Stores the currently saved userName as "userId" so that onResume can detect a change of
        // account before showing data.
        Intent intent = new Intent(context, IrrigateItemInfoActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("userId", (String) SpUtils.get("userName",""));
        context.startActivity(intent);
    }
}
