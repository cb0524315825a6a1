/*
 * Shows a swipeable pager of report detail pages, one fragment per WormPlantReportBean passed in
 * the launching Intent, opened at a chosen page. goActivity packs the bean list, start position
 * and device name as extras. initView unpacks them, builds one fragment per bean and wires the
 * pager, and it must run before initData and initListener because those use the views and device
 * name it sets. Permission results and picked-content results are handed on to the fragment on the
 * page shown at that moment.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.SporeAnalyseFragmentAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormPlantReportBean;
import com.norvotia.fbwormmonitor.fragment.SporePlantReportDetailsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SporePlantReportDetailsActivity extends BaseActivity {

    /**
     * Filled from the launching Intent; index i here matches index i in fragmentList and page i of
     * the pager.
     */
    private List<WormPlantReportBean> wormPlantReportBeans = new ArrayList<>();
    private SporeAnalyseFragmentAdapter viewPagerAdapter;
    private List<SporePlantReportDetailsFragment> fragmentList = new ArrayList<>();
    private String mDeviceName;
    private ImageView backBtn;
    private TextView tv_title_name, tv_device_name;
    private int currentPosition;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * The list is cast to Serializable to go in the Intent, so its runtime type must implement it;
     * initView reads it back as an ArrayList.
     */
    public static void goActivity(Activity activity, List<WormPlantReportBean> wormPlantReportBeans, int currentPosition, String deviceName) {
        Intent intent = new Intent(activity, SporePlantReportDetailsActivity.class);
        intent.putExtra("wormPlantReportBeans", (Serializable) wormPlantReportBeans);
        intent.putExtra("position", currentPosition);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);
    }

    private ViewPager viewPager;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_details_wormreport;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        tv_device_name.setText("设备名称：" + mDeviceName);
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
    protected void initView() {
        Intent intentExtra = getIntent();
        if (intentExtra != null) {
            // A missing position extra falls back to page 0.
            mDeviceName = getIntent().getStringExtra("deviceName");
            currentPosition = getIntent().getIntExtra("position", 0);
            // Clearing first keeps a repeated initView from doubling the beans.
            wormPlantReportBeans.clear();
            wormPlantReportBeans.addAll((ArrayList<WormPlantReportBean>) getIntent().getExtras().get("wormPlantReportBeans"));
        }
        fragmentList.clear();
        // Fragments are created in bean order, so page index equals bean index.
        for (int i = 0; i < wormPlantReportBeans.size(); i++) {
            SporePlantReportDetailsFragment instance = SporePlantReportDetailsFragment.getInstance(wormPlantReportBeans.get(i));
            fragmentList.add(instance);

        }
        backBtn = (ImageView) findViewById(R.id.img_back);
        tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
        tv_title_name.setText(getString(R.string.realtime_plant_spore));
        tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerAdapter = new SporeAnalyseFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // For example, position 2 with five beans opens on the third page.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is given to the fragment on the visible page, on the basis that it made the
        // request.
        SporePlantReportDetailsFragment sporePlantReportDetailsFragment = fragmentList.get(viewPager.getCurrentItem());
        sporePlantReportDetailsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with a non-null data Uri is handed on; other codes and results with
        // no data stop after the super call.
        if (requestCode == 11) {
            if (data != null) {
                if (data.getData() != null) {
                    SporePlantReportDetailsFragment sporePlantReportDetailsFragment = fragmentList.get(viewPager.getCurrentItem());
                    sporePlantReportDetailsFragment.onActivityResult(requestCode, resultCode, data);
                }
            }

        }
    }
}
