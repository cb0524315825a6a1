/*
 * Shows one device's history in two bottom-navigation tabs, a data tab and a control history tab.
 * The chart item is removed from the shared menu first. Device address, name and group name come
 * from the intent extras set by goActivity and are handed to each tab fragment when it is first
 * created. switchFragment keeps both fragments in one container: it adds each once, tagged with
 * its class name, and after that only hides and shows them. currentFragment tracks the visible
 * tab.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.fragment.SporeDeviceHistoryDataFragment;
import com.norvotia.fbwormmonitor.fragment.WormDeviceControlHistoryFragment;

public class SporeDeviceHistoryDataActivity extends BaseActivity {

    private ImageView backBtn;
    private BottomNavigationView navigation;
    private TextView tv_device_name;
    private String mDeviceAddr, mDeviceName,mDeviceGroupName;
    private SporeDeviceHistoryDataFragment sporeDeviceHistoryDataFragment;
    private WormDeviceControlHistoryFragment wormDeviceControlHistoryFragment;
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worm_historydata;
    }

    @Override
    protected void otherViewClick(View view) {

    }

    /**
     * Returning null means this screen has no presenter; it only hosts the tab fragments.
     */
    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            mDeviceGroupName = getIntent().getStringExtra("deviceGroupName");
        }
        backBtn = (ImageView) findViewById(R.id.img_back);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_name.setText(mDeviceName);

        // Looks up fragments the fragment manager kept across recreation, using the class-name
        // tags that switchFragment sets. New instances are made only when none is found, so no tab
        // is added twice.
        Fragment restoredData = getSupportFragmentManager().findFragmentByTag(SporeDeviceHistoryDataFragment.class.getName());
        Fragment restoredControl = getSupportFragmentManager().findFragmentByTag(WormDeviceControlHistoryFragment.class.getName());
        sporeDeviceHistoryDataFragment = restoredData instanceof SporeDeviceHistoryDataFragment ? (SporeDeviceHistoryDataFragment) restoredData : SporeDeviceHistoryDataFragment.getInstance(mDeviceAddr, mDeviceName,mDeviceGroupName);
        wormDeviceControlHistoryFragment = restoredControl instanceof WormDeviceControlHistoryFragment ? (WormDeviceControlHistoryFragment) restoredControl : WormDeviceControlHistoryFragment.getInstance(mDeviceAddr, mDeviceName);
        navigation = (BottomNavigationView) findViewById(R.id.nav_view);
        // The layout and menu are shared with the worm history screen, and removing the chart item
        // leaves the report and control tabs.
        navigation.getMenu().removeItem(R.id.worm_chart);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.worm_report:
                        switchFragment(sporeDeviceHistoryDataFragment);
                        return true;
                    case R.id.worm_control:
                        switchFragment(wormDeviceControlHistoryFragment);
                        return true;
                }
                return false;
            }
        });
        // Shows the data tab first; tab fragments restored after recreation are reused, not added again.
        if (wormDeviceControlHistoryFragment.isAdded()) {
            currentFragment = wormDeviceControlHistoryFragment;
        } else if (sporeDeviceHistoryDataFragment.isAdded()) {
            currentFragment = sporeDeviceHistoryDataFragment;
        }
        // On first start this adds the data tab; after recreation it hides the restored visible
        // tab and shows the data tab.
        switchFragment(sporeDeviceHistoryDataFragment);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 11 is passed on only when it carries a data URI, and only to
        // the visible tab.
        if (requestCode == 11) {
            if (data != null && data.getData() != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * On the first call the target is added without hiding anything. A target not yet added is
     * added after the current tab is hidden, and an added target other than the current one is
     * shown after the current tab is hidden. Reselecting the current tab changes nothing.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment == null) {
            transaction.add(R.id.frame_layout, targetFragment, targetFragment.getClass().getName()).commit();
        } else if (targetFragment.isAdded() == false) {
            transaction.hide(currentFragment).add(R.id.frame_layout, targetFragment, targetFragment.getClass().getName()).commit();
            System.out.println("还没添加呢");
        } else if (currentFragment != targetFragment) {
            transaction.hide(currentFragment).show(targetFragment).commit();
            System.out.println("添加了( ⊙o⊙ )哇");
        }

        currentFragment = targetFragment;
    }

    /**
     * These extra keys must match the ones initView reads.
     */
    public static void goActivity(Activity activity, String deviceAddress, String deviceName,String deviceGroupName) {
        Intent intent = new Intent(activity, SporeDeviceHistoryDataActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceGroupName", deviceGroupName);
        activity.startActivity(intent);
    }


}
