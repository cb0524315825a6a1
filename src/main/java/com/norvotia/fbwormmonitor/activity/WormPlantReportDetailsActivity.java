/*
 * Pages through a list of plant worm report beans, one detail fragment per bean, starting at the
 * position the caller picked. goActivity packs the list as a Serializable extra along with the
 * position and device name. initView unpacks them, builds the fragment list in bean order, hands
 * it to the ViewPager adapter and jumps to the start page. Permission and activity results are
 * relayed to the fragment at the pager's current item, so fragmentList indices must stay aligned
 * with pager positions.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.WormAnalyseFragmentAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormPlantReportBean;
import com.norvotia.fbwormmonitor.fragment.WormPlantReportDetailsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WormPlantReportDetailsActivity extends BaseActivity {

    private ImageView backBtn;
    private String mDeviceName;
    private TextView tv_title_name,tv_device_name;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Refilled from the intent in initView; its order defines the page order.
     */
    private List<WormPlantReportBean> wormPlantReportBeans = new ArrayList<>();
    private int currentPosition;
    private List<WormPlantReportDetailsFragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private WormAnalyseFragmentAdapter viewPagerAdapter;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        tv_device_name.setText("设备名称："+mDeviceName);
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WormPlantReportDetailsActivity.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        if (getIntent()!=null){
            mDeviceName = getIntent().getStringExtra("deviceName");
            // Defaults to page 0 when the intent carries no position extra.
            currentPosition = getIntent().getIntExtra("position",0);
            wormPlantReportBeans.clear();
            // The list comes back as the Serializable that goActivity stored, cast to a collection
            // of beans. Clearing first keeps a repeated initView call from appending duplicates.
            wormPlantReportBeans.addAll((Collection<? extends WormPlantReportBean>) getIntent().getExtras().get("wormPlantReportBeans"));
        }

        fragmentList.clear();
        // One fragment per bean, in the same order, so page i shows bean i.
        for (int i=0;i<wormPlantReportBeans.size();i++){
            WormPlantReportDetailsFragment fragment = WormPlantReportDetailsFragment.getInstance(wormPlantReportBeans.get(i));
            fragmentList.add(fragment);
        }

        backBtn = findViewById(R.id.img_back);
        tv_title_name = view.findViewById(R.id.tv_title_name);
        tv_title_name.setText(getString(R.string.realtime_plant_worm));
        tv_device_name = view.findViewById(R.id.tv_device_name);

        viewPager = findViewById(R.id.view_pager);
        viewPagerAdapter = new WormAnalyseFragmentAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // The jump to the chosen item happens only after the adapter is set, because the pager has
        // no pages before then.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
            // Routed to the page on screen, whose pager index equals its position in fragmentList.
            fragmentList.get(viewPager.getCurrentItem()).onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 results that carry a data URI reach the visible page's fragment.
        if (requestCode == 11 && data != null && data.getData() != null) {
            fragmentList.get(viewPager.getCurrentItem()).onActivityResult(requestCode,resultCode,data);
        }
    }

    public static void goActivity(Activity activity,List<WormPlantReportBean> wormPlantReportBeans,int currentPosition,String deviceName) {
        Intent intent = new Intent(activity, WormPlantReportDetailsActivity.class);
        // The cast requires the caller's list to be a Serializable implementation such as
        // ArrayList.
        intent.putExtra("wormPlantReportBeans", (Serializable) wormPlantReportBeans);
        intent.putExtra("position", currentPosition);
        intent.putExtra("deviceName",deviceName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_details_wormreport;
    }

    @Override
    protected void otherViewClick(View v) {
    }
}
