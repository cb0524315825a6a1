/*
 * The bottom navigation has one listener that passes each item id to showTab. showTab hides the
 * current fragment and shows or adds the chosen one in R.id.main_container, tagged by that id, and
 * commits at once. currentFragment is the only state showTab keeps between calls. initData asks
 * for or reads the location first, then opens the Home tab, then starts or stops the alarm chain
 * according to the saved preference. The location is read only after a location permission is
 * granted, either already in initData or later in onRequestPermissionsResult.
 */
package com.norvotia.fbwormmonitor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.constant.GlobalConst;
import com.norvotia.fbwormmonitor.fragment.HomeFragment;
import com.norvotia.fbwormmonitor.fragment.MapFragment;
import com.norvotia.fbwormmonitor.fragment.MeFragment;
import com.norvotia.fbwormmonitor.service.AutoReceiver;
import com.norvotia.fbwormmonitor.service.NotificationService;
import com.norvotia.fbwormmonitor.util.SpUtils;

/**
 * The main screen after signing in: the Home, Map and Me tabs under a bottom navigation. Each tab's
 * fragment is made the first time it is chosen and kept, hidden, while another tab shows. It also
 * sets GlobalConst.longitude/latitude from the phone's last known location, asking for the location
 * permission first.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code that onRequestPermissionsResult checks, so answers to other permission requests
     * do not trigger a location read.
     */
    private static final int REQUEST_LOCATION = 1;

    private BottomNavigationView navigation;
    /**
     * The tab now showing. It is null until the first showTab after creation or recreation, and
     * that null is what makes showTab hide restored fragments instead.
     */
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        navigation = findViewById(R.id.nav_main);
    }

    @Override
    protected void initListener() {
        // Returning true marks the tapped item as selected. Any id other than home and map ends up
        // as a MeFragment in newTab.
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
    }

    @Override
    protected void initData() {
        // Either a fine or a coarse grant is enough, since readLocation only asks for last known
        // fixes. Otherwise both are requested together. The answer arrives later in
        // onRequestPermissionsResult, so the tab and the alarm below do not wait for it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        showTab(R.id.tab_home);
        startAlarmNotification();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Stops at the first granted entry, because one of fine or coarse is enough. If both
            // are denied, nothing is read and GlobalConst keeps whatever coordinates it already
            // held.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // The Home tab reads the location again when this screen resumes.
                    readLocation();
                    return;
                }
            }
        }
    }

    /**
     * Both callers reach this only after a location permission is granted, so the lint warning is
     * silenced here.
     */
    @SuppressWarnings("MissingPermission")
    private void readLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. The first one, in the order returned,
        // with a non-null cached fix sets both coordinates. No fresh fix is requested, so with no
        // enabled provider or no cached fix the coordinates stay as they were.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                GlobalConst.longitude = location.getLongitude();
                GlobalConst.latitude = location.getLatitude();
                return;
            }
        }
    }

    @Override
    protected void otherViewClick(View v) {

    }

    /**
     * Maps a menu item id to a new tab fragment. Every id other than tab_home and tab_map, even an
     * unexpected one, yields a MeFragment.
     */
    private Fragment newTab(int tabId) {
        switch (tabId) {
            case R.id.tab_home:
                return new HomeFragment();
            case R.id.tab_map:
                return new MapFragment();
            default:
                return new MeFragment();
        }
    }

    private void showTab(int tabId) {
        // The item id's decimal text is the fragment tag, so findFragmentByTag finds the same tab
        // again, including one the FragmentManager restored after recreation.
        String tag = String.valueOf(tabId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Tapping the tab that is already shown does nothing, instead of hiding and re-showing the
        // same fragment.
        if (fragment != null && fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With no current fragment, every restored fragment except the target is hidden, so none
        // stays visible under the chosen tab.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        } else {
            hideRestoredFragments(transaction, fragment);
        }
        // On the first visit the fragment is created and added under its tag. Later visits show
        // the kept instance, with its view state intact.
        if (fragment == null) {
            fragment = newTab(tabId);
            transaction.add(R.id.main_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the transaction before returning, so the next showTab already finds
        // the added fragment by its tag and does not add a second one.
        transaction.commitNow();
        currentFragment = fragment;
    }

    /**
     * 开启应用内通知时：启动报警轮询服务，并定下 AutoReceiver 的第一次闹钟（之后它每次收到都会再定下一次）；
     * 关闭时停止服务并取消闹钟。
     */
    private void startAlarmNotification() {
        // The preference defaults to true, so notifications are on until the user switches them
        // off. Off stops the service and cancels the alarm chain instead.
        if (!(Boolean) SpUtils.get(GlobalConst.IS_OPEN_APP_NOTIFICATION, true)) {
            stopAlarmNotification(this);
            return;
        }
        // The notification texts travel as extras, taken from string resources here.
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("title", getString(R.string.app_name));
        intent.putExtra("alarm", getString(R.string.alarm));
        intent.putExtra("running", getString(R.string.notify_running));
        // From API 26 a service started with startForegroundService must put itself in the
        // foreground soon after starting. Older versions use plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The same action string is passed to cancelAlarmTimer in stopAlarmNotification.
        new AutoReceiver().setAlarmTime(this, "自定义action");
    }

    /** Stops the alarm polling service and cancels the AutoReceiver chain: in-app notifications off, or logged out. */
    public static void stopAlarmNotification(Context context) {
        // Static and taking only a Context, so it can run without a MainActivity instance.
        context.stopService(new Intent(context, NotificationService.class));
        AutoReceiver.cancelAlarmTimer(context, "自定义action", 1);
    }
}
