package com.norvotia.fbwormmonitor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvotia.fbwormmonitor.fragment.WormPlantReportDetailsFragment;

import java.util.List;

/**
 * The pages of the capture details: page i is the i-th fragment of the caller's list, which the
 * activity also uses to route results to the page shown.
 */
public class WormAnalyseFragmentAdapter extends FragmentPagerAdapter {
    private final List<WormPlantReportDetailsFragment> fragmentList;

    public WormAnalyseFragmentAdapter(FragmentManager fm, List<WormPlantReportDetailsFragment> fragmentList) {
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
