package com.norvotia.fbwormmonitor.activity;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.fragment.MeFragment;

/**
 * The main screen after signing in: the Home, Map and Me tabs under a bottom navigation. Each tab's
 * fragment is made the first time it is chosen and kept, hidden, while another tab shows.
 */
public class MainActivity extends BaseActivity {

    private BottomNavigationView navigation;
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
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
    }

    @Override
    protected void initData() {
        showTab(R.id.tab_home);
    }

    @Override
    protected void otherViewClick(View v) {

    }

    private Fragment newTab(int tabId) {
        switch (tabId) {
            case R.id.tab_me:
                return new MeFragment();
            default:
                return new Fragment();
        }
    }

    private void showTab(int tabId) {
        String tag = String.valueOf(tabId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            fragment = newTab(tabId);
            transaction.add(R.id.main_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNow();
        currentFragment = fragment;
    }
}
