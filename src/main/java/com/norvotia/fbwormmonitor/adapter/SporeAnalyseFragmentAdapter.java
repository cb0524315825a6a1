package com.norvotia.fbwormmonitor.adapter;

import android.support.v4.app.FragmentManager;

import com.norvotia.fbwormmonitor.fragment.SporePlantReportDetailsFragment;

import java.util.List;

/**
 * The pages of the spore image details, as WormAnalyseFragmentAdapter makes them.
 */
public class SporeAnalyseFragmentAdapter extends WormAnalyseFragmentAdapter {

    public SporeAnalyseFragmentAdapter(FragmentManager fm, List<SporePlantReportDetailsFragment> fragmentList) {
        super(fm, fragmentList);
    }
}
