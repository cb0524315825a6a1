/*
 * Lets the user tick several controllers of one device and change their work pattern or work
 * condition in a single request. initData asks the presenter for the device's real-time data, and
 * the success callback keeps only type "2" factors with a non-zero status, shown through the
 * adapter built over itemBeans. Checkbox taps and the select-all icon rebuild datasSelected from
 * each bean's flag. The save button joins the selected factor ids with commas and makes one of two
 * presenter calls, chosen by the switch button's tag. A blocking progress dialog stays up until
 * the matching success or fail callback dismisses it.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.BatchOperationAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.BatchOperationOfControllersContract;
import com.norvotia.fbwormmonitor.presenter.BatchOperationOfControllersPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量操作控制器
 */
public class BatchOperationOfControllersActivity extends BaseActivity<BatchOperationOfControllersPresenter>
        implements BatchOperationOfControllersContract.BatchOperationOfControllersView {

    private ImageView img_back;
    private Button btn_switchover;
    private Button btn_save;
    private ImageView img_select_all;
    private RecyclerView recycle_view;
    private BatchOperationAdapter batchOperationAdapter;
    /**
     * Reused buffer holding the comma-separated factor ids sent on save; it is emptied at the
     * start of each save.
     */
    private StringBuffer factorIds = new StringBuffer();
    private List<FactorItemBean> itemBeans = new ArrayList<>();
    private Spinner spinner_1;
    private Spinner spinner_2;
    /**
     * Subset of itemBeans that is currently ticked. It is refilled from the beans' flags on every
     * selection change rather than added to tap by tap.
     */
    private List<FactorItemBean> datasSelected = new ArrayList<>();
    private String deviceAddress;
    private ProgressDialog progressDialog;
    private LinearLayout layout_spinner_1;
    private LinearLayout layout_spinner_2;
    private TextView tv_empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_batch_operation_controllers;
    }

    @Override
    protected void initView() {
        if (getIntent() != null){
            deviceAddress = getIntent().getStringExtra("deviceAddress");
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither back nor an outside touch can close the dialog, so it stays until a change
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_switchover = (Button) findViewById(R.id.btn_switchover);
        // The tag records the active batch mode and starts at 1. Tag 1 makes save call
        // changeWorkPattern with spinner_1, and tag 2 makes it call changeWorkCondition with
        // spinner_2.
        btn_switchover.setTag(1);
        img_select_all = (ImageView) view.findViewById(R.id.img_select_all);

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        recycle_view = (RecyclerView) findViewById(R.id.recycle_view);
        recycle_view.setLayoutManager(new LinearLayoutManager(this));
        batchOperationAdapter = new BatchOperationAdapter(this, itemBeans);
        recycle_view.setAdapter(batchOperationAdapter);
        layout_spinner_1 = (LinearLayout) findViewById(R.id.layout_spinner_1);
        layout_spinner_2 = (LinearLayout) findViewById(R.id.layout_spinner_2);
        spinner_1 = (Spinner) findViewById(R.id.spinner_1);
        spinner_2 = (Spinner) findViewById(R.id.spinner_2);
        btn_save = (Button)findViewById(R.id.btn_save);
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_switchover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the tag and swaps which spinner row is visible, so after a toggle
                // the visible row is the one that save reads.
                if ((int) btn_switchover.getTag() == 1){
                    btn_switchover.setTag(2);
                    layout_spinner_2.setVisibility(View.VISIBLE);
                    layout_spinner_1.setVisibility(View.GONE);
                    btn_switchover.setText("批量修改工作模式");
                }else {
                    btn_switchover.setTag(1);
                    layout_spinner_1.setVisibility(View.VISIBLE);
                    layout_spinner_2.setVisibility(View.GONE);
                    btn_switchover.setText("批量修改工作状态");
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked no request is sent; the user gets a toast instead.
                if (datasSelected.size() > 0){
                    if (factorIds.length() > 0){
                        factorIds.delete(0, factorIds.length());
                    }
                    // For selected ids 5 and 8 the buffer first becomes "5,8," and the trailing
                    // comma is then removed, giving "5,8".
                    int index = 0;
                    for (FactorItemBean bean : datasSelected) {
                        index++;
                        factorIds.append(bean.getFactorId()).append(",");
                    }
                    // drop the trailing comma
                    if (index > 0){
                        factorIds.deleteCharAt(factorIds.length() - 1);
                    }
                    if ((int) btn_switchover.getTag() == 1){
                        // The pattern value is sent 1-based (spinner position 0 becomes "1"),
                        // while the condition value below is sent as the raw position.
                        mPresenter.changeWorkPattern(deviceAddress, factorIds.toString(), String.valueOf(spinner_1.getSelectedItemPosition() + 1));
                    }else if ((int) btn_switchover.getTag() == 2){
                        mPresenter.changeWorkCondition(deviceAddress, factorIds.toString(), String.valueOf(spinner_2.getSelectedItemPosition()));
                    }
                    // The dialog appears after the request is issued, and only the four change
                    // callbacks close it.
                    progressDialog.show();
                }else {
                    toast("请勾选控制器");
                }
            }
        });

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's new selected state decides everything. Every bean is set to match it
                // and datasSelected is refilled, so the selection ends up either full or empty.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (FactorItemBean bean : itemBeans) {
                    bean.setSelected(img_select_all.isSelected());
                    if (bean.isSelect()){
                        datasSelected.add(bean);
                    }
                }
                batchOperationAdapter.notifyDataSetChanged();
            }
        });

        batchOperationAdapter.setOnSelectListener(new BatchOperationAdapter.OnSelectListener() {
            @Override
            public void select(int position, FactorItemBean itemBean) {
                datasSelected.clear();
                for (FactorItemBean bean : itemBeans) {
                    if (bean.isSelect()){
                        datasSelected.add(bean);
                    }
                }
                // With every bean ticked the select-all icon turns on, and any unticked bean turns
                // it off. With an empty list both sizes are 0, so the icon turns on.
                if (datasSelected.size() == itemBeans.size()){
                    img_select_all.setSelected(true);
                }else {
                    img_select_all.setSelected(false);
                }
                batchOperationAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    protected void initData() {
        // Loads the controller list; the answer arrives in devicesRealTimeDataSuccess or
        // devicesRealTimeDataFail.
        mPresenter.getDeviceRealTimeDataByDevAddress(deviceAddress);
    }

    @Override
    protected BatchOperationOfControllersPresenter loadPresenter() {
        return new BatchOperationOfControllersPresenter();
    }

    /**
     * 跳转
     * @param activity
     * @param deviceAddress
     */
    public static void goActivity(Activity activity, String deviceAddress){
        Intent intent = new Intent(activity, BatchOperationOfControllersActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        activity.startActivity(intent);
    }

    int type = 1;

    @Override
    public void devicesRealTimeDataSuccess(List<RealTimeDataBean> result) {
        // Only the first device entry's factors are used. A null or empty result leaves the list
        // empty and makes the empty-state text visible.
        itemBeans.clear();
        if (result != null && result.size() > 0 && result.get(0).getFactors() != null){
            for (int i = 0; i < result.get(0).getFactors().size(); i++) {
                if ("2".equals(result.get(0).getFactors().get(i).getFactorType())){
                    if (result.get(0).getFactors().get(i).getStatus() != 0){
                        itemBeans.add(result.get(0).getFactors().get(i));
                    }
                }
            }
        }
        batchOperationAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(itemBeans.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void devicesRealTimeDataFail(String msg) {
        // Shows a toast only; the list keeps its previous contents.
        toast(msg);
    }

    @Override
    public void changeWorkPatternSuccess(String msg) {
        // Success and failure of both change requests dismiss the dialog first, so the screen is
        // unblocked whatever the outcome.
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
    }

    @Override
    public void changeWorkPatternFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }

    @Override
    public void changeWorkConditionSuccess(String msg) {
        progressDialog.dismiss();
        toast(getString(R.string.saveSuccess));
    }

    @Override
    public void changeWorkConditionFail(String msg) {
        progressDialog.dismiss();
        toast(msg);
    }
}
