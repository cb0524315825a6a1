/*
 * Edits the timed irrigation rules of one device factor in two tabs, fixed time points and weekly,
 * each with its own row list, selection list and adapter, sharing one RecyclerView. Checking a tab
 * sets type, swaps the adapter and, for the first two tab changes, asks the presenter for rules;
 * conditionsSuccess sorts the returned rows into the two lists by each row's own type. Add and
 * edit open separate activities whose results land, in onActivityResult, in the list of the tab
 * shown at that moment. Delete and save act on the current tab only, and save shows a spinner
 * until updateSuccess or updateFail.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.AddTimingModelForPointActivity;
import com.norvotia.fbwormmonitor.activity.AddTimingModelForWeekActivity;
import com.norvotia.fbwormmonitor.adapter.TimingPointModelConditionAdapter;
import com.norvotia.fbwormmonitor.adapter.TimingWeekModelConditionAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.EditTimingModelConditionBean;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;
import com.norvotia.fbwormmonitor.contract.IrrigateTimingModelContract;
import com.norvotia.fbwormmonitor.presenter.IrrigateTimingModelPresenter;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IrrigateTimingModelFragment extends BaseFragment<IrrigateTimingModelPresenter> implements IrrigateTimingModelContract.IrrigateTimingModelView {

    /**
     * Set by getInstance and read again from the arguments in findViewById; both go to every add
     * and edit activity, are stamped on every new or edited row, and factorId also goes into each
     * rule fetch.
     */
    private String factorId;
    private String deviceAddress;

    private RadioButton btn_fixed_point_time;
    private RadioButton btn_fixed_week;

    /**
     * Select-all icons, one per tab; only the current tab's icon is visible, and its selected
     * state is the flag that new and edited rows copy.
     */
    private ImageView img_select_all_point;
    private ImageView img_select_all_week;

    private RecyclerView recycle_view;
    private TimingPointModelConditionAdapter pointAdapter;
    private TimingWeekModelConditionAdapter weekAdapter;

    private Button btn_add_time_point;
    private Button btn_del_time_point;

    private Button btn_save;

    private ProgressDialog progressDialog;
    private RadioGroup radio_tab;

    /**
     * Add and edit launches share this request code; onActivityResult tells them apart by result
     * code, 1 for a new row and 2 for an edited one.
     */
    private final int ADD_REQUEST_CODE = 2;

    /**
     * Current tab: 0 for fixed points, 1 for weekly. Only onCheckedChanged sets it, so it is 0
     * until a tab is checked; add, delete, save and onActivityResult all branch on it.
     */
    private int type;

    /**
     * Rows shown by the two adapters. These list objects are handed to the adapters in
     * findViewById, so they are changed in place and never reassigned, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<TimingModelConditionBean> timePointDatas = new ArrayList<>();
    private List<TimingModelConditionBean> timeWeekDatas = new ArrayList<>();

    /**
     * Rows of each tab whose selected flag is set; the select listeners and select-all clicks
     * rebuild them from the row flags, and delete consumes them.
     */
    private List<TimingModelConditionBean> timePointSelectedDatas = new ArrayList<>();
    private List<TimingModelConditionBean> timeWeekSelectedDatas = new ArrayList<>();

    /**
     * Value passed to setShowMode; 4 makes setClickEvent open on the weekly tab, any other value
     * on the fixed-point tab.
     */
    private int modeTYpe;
    /**
     * Counts tab changes; onCheckedChanged fetches rules from the presenter only while this is
     * below 3, so only the first two changes load data.
     */
    int max = 0;

    @Override
    protected IrrigateTimingModelPresenter loadPresenter() {
        return new IrrigateTimingModelPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_irrigate_timingmodel, container, false);
    }

    @Override
    public void findViewById(View v) {

        // The arguments bundle is kept when the system recreates the fragment, so reading it here
        // restores the values even when the fields set directly in getInstance are gone.
        if (getArguments() != null) {
            factorId = getArguments().getString("factorId");
            deviceAddress = getArguments().getString("deviceAddress");
        }

        // One non-cancelable spinner reused for every save; it is shown after the update request
        // and dismissed only in updateSuccess or updateFail.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        radio_tab = (RadioGroup) v.findViewById(R.id.radio_tab);
        btn_fixed_point_time = (RadioButton) v.findViewById(R.id.btn_fixed_point_time);
        btn_fixed_week = (RadioButton) v.findViewById(R.id.btn_fixed_week);

        img_select_all_point = (ImageView) v.findViewById(R.id.img_select_all_point);
        img_select_all_week = (ImageView) v.findViewById(R.id.img_select_all_week);

        recycle_view = (RecyclerView) v.findViewById(R.id.recycle_view);
        recycle_view.setLayoutManager(new LinearLayoutManager(mActivity));
        // Each adapter gets its tab's row list; neither is attached here, onCheckedChanged
        // attaches the one for the checked tab.
        pointAdapter = new TimingPointModelConditionAdapter(mActivity, timePointDatas);
        weekAdapter = new TimingWeekModelConditionAdapter(mActivity, timeWeekDatas);

        btn_add_time_point = (Button) v.findViewById(R.id.btn_add_time_point);
        btn_del_time_point = (Button) v.findViewById(R.id.btn_del_time_point);

        btn_save = (Button) v.findViewById(R.id.btn_save);
    }

    @Override
    public void setViewData(View v) {

    }

    @Override
    public void setClickEvent(View v) {

        btn_add_time_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add opens the editor for the current tab with no row data; onActivityResult
                // treats result code 1 as a new row.
                if (type == 0) {
                    AddTimingModelForPointActivity.goActivityForResult(mActivity, ADD_REQUEST_CODE, deviceAddress, factorId);
                } else {
                    AddTimingModelForWeekActivity.goActivityForResult(mActivity, ADD_REQUEST_CODE, deviceAddress, factorId);
                }
            }
        });

        btn_del_time_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation only when the current tab has selected rows;
                // otherwise a toast asks the user to select rows first.
                if (type == 0) {
                    if (timePointSelectedDatas.size() > 0) {
                        new SweetAlertDialog(mActivity, 3)
                                .setTitleText(getString(R.string.delete))
                                .showCancelButton(true)
                                .setContentText(getString(R.string.hint_delete))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // Each selected row is removed with List.remove(Object),
                                        // then the selection list and select-all icon are reset so
                                        // no stale selection outlives the deletion.
                                        for (TimingModelConditionBean test : timePointSelectedDatas) {
                                            timePointDatas.remove(test);
                                        }
                                        timePointSelectedDatas.clear();
                                        img_select_all_point.setSelected(false);
                                        pointAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        ToastUtil.setToast("请选择要删除的内容");
                    }
                } else if (type == 1) {
                    if (timeWeekSelectedDatas.size() > 0) {
                        new SweetAlertDialog(mActivity, 3)
                                .setTitleText(getString(R.string.delete))
                                .showCancelButton(true)
                                .setContentText(getString(R.string.hint_delete))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // Same steps as the fixed-point delete, on the weekly
                                        // lists and icon.
                                        for (TimingModelConditionBean test : timeWeekSelectedDatas) {
                                            timeWeekDatas.remove(test);
                                        }
                                        timeWeekSelectedDatas.clear();
                                        img_select_all_week.setSelected(false);
                                        weekAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        ToastUtil.setToast("请选择要删除的内容");
                    }
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the current tab's rows are sent; the other tab's rows are not part of this
                // request. type is only ever 0 or 1, so one branch always sets the list.
                EditTimingModelConditionBean bean = new EditTimingModelConditionBean();
                if (type == 0) {
                    bean.setIrrigationControlTiming(timePointDatas);
                } else if (type == 1) {
                    bean.setIrrigationControlTiming(timeWeekDatas);
                }

                mPresenter.updateIrrigationTimingControlRule(bean);
                progressDialog.show();
            }
        });

        radio_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs swaps the adapter on the one RecyclerView and shows only that
                // tab's select-all icon; the lists are untouched, so rows loaded earlier stay.
                switch (checkedId) {
                    case R.id.btn_fixed_point_time://固定点时间
                        type = 0;
                        max++;
                        recycle_view.setAdapter(pointAdapter);
                        img_select_all_point.setVisibility(View.VISIBLE);
                        img_select_all_week.setVisibility(View.GONE);
                        break;
                    case R.id.btn_fixed_week://固定周
                        type = 1;
                        max++;
                        recycle_view.setAdapter(weekAdapter);
                        img_select_all_point.setVisibility(View.GONE);
                        img_select_all_week.setVisibility(View.VISIBLE);
                        break;
                }
                // Example: the first check in setClickEvent makes max 1 and fetches, the first
                // switch makes it 2 and fetches for the other type, and every later switch makes
                // it 3 or more and only swaps the adapter.
                if (max<3){
                    mPresenter.getIrrigationTimingControlRule(factorId, String.valueOf(type));
                }

            }
        });

        // This must come after the listener is set. Checking the button fires onCheckedChanged,
        // which attaches the tab's adapter and makes the first fetch. Before this line the
        // RecyclerView has no adapter. modeTYpe 为 4 时显示按周设置
        (modeTYpe == 4 ? btn_fixed_week : btn_fixed_point_time).setChecked(true);

        // Edit passes the row position as a string plus its fields; onActivityResult reads it back
        // from the index extra and treats result code 2 as an edit of that row.
        pointAdapter.setOnEditListener(new TimingPointModelConditionAdapter.OnEditListener() {
            @Override
            public void edit(int position, TimingModelConditionBean bean) {
                AddTimingModelForPointActivity.goActivityEditForResult(mActivity, ADD_REQUEST_CODE, deviceAddress, factorId, String.valueOf(position),
                        bean.getMonth(), bean.getDay(), bean.getHour(), bean.getMinute(), bean.getDataModeAction(), bean.getDataModeDuration());
            }
        });

        // Toggles the icon and copies its new state onto every fixed-point row, so the selection
        // list becomes all rows or empty. Example: with 3 rows and the icon off, one click turns
        // it on, marks all 3 and fills the list with 3 rows.
        img_select_all_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_all_point.setSelected(!img_select_all_point.isSelected());
                timePointSelectedDatas.clear();
                for (TimingModelConditionBean test : timePointDatas) {
                    test.setSelected(img_select_all_point.isSelected());
                    if (test.isSelect()) {
                        timePointSelectedDatas.add(test);
                    }
                }
                pointAdapter.notifyDataSetChanged();
            }
        });

        // Same toggle for the weekly rows and icon.
        img_select_all_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_all_week.setSelected(!img_select_all_week.isSelected());
                timeWeekSelectedDatas.clear();
                for (TimingModelConditionBean test : timeWeekDatas) {
                    test.setSelected(img_select_all_week.isSelected());
                    if (test.isSelect()) {
                        timeWeekSelectedDatas.add(test);
                    }
                }
                weekAdapter.notifyDataSetChanged();
            }
        });

        // Runs after a single row's flag changes; the selection list is rebuilt from all row flags
        // instead of patched, and the select-all icon turns on only when the two counts match,
        // that is when every row is selected.
        pointAdapter.setOnSelectListener(new TimingPointModelConditionAdapter.OnSelectListener() {
            @Override
            public void select(int position, TimingModelConditionBean bean) {
                timePointSelectedDatas.clear();
                for (TimingModelConditionBean test : timePointDatas) {
                    if (test.isSelect()) {
                        timePointSelectedDatas.add(test);
                    }
                }
                img_select_all_point.setSelected(timePointSelectedDatas.size() == timePointDatas.size());
                pointAdapter.notifyDataSetChanged();
            }
        });

        // Weekly edit passes the week day instead of month and day; the weekly branch of
        // onActivityResult handles the result.
        weekAdapter.setOnEditListener(new TimingWeekModelConditionAdapter.OnEditListener() {
            @Override
            public void edit(int position, TimingModelConditionBean bean) {
                AddTimingModelForWeekActivity.goActivityEditForResult(mActivity, ADD_REQUEST_CODE, deviceAddress, factorId, String.valueOf(position),
                        bean.getWeekModeDay(), bean.getHour(), bean.getMinute(), bean.getWeekModeAction(), bean.getWeekModeDuration());
            }
        });

        // Same rebuild as the fixed-point select listener, on the weekly lists and icon.
        weekAdapter.setOnSelectListener(new TimingWeekModelConditionAdapter.OnSelectListener() {
            @Override
            public void select(int position, TimingModelConditionBean bean) {
                timeWeekSelectedDatas.clear();
                for (TimingModelConditionBean test : timeWeekDatas) {
                    if (test.isSelect()) {
                        timeWeekSelectedDatas.add(test);
                    }
                }
                img_select_all_week.setSelected(timeWeekSelectedDatas.size() == timeWeekDatas.size());
                weekAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void conditionsSuccess(List<TimingModelConditionBean> dataBeans) {
        // Rows are appended to what the lists already hold and split by each row's own type,
        // whichever type was requested; rows of any other type are dropped. Both adapters are
        // refreshed because either list may have grown.
        if (dataBeans.size() > 0) {
            for (TimingModelConditionBean test : dataBeans) {
                if (test.getType() == 0) { //定点
                    timePointDatas.add(test);
                } else if (test.getType() == 1) { //周
                    timeWeekDatas.add(test);
                }
            }
        }

        pointAdapter.notifyDataSetChanged();
        weekAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches never show the spinner, so a failure only shows the message.
     */
    @Override
    public void conditionsFail(String msg) {
        ToastUtil.setToast(msg);
    }

    /**
     * The server message is ignored on success; a fixed saved string is shown instead.
     */
    @Override
    public void updateSuccess(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(getString(R.string.saveSuccess));
    }

    @Override
    public void updateFail(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The branch follows the tab shown when the result arrives, not the one that launched the
        // activity; any result code other than 1 or 2, or a null intent, only refreshes the
        // adapter.
        if (type == 0) {//定点
            if (requestCode == ADD_REQUEST_CODE && resultCode == 1 && data != null) {//新建
                TimingModelConditionBean bean = new TimingModelConditionBean();
                bean.setDeviceAddr(deviceAddress);
                bean.setFactorId(factorId);
                bean.setType(0);
                // New and edited rows take the current select-all icon state, and the selection
                // list follows it.
                bean.setSelected(img_select_all_point.isSelected());
                // Missing extras fall back to -1 for month, day, hour and action, and to 0 for
                // minute and duration.
                bean.setMonth(data.getIntExtra("month", -1));
                bean.setDay(data.getIntExtra("day", -1));
                bean.setHour(data.getIntExtra("hour", -1));
                bean.setMinute(data.getIntExtra("minute", 0));
                bean.setDataModeAction(data.getIntExtra("dataModeAction", -1));
                bean.setDataModeDuration(data.getIntExtra("dataModeDuration", 0));

                // The selection list follows the new row's flag, so a row added while select-all
                // is on is deleted along with the others.
                timePointDatas.add(bean);
                if (bean.isSelect()) {
                    timePointSelectedDatas.add(bean);
                }
            } else if (requestCode == ADD_REQUEST_CODE && resultCode == 2 && data != null) {//编辑
                // index is the position string sent by the edit listener; Integer.parseInt throws
                // NumberFormatException if it is absent or not a number, and get throws
                // IndexOutOfBoundsException if the list is now shorter than that position.
                int pos = Integer.parseInt(data.getStringExtra("index"));
                timePointDatas.get(pos).setDeviceAddr(deviceAddress);
                timePointDatas.get(pos).setFactorId(factorId);
                timePointDatas.get(pos).setType(0);
                // When select-all is off, the edited row ends up unselected and is dropped from
                // the selection list.
                timePointDatas.get(pos).setSelected(img_select_all_point.isSelected());
                if (!img_select_all_point.isSelected()) {
                    timePointSelectedDatas.remove(timePointDatas.get(pos));
                }
                timePointDatas.get(pos).setMonth(data.getIntExtra("month", -1));
                timePointDatas.get(pos).setDay(data.getIntExtra("day", -1));
                timePointDatas.get(pos).setHour(data.getIntExtra("hour", -1));
                timePointDatas.get(pos).setMinute(data.getIntExtra("minute", 0));
                timePointDatas.get(pos).setDataModeAction(data.getIntExtra("dataModeAction", -1));
                timePointDatas.get(pos).setDataModeDuration(data.getIntExtra("dataModeDuration", 0));
            }

            pointAdapter.notifyDataSetChanged();
        } else if (type == 1) {//周
            if (requestCode == ADD_REQUEST_CODE && resultCode == 1 && data != null) {//新建
                TimingModelConditionBean bean = new TimingModelConditionBean();
                bean.setDeviceAddr(deviceAddress);
                bean.setFactorId(factorId);
                bean.setType(1);
                bean.setSelected(img_select_all_week.isSelected());
                // Weekly defaults differ: week day 1, hour 0, minute 0, action -1 and duration 0
                // when an extra is missing.
                bean.setWeekModeDay(data.getIntExtra("week", 1));
                bean.setHour(data.getIntExtra("hour", 0));
                bean.setMinute(data.getIntExtra("minute", 0));
                bean.setWeekModeAction(data.getIntExtra("weekModeAction", -1));
                bean.setWeekModeDuration(data.getIntExtra("weekModeDuration", 0));

                timeWeekDatas.add(bean);
                if (bean.isSelect()) {
                    timeWeekSelectedDatas.add(bean);
                }
            } else if (requestCode == ADD_REQUEST_CODE && resultCode == 2 && data != null) {//编辑
                // Same index rule as the fixed-point edit, applied to the weekly list.
                int pos = Integer.parseInt(data.getStringExtra("index"));
                timeWeekDatas.get(pos).setDeviceAddr(deviceAddress);
                timeWeekDatas.get(pos).setFactorId(factorId);
                timeWeekDatas.get(pos).setType(1);
                timeWeekDatas.get(pos).setSelected(img_select_all_week.isSelected());
                if (!img_select_all_week.isSelected()) {
                    timeWeekSelectedDatas.remove(timeWeekDatas.get(pos));
                }
                timeWeekDatas.get(pos).setWeekModeDay(data.getIntExtra("week", 1));
                timeWeekDatas.get(pos).setHour(data.getIntExtra("hour", 0));
                timeWeekDatas.get(pos).setMinute(data.getIntExtra("minute", 0));
                timeWeekDatas.get(pos).setWeekModeAction(data.getIntExtra("weekModeAction", -1));
                timeWeekDatas.get(pos).setWeekModeDuration(data.getIntExtra("weekModeDuration", 0));
            }
            weekAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Can be called before the views exist. Then only the value is kept, and setClickEvent applies
     * it later, but only for 4. Once views exist, 3 or 4 checks the matching tab, which fires
     * onCheckedChanged. Other values leave the tabs unchanged.
     */
    public void setShowMode(int modeTYpe) {
        this.modeTYpe = modeTYpe;

        if (btn_fixed_point_time != null) {
            if (modeTYpe == 3) {
                btn_fixed_point_time.setChecked(true);
                btn_fixed_week.setChecked(false);
            } else if (modeTYpe == 4) {
                btn_fixed_point_time.setChecked(false);
                btn_fixed_week.setChecked(true);
            }
        }

    }

    /**
     * Values are set on the fields and also stored in the arguments, which findViewById reads
     * back; the keys must match the ones used there.
     */
    public static IrrigateTimingModelFragment getInstance(String factorId, String deviceAddress) {

        IrrigateTimingModelFragment fragment = new IrrigateTimingModelFragment();
        fragment.factorId = factorId;
        fragment.deviceAddress = deviceAddress;
        Bundle args = new Bundle();
        args.putString("factorId", factorId);
        args.putString("deviceAddress", deviceAddress);
        fragment.setArguments(args);
        return fragment;
    }
}
