/*
 * Shows the enabled nodes of one device in a list and refreshes them every minute while the screen
 * is visible. onResume checks the login state and that the user id in the intent matches the
 * stored "userName", then asks the presenter for the device. devicesSuccess rebuilds the shared
 * mTermBeans list from the device's terms, all marked offline, then requests real-time data.
 * devicesRealTimeDataSuccess marks matching terms online and copies their data. Each device
 * callback queues the next message 0 a minute later, and onPause and onDestroy remove queued
 * messages. The popup menu opens the history or config screen for the last loaded device.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.DeviceNodeAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.contract.DeviceItemInfoContract;
import com.norvotia.fbwormmonitor.presenter.DeviceItemInfoPresenter;
import com.norvotia.fbwormmonitor.util.ActivityCollector;
import com.norvotia.fbwormmonitor.util.SpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceItemInfoActivity extends BaseActivity<DeviceItemInfoPresenter> implements DeviceItemInfoContract.DeviceItemInfoView {
    /**
     * 1000 * 60 = 60,000 ms, so one minute passes between refreshes.
     */
    private static final int DELAY_TIME = 1000 * 60;
    private ImageView backBtn;
    private TextView tvDeviceName;
    private ImageView img_menu;
    private RecyclerView mRecyclerView;
    /**
     * datas holds every term of the latest device, including disabled ones. mTermBeans holds only
     * the enabled ones, in the same order, and is the same list instance given to the adapter, so
     * it is changed in place and then notifyDataSetChanged is called.
     */
    private List<DeviceNode> datas = new ArrayList<>();
    private DeviceNodeAdapter deviceNodeAdapter;
    private List<TermBean> mTermBeans = new ArrayList<>();
    /**
     * Holds the last non-null device, so a null result in devicesSuccess keeps the previous device
     * and its name.
     */
    private Device mDevice;
    private String mDeviceAddr;

    //定时刷新设备节点数据
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i("DeviceItemInfoActivity", "-=-=timeHandler");
            // Fires for message 0; devicesSuccess and devicesFail queue the next one, so polling
            // continues after a failed fetch.
            mPresenter.getDeviceNodes(mDeviceAddr);
            return false;
        }
    });
    /**
     * Overwritten in initView by the "userId" extra. If that extra is absent the value becomes
     * null, and onResume then takes the mismatch branch.
     */
    private String mUserID = "0"; // 保存userID值

    @Override
    protected DeviceItemInfoPresenter loadPresenter() {
        return new DeviceItemInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context wrapper = new ContextThemeWrapper(DeviceItemInfoActivity.this, R.style.MyPopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, v);
                //使用反射，强制显示菜单图标
                try {
                    // Looks through PopupMenu's declared fields for "mPopup" and calls
                    // setForceShowIcon(true) on it by reflection. Any failure is caught and
                    // printed, and the menu is then shown without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取菜单填充器--即获取MenuInflater
                MenuInflater inflater = popup.getMenuInflater();
                //填充菜单
                inflater.inflate(R.menu.device_groupaction_menu, popup.getMenu());
                //绑定菜单项的点击事件
                popup.getMenu().findItem(R.id.device_action_realtime_plant).setVisible(false);
                // Hides the realtime-plant and device items from the inflated menu.
                popup.getMenu().findItem(R.id.device_action_device).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu clicks do nothing until a device has loaded.
                        if (mDevice != null) {
                            switch (item.getItemId()) {
                                case R.id.device_action_history:
                                    DeviceItemHistoryDataActivity.goActivity(DeviceItemInfoActivity.this, mDevice.getDeviceAddr(), mDevice.getDeviceName(), mDevice);
                                    break;
                                case R.id.device_action_info:
                                    DeviceItemConfigInfoActivity.goActivity(DeviceItemInfoActivity.this, mDevice);
                                    break;
                            }
                        }
                        return false;
                    }
                });

                //显示
                popup.show();
            }

        });
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mUserID = getIntent().getStringExtra("userId");
        }
        backBtn = findViewById(R.id.img_back);
        img_menu = findViewById(R.id.img_menu);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_device_node);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceNodeAdapter = new DeviceNodeAdapter(this, mTermBeans);
        mRecyclerView.setAdapter(deviceNodeAdapter);
        deviceNodeAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The adapter holds TermBeans, so the clicked row is mapped back to its full
                // DeviceNode by term id, and the first match is used.
                for (DeviceNode deviceNode : datas) {
                    if (deviceNode.getTermId() == (mTermBeans.get(pos).getId())) {
                        DeviceNodeItemHistoryDataActivity.goActivity(DeviceItemInfoActivity.this, deviceNode.getTermId(), deviceNode.getTermName(), deviceNode, mDevice.getDeviceAddr(), mDevice.getDeviceName());
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mUserID = getIntent().getStringExtra("userId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the first activity tracked by ActivityCollector is LoginActivity, the screen shows a
        // toast, closes itself and opens the login screen.
        if (ActivityCollector.activities.size() > 0 && ActivityCollector.activities.get(0) instanceof LoginActivity) {
            toast(getString(R.string.please_login));
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            String userID = (String) SpUtils.get("userName", "");
            // The device is fetched only when the intent's user id equals the stored "userName".
            // Otherwise no fetch happens, so no refresh cycle starts.
            if (!TextUtils.isEmpty(mUserID) && mUserID.equals(userID)) {
                mPresenter.getDeviceNodes(mDeviceAddr);
            } else {
                toast("报警信息不在当前账号");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing message 0 stops the one-minute cycle while the screen is hidden. The next
        // onResume fetches again, and its callback restarts the cycle.
        timeHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message and callback so the handler does not call the presenter
        // after the activity is gone.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void otherViewClick(View view) {

    }

    public static void goDeviceNodeActivity(Activity activity, String deviceAdress) {
        Intent intent = new Intent(activity, DeviceItemInfoActivity.class);
        intent.putExtra("deviceAddress", deviceAdress);
        // Records the currently stored "userName" as "userId", which onResume later compares
        // against.
        intent.putExtra("userId", (String) SpUtils.get("userName", ""));
        activity.startActivity(intent);
    }

    @Override
    public void devicesSuccess(Device device) {
        mTermBeans.clear();

        if (device != null) {
            mDevice = device;
        }
        // The pending message is removed before a new one is queued, so at most one refresh waits
        // at a time.
        timeHandler.removeMessages(0);
        if (mDevice != null) {
            tvDeviceName.setText(mDevice.getDeviceName());
            datas.clear();
            datas.addAll(mDevice.getTerms());
            for (int i = 0; i < datas.size(); i++) {
                TermBean termBean = null;
                // Only terms with enabled == 1 are listed, so setEnable below is always true. Each
                // entry starts offline until real-time data marks it online.
                if (datas.get(i).getEnabled() == 1) {
                    termBean = new TermBean();
                    termBean.setId(datas.get(i).getTermId());
                    termBean.setDeviceAdress(mDeviceAddr);
                    termBean.setOnline(false);
                    termBean.setPos(datas.get(i).getTermNo());
                    termBean.setTermName(datas.get(i).getTermName());
                    termBean.setNodeType(datas.get(i).getNodeType());
                    termBean.setEnable(datas.get(i).getEnabled() == 1 ? true : false);
                    mTermBeans.add(termBean);
                }
            }
            deviceNodeAdapter.notifyDataSetChanged();
            // Real-time data is requested after the list is rebuilt, so its callback matches ids
            // against the current entries.
            mPresenter.getDeviceRealTimeDataByDevAddress(mDevice.getDeviceAddr());

        }

        // The next poll is queued even when no device was returned.
        timeHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }

    @Override
    public void devicesFail(String errMsg) {
        toast(errMsg);
        timeHandler.removeMessages(0);
        timeHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }

    @Override
    public void devicesRealTimeDataSuccess(RealTimeDataBean realTimeDataBean) {
        if (realTimeDataBean == null || realTimeDataBean.getTerms() == null) {
            return;
        }
        // For each listed term, the loop looks for the first real-time term with the same id and
        // stops there. Only an online match copies the node type and node data. For example, with
        // listed ids 5 and 7 and real-time data having 7 online and 5 offline, only 7 becomes
        // online.
        for (int i = 0; i < mTermBeans.size(); i++) {
            for (TermBean termBean : realTimeDataBean.getTerms()) {
                if (mTermBeans.get(i).getId() == termBean.getId()) {
                    if (termBean.isOnline()) {
                        mTermBeans.get(i).setOnline(true);
                        mTermBeans.get(i).setNodeType(termBean.getNodeType());
                        mTermBeans.get(i).setNodedata(termBean.getNodedata());
                    }
                    break;
                }
            }
        }
        deviceNodeAdapter.notifyDataSetChanged();
    }

    @Override
    public void devicesRealTimeDataFail(String errMsg) {
        // On failure the list keeps its previous state, and polling still continues through the
        // device callbacks.
        toast(errMsg);
    }
}
