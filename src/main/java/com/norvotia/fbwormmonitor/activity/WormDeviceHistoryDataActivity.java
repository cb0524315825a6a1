/*
 * Shows one device's data under three bottom-navigation tabs, each backed by a fragment that gets
 * the device address and name from the launching intent. initView reads the extras, reuses or
 * creates the three fragments, and finds which one is already visible after a state restore. It
 * then opens the report tab. Later tab taps go through switchFragment, which hides the current
 * fragment and adds or shows the target in frame_layout, tagged with its class name.
 * currentFragment is the shared state: switchFragment updates it, and onActivityResult forwards
 * matching results to it.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.fragment.WormDeviceControlHistoryFragment;
import com.norvotia.fbwormmonitor.fragment.WormDeviceHistoryDataFragment;
import com.norvotia.fbwormmonitor.fragment.WormDeviceLineChatFragment;

public class WormDeviceHistoryDataActivity extends BaseActivity {
    private ImageView backBtn;
    private TextView tv_device_name;
    /**
     * Filled from the intent extras in initView and passed unchanged to the fragment factories;
     * only the history data fragment also receives the group name. Each may be null if the
     * launcher left that key out.
     */
    private String mDeviceAddr,mDeviceName,mDeviceGroupName;
    private BottomNavigationView navigation;
    /**
     * The fragment last passed to switchFragment, or the one found visible after a restore. It is
     * null before either happens, which makes switchFragment do a plain add.
     */
    private Fragment currentFragment;
    private WormDeviceHistoryDataFragment wormDeviceHistoryDataFragment;
    private WormDeviceControlHistoryFragment wormDeviceControlHistoryFragment;
    private WormDeviceLineChatFragment wormDeviceLineChatFragment;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WormDeviceHistoryDataActivity.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // These extra keys must match the ones goActivity writes.
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
            mDeviceGroupName = getIntent().getStringExtra("deviceGroupName");
        }
        backBtn = findViewById(R.id.img_back);
        tv_device_name = findViewById(R.id.tv_device_name);
        // A null device name leaves the title empty rather than failing.
        tv_device_name.setText(mDeviceName);
        // Each tab's fragment is taken from the restored state or built once here, and reused for every later switch.
        FragmentManager fm = getSupportFragmentManager();
        // The lookup uses the same class-name tag that switchFragment gives on add. A fragment the
        // FragmentManager restored is therefore reused instead of being duplicated by a fresh
        // instance.
        wormDeviceHistoryDataFragment = (WormDeviceHistoryDataFragment) fm.findFragmentByTag(WormDeviceHistoryDataFragment.class.getName());
        if (wormDeviceHistoryDataFragment == null) {
            wormDeviceHistoryDataFragment = WormDeviceHistoryDataFragment.getInstance(mDeviceAddr,mDeviceName,mDeviceGroupName);
        }
        wormDeviceControlHistoryFragment = (WormDeviceControlHistoryFragment) fm.findFragmentByTag(WormDeviceControlHistoryFragment.class.getName());
        if (wormDeviceControlHistoryFragment == null) {
            wormDeviceControlHistoryFragment = WormDeviceControlHistoryFragment.getInstance(mDeviceAddr,mDeviceName);
        }
        wormDeviceLineChatFragment = (WormDeviceLineChatFragment) fm.findFragmentByTag(WormDeviceLineChatFragment.class.getName());
        if (wormDeviceLineChatFragment == null) {
            wormDeviceLineChatFragment = WormDeviceLineChatFragment.getInstance(mDeviceAddr,mDeviceName);
        }
        // After a restore, the fragment that is added and not hidden becomes currentFragment, so
        // the switch below hides it instead of stacking a second fragment on top. On a first
        // launch none are added and currentFragment stays null.
        for (Fragment f : new Fragment[]{wormDeviceHistoryDataFragment, wormDeviceControlHistoryFragment, wormDeviceLineChatFragment}) {
            if (f.isAdded() && !f.isHidden()) {
                currentFragment = f;
            }
        }
        navigation = (BottomNavigationView) findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true marks the tapped item as selected. Any other id returns false and
                // leaves the current tab in place.
                switch (item.getItemId()) {
                    case R.id.worm_report:
                        switchFragment(wormDeviceHistoryDataFragment);
                        return true;
                    case R.id.worm_control:
                        switchFragment(wormDeviceControlHistoryFragment);
                        return true;
                    case R.id.worm_chart:
                        switchFragment(wormDeviceLineChatFragment);
                        return true;
                }
                return false;
            }
        });
        // Always opens on the report tab. If that tab is already current, nothing is committed and
        // only the field is reassigned.
        switchFragment(wormDeviceHistoryDataFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with a data URI is passed on, and only to the tab fragment that is
        // current.
        if (requestCode == 11 && data != null && data.getData() != null) {
            currentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 显示指定的Fragment
     */
    private void switchFragment(Fragment to){
        // There are three cases. With nothing current, the target is simply added. If the target
        // was never added, the current fragment is hidden and the target added with its class-name
        // tag. If both are added and differ, one is hidden and the other shown. Tapping the
        // current tab again commits nothing. Hiding instead of replacing keeps every fragment's
        // view and state alive across switches.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction layout = fm.beginTransaction();
        if(currentFragment==null){
            layout.add(R.id.frame_layout,to,to.getClass().getName()).commit();
        }else if(!to.isAdded()){
            layout.hide(currentFragment).add(R.id.frame_layout,to,to.getClass().getName()).commit();
            System.out.println("还没添加呢");
        }else if(currentFragment!=to){
            layout.hide(currentFragment).show(to).commit();
            System.out.println("添加了( ⊙o⊙ )哇");
        }
        currentFragment=to;
    }

    /**
     * Writes the three extras under the keys initView reads back.
     */
    public static void goActivity(Activity activity,String deviceAddr,String deviceName,String deviceGroupName){
        Intent intent = new Intent(activity,WormDeviceHistoryDataActivity.class);
        intent.putExtra("deviceAddress",deviceAddr);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceGroupName",deviceGroupName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worm_historydata;
    }

    @Override
    protected void otherViewClick(View v) {
    }
}
