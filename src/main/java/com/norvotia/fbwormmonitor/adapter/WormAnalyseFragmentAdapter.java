package com.norvotia.fbwormmonitor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the capture details (and, through SporeAnalyseFragmentAdapter, of the spore images):
 * page i is the i-th fragment of the caller's list, which the activity also uses to route results
 * to the page shown.
 */
public class WormAnalyseFragmentAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragmentList;

    public WormAnalyseFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
