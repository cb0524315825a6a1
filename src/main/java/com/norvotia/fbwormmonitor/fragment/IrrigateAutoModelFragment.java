/*
 * Loads, edits and saves the automatic irrigation rule set for one factor on one device.
 * setViewData asks the presenter for the saved configuration, and conditionsSuccess copies it into
 * the form and into controlRuleDTOList, which the RecyclerView adapter displays. Conditions are
 * added or edited in AddAutoModelConditionActivity and come back through onActivityResult;
 * deletions act only on the local list. Nothing is sent until btn_save validates the form and
 * passes the whole bean, including the list, to updateIrrigationControlRule. findViewById must run
 * before the other steps, because the listeners and callbacks use the views and adapter it
 * assigns.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.AddAutoModelConditionActivity;
import com.norvotia.fbwormmonitor.adapter.AutoModelConditionAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;
import com.norvotia.fbwormmonitor.contract.IrrigateAutoModelContract;
import com.norvotia.fbwormmonitor.presenter.IrrigateAutoModelPresenter;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IrrigateAutoModelFragment extends BaseFragment<IrrigateAutoModelPresenter>
        implements IrrigateAutoModelContract.IrrigateAutoModelView {
    /**
     * One request code serves both add and edit launches; onActivityResult tells them apart by
     * result code, where 1 means a new condition and 2 means an edited one.
     */
    private final int ADD_REQUEST_CODE = 1;
    private RecyclerView recycle_view;
    private AutoModelConditionAdapter autoModelConditionAdapter;
    private Button btn_add_condition;
    private Button btn_del_condition;
    private Button btn_save;
    private ImageView img_select_all;
    /**
     * Rows shown by the adapter; each change to this list is followed by notifyDataSetChanged.
     */
    private List<AutoModelConditionBean.ListIrrigationControlRuleDTO> controlRuleDTOList = new ArrayList<>();
    /**
     * Rows whose selected flag is set, a subset of controlRuleDTOList; it is rebuilt by the
     * select-all and row-select handlers and shrunk by delete and edit.
     */
    private List<AutoModelConditionBean.ListIrrigationControlRuleDTO> datasSelected = new ArrayList<>();
    private String factorId;
    private String deviceAddress;
    private EditText edit_delay_open;
    private EditText edit_delay_colse;
    private Spinner spinner_logic;
    private Spinner spinner_action;
    private Spinner spinner_trigger_condition;
    private TextView tv_a;
    private TextView tv_b;
    private EditText edit_a;
    private EditText edit_b;
    private ProgressDialog progressDialog;
    private LinearLayout layout_5;
    private LinearLayout layout_6;
    /**
     * Configuration from the last load, or null when the server returned none; save reuses it so
     * fields this screen never sets keep their loaded values.
     */
    private AutoModelConditionBean autoModelConditionBean;

    /**
     * Stores the ids both in fields and in the arguments Bundle, because Android recreates a
     * fragment through its no-argument constructor and restores only the arguments.
     */
    public static IrrigateAutoModelFragment getInstance(String factorId, String deviceAddress) {
        IrrigateAutoModelFragment irrigateAutoModelFragment = new IrrigateAutoModelFragment();
        irrigateAutoModelFragment.factorId = factorId;
        irrigateAutoModelFragment.deviceAddress = deviceAddress;
        Bundle args = new Bundle();
        args.putString("factorId", factorId);
        args.putString("deviceAddress", deviceAddress);
        irrigateAutoModelFragment.setArguments(args);
        return irrigateAutoModelFragment;
    }

    @Override
    protected IrrigateAutoModelPresenter loadPresenter() {
        return new IrrigateAutoModelPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_irrigate_automodel, container, false);
    }

    @Override
    public void findViewById(View view) {
        // Reads the ids again from the arguments, since the fields are empty after the system
        // recreates the fragment.
        Bundle args = getArguments();
        if (args != null) {
            factorId = args.getString("factorId");
            deviceAddress = args.getString("deviceAddress");
        }
        // Non-cancelable spinner shown only while a save is in flight; updateSuccess and
        // updateFail dismiss it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        img_select_all = view.findViewById(R.id.img_select_all);
        recycle_view = view.findViewById(R.id.recycle_view);
        recycle_view.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter gets the same list object that the handlers below change.
        autoModelConditionAdapter = new AutoModelConditionAdapter(mActivity, controlRuleDTOList);
        recycle_view.setAdapter(autoModelConditionAdapter);

        btn_add_condition = view.findViewById(R.id.btn_add_condition);
        btn_del_condition = view.findViewById(R.id.btn_del_condition);
        edit_delay_open = view.findViewById(R.id.edit_delay_open);
        edit_delay_colse = view.findViewById(R.id.edit_delay_colse);
        spinner_action = view.findViewById(R.id.spinner_action);
        spinner_logic = view.findViewById(R.id.spinner_logic);
        spinner_trigger_condition = view.findViewById(R.id.spinner_trigger_condition);
        tv_a = view.findViewById(R.id.tv_a);
        tv_b = view.findViewById(R.id.tv_b);
        edit_a = view.findViewById(R.id.edit_a);
        edit_b = view.findViewById(R.id.edit_b);
        layout_5 = view.findViewById(R.id.layout_5);
        layout_6 = view.findViewById(R.id.layout_6);
        btn_save = view.findViewById(R.id.btn_save);
    }

    @Override
    public void setViewData(View view) {
        // The result arrives in conditionsSuccess or conditionsFail.
        mPresenter.getIrrigationControlRule(factorId);
    }

    @Override
    public void setClickEvent(View view) {
        btn_add_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode; a result code of 1 appends the returned condition in onActivityResult.
                AddAutoModelConditionActivity.goActivityForResult(mActivity, ADD_REQUEST_CODE, deviceAddress, factorId);
            }
        });

        btn_del_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog opens only when at least one row is selected; otherwise only
                // a toast is shown.
                if (datasSelected.size() > 0) {
                    SweetAlertDialog dialog = new SweetAlertDialog(mActivity, 3);
                    dialog.setTitleText(getString(R.string.delete))
                            .showCancelButton(true)
                            .setContentText(getString(R.string.hint_delete))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Each selected object is removed from the rows with
                                    // List.remove(Object), which matches by equals; the change
                                    // stays local until save.
                                    for (AutoModelConditionBean.ListIrrigationControlRuleDTO dto : datasSelected) {
                                        controlRuleDTOList.remove(dto);
                                    }
                                    datasSelected.clear();
                                    // With no rows selected, the select-all indicator is cleared
                                    // so it matches the list.
                                    img_select_all.setSelected(false);
                                    autoModelConditionAdapter.notifyDataSetChanged();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).show();
                } else {
                    ToastUtil.setToast("请选择要删除的内容");
                }
            }
        });

        spinner_logic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Logic position 2 shows layouts 5 and 6 and calls setShowAB(false); any other
                // position hides them with INVISIBLE, which keeps their space. Save stores
                // position + 1, so position 2 is sent as relationship 3.
                autoModelConditionAdapter.setShowAB(i != 2);
                if (i != 2) {
                    layout_5.setVisibility(View.INVISIBLE);
                    layout_6.setVisibility(View.INVISIBLE);
                } else {
                    layout_5.setVisibility(View.VISIBLE);
                    layout_6.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_trigger_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // All four views are hidden first, so a trigger code the switch does not list,
                // such as 8 from position 5, leaves parameters A and B hidden.
                tv_a.setVisibility(View.GONE);
                edit_a.setVisibility(View.GONE);
                tv_b.setVisibility(View.GONE);
                edit_b.setVisibility(View.GONE);
                // Spinner positions map to rule codes starting at 3
                switch (i + 3) {
                    case 3:
                    case 4:
                    case 5:
                        tv_a.setVisibility(View.VISIBLE);
                        edit_a.setVisibility(View.VISIBLE);
                        tv_b.setVisibility(View.GONE);
                        edit_b.setVisibility(View.GONE);
                        break;
                    case 6:
                    case 7:
                        tv_a.setVisibility(View.VISIBLE);
                        edit_a.setVisibility(View.VISIBLE);
                        tv_b.setVisibility(View.VISIBLE);
                        edit_b.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the indicator and copies its state to every row, so datasSelected ends
                // up holding all rows or none.
                img_select_all.setSelected(!img_select_all.isSelected());
                datasSelected.clear();
                for (AutoModelConditionBean.ListIrrigationControlRuleDTO dto : controlRuleDTOList) {
                    dto.setSelected(img_select_all.isSelected());
                    if (dto.isSelect()) {
                        datasSelected.add(dto);
                    }
                }
                autoModelConditionAdapter.notifyDataSetChanged();
            }
        });

        autoModelConditionAdapter.setOnSelectListener(new AutoModelConditionAdapter.OnSelectListener() {
            @Override
            public void select(int position, AutoModelConditionBean.ListIrrigationControlRuleDTO selectBean) {
                // Called after a row has changed its own flag; datasSelected is rebuilt from the
                // flags, and the indicator turns on only when the selected count equals the row
                // count.
                datasSelected.clear();
                for (AutoModelConditionBean.ListIrrigationControlRuleDTO dto : controlRuleDTOList) {
                    if (dto.isSelect()) {
                        datasSelected.add(dto);
                    }
                }
                img_select_all.setSelected(datasSelected.size() == controlRuleDTOList.size());
                autoModelConditionAdapter.notifyDataSetChanged();
            }
        });

        autoModelConditionAdapter.setOnEditListener(new AutoModelConditionAdapter.OnEditListener() {
            @Override
            public void edit(int position, AutoModelConditionBean.ListIrrigationControlRuleDTO selectBean) {
                // Edit mode passes the row position and its current values, with null parameters
                // sent as empty strings; the activity returns result code 2 with an "index" extra
                // that names the row to update.
                AddAutoModelConditionActivity.goActivityEditForResult(mActivity, ADD_REQUEST_CODE,
                        deviceAddress, factorId,
                        selectBean.getDeviceAddr(), selectBean.getFactorId(), position,
                        selectBean.getRule(), selectBean.getParameterA() != null ? String.valueOf(selectBean.getParameterA()) : "",
                        selectBean.getParameterB() != null ? String.valueOf(selectBean.getParameterB()) : "");
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both delay fields are required for any logic choice; parameters A and B are
                // checked only when logic position 2 is chosen.
                if (TextUtils.isEmpty(edit_delay_open.getText().toString().trim())) {
                    ToastUtil.setToast("延迟开启时长不能为空");
                    return;
                }
                if (TextUtils.isEmpty(edit_delay_colse.getText().toString().trim())) {
                    ToastUtil.setToast("延迟关闭时长不能为空");
                    return;
                }
                if (spinner_logic.getSelectedItemPosition() == 2) {
                    // Positions 0 to 2, trigger codes 3 to 5, need only A, while positions 3 and
                    // 4, codes 6 and 7, need A and B, matching which fields the trigger listener
                    // shows.
                    if (spinner_trigger_condition.getSelectedItemPosition() == 0 ||
                            spinner_trigger_condition.getSelectedItemPosition() == 1 ||
                            spinner_trigger_condition.getSelectedItemPosition() == 2) {
                        if (TextUtils.isEmpty(edit_a.getText().toString().trim())) {
                            ToastUtil.setToast("参数A不能为空");
                            return;
                        }
                    } else if (spinner_trigger_condition.getSelectedItemPosition() == 3 ||
                            spinner_trigger_condition.getSelectedItemPosition() == 4) {
                        if (TextUtils.isEmpty(edit_a.getText().toString().trim())) {
                            ToastUtil.setToast("参数A不能为空");
                            return;
                        }
                        if (TextUtils.isEmpty(edit_b.getText().toString().trim())) {
                            ToastUtil.setToast("参数B不能为空");
                            return;
                        }
                        // Position 3 needs A strictly below B, and position 4 also allows
                        // equality: A=5 with B=5 is refused for position 3 but accepted for
                        // position 4.
                        if (spinner_trigger_condition.getSelectedItemPosition() == 3 &&
                                Double.parseDouble(edit_a.getText().toString().trim()) >=
                                        Double.parseDouble(edit_b.getText().toString().trim())) {
                            ToastUtil.setToast("参数A应小于参数B");
                            return;
                        }
                        if (spinner_trigger_condition.getSelectedItemPosition() == 4 &&
                                Double.parseDouble(edit_a.getText().toString().trim()) >
                                        Double.parseDouble(edit_b.getText().toString().trim())) {
                            ToastUtil.setToast("参数A应小于或等于参数B");
                            return;
                        }
                    }
                }
                // The loaded bean is updated in place; a new bean is built only when the last load
                // returned nothing.
                if (autoModelConditionBean == null) {
                    autoModelConditionBean = new AutoModelConditionBean();
                }
                autoModelConditionBean.setFactorId(factorId);
                autoModelConditionBean.setDeviceAddr(deviceAddress);
                autoModelConditionBean.setWaitingTimeOpen(Integer.parseInt(edit_delay_open.getText().toString().trim()));
                autoModelConditionBean.setWaitingTimeOff(Integer.parseInt(edit_delay_colse.getText().toString().trim()));
                // Spinner positions are stored with offsets that conditionsSuccess undoes: action
                // is position minus 1, so position 0 gives -1; relationship is position plus 1;
                // rule is position plus 3 as a string, so trigger position 1 gives "4".
                autoModelConditionBean.setAction(spinner_action.getSelectedItemPosition() - 1);
                autoModelConditionBean.setRulesRelationship(spinner_logic.getSelectedItemPosition() + 1);
                autoModelConditionBean.setRule(String.valueOf(spinner_trigger_condition.getSelectedItemPosition() + 3));
                // Empty A or B is saved as 0, which also happens when the fields are hidden or are
                // not validated because logic is not at position 2.
                autoModelConditionBean.setParameterA(Double.parseDouble(TextUtils.isEmpty(edit_a.getText().toString().trim()) ? "0" : edit_a.getText().toString().trim()));
                autoModelConditionBean.setParameterB(Double.parseDouble(TextUtils.isEmpty(edit_b.getText().toString().trim()) ? "0" : edit_b.getText().toString().trim()));
                // The request carries the whole local list, so the adds, edits and deletes made
                // since the last load are sent here together.
                autoModelConditionBean.setListIrrigationControlRule(controlRuleDTOList);
                mPresenter.updateIrrigationControlRule(autoModelConditionBean);
                // The dialog is shown after the request is handed to the presenter and stays up
                // until an update callback dismisses it.
                progressDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new condition takes the select-all state, so when every row is selected the new row
        // joins datasSelected and select-all stays correct.
        if (requestCode == ADD_REQUEST_CODE && resultCode == 1) {
            if (data != null) {
                AutoModelConditionBean.ListIrrigationControlRuleDTO dto =
                        new AutoModelConditionBean.ListIrrigationControlRuleDTO();
                dto.setAutoParameterFactorId(factorId);
                dto.setDeviceAddr(data.getStringExtra("deviceAddr"));
                dto.setDeviceName(data.getStringExtra("deviceName"));
                dto.setFactorId(data.getStringExtra("factorId"));
                dto.setFactorName(data.getStringExtra("factorName"));
                dto.setRule(data.getStringExtra("rule"));
                dto.setParameterA(data.getDoubleExtra("parameterA", 0.0));
                dto.setParameterB(data.getDoubleExtra("parameterB", 0.0));
                dto.setSelected(img_select_all.isSelected());
                controlRuleDTOList.add(dto);
                if (dto.isSelect()) {
                    datasSelected.add(dto);
                }
            }
        } else if (requestCode == ADD_REQUEST_CODE && resultCode == 2) {
            if (data != null) {
                // A missing index falls back to row 0.
                int position = data.getIntExtra("index", 0);
                controlRuleDTOList.get(position).setAutoParameterFactorId(factorId);
                controlRuleDTOList.get(position).setDeviceAddr(data.getStringExtra("deviceAddr"));
                controlRuleDTOList.get(position).setDeviceName(data.getStringExtra("deviceName"));
                controlRuleDTOList.get(position).setFactorId(data.getStringExtra("factorId"));
                controlRuleDTOList.get(position).setFactorName(data.getStringExtra("factorName"));
                controlRuleDTOList.get(position).setRule(data.getStringExtra("rule"));
                // The edited row takes the select-all state; when that is off, the row leaves
                // datasSelected, and when it is on, the row is already in that list and is not
                // added twice.
                controlRuleDTOList.get(position).setSelected(img_select_all.isSelected());
                if (!img_select_all.isSelected()) {
                    datasSelected.remove(controlRuleDTOList.get(position));
                }
                controlRuleDTOList.get(position).setParameterA(data.getDoubleExtra("parameterA", 0.0));
                controlRuleDTOList.get(position).setParameterB(data.getDoubleExtra("parameterB", 0.0));
            }
        }
        // The adapter is refreshed for every result, even when the code matches neither branch.
        autoModelConditionAdapter.notifyDataSetChanged();
    }

    @Override
    public void conditionsSuccess(List<AutoModelConditionBean> ds) {
        // The bean and the list are reset before reading, so an empty response clears the rows and
        // leaves the bean null, and the next save then builds a new one.
        autoModelConditionBean = null;
        controlRuleDTOList.clear();
        if (ds != null && ds.size() > 0) {
            autoModelConditionBean = ds.get(0);
            controlRuleDTOList.addAll(autoModelConditionBean.getListIrrigationControlRule());
            edit_delay_open.setText(String.valueOf(autoModelConditionBean.getWaitingTimeOpen()));
            edit_delay_colse.setText(String.valueOf(autoModelConditionBean.getWaitingTimeOff()));
            // These reverse the save offsets: action -1 goes to position 0, relationship 3 to
            // position 2, and rule "6" to position 3. Math.max keeps rule codes below 3 at
            // position 0.
            spinner_action.setSelection(autoModelConditionBean.getAction() + 1);
            spinner_logic.setSelection(autoModelConditionBean.getRulesRelationship() - 1);
            if (!TextUtils.isEmpty(autoModelConditionBean.getRule())) {
                spinner_trigger_condition.setSelection(Math.max(Integer.parseInt(autoModelConditionBean.getRule()) - 3, 0));
            }
            // A null parameter is shown as 0.0.
            edit_a.setText(String.valueOf(autoModelConditionBean.getParameterA() == null ? 0.0 : autoModelConditionBean.getParameterA().doubleValue()));
            edit_b.setText(String.valueOf(autoModelConditionBean.getParameterB() != null ? autoModelConditionBean.getParameterB().doubleValue() : 0.0));
        }
        autoModelConditionAdapter.notifyDataSetChanged();
    }

    @Override
    public void conditionsFail(String message) {
        // Only the message is shown; the list and the form keep their current contents.
        ToastUtil.setToast(message);
    }

    @Override
    public void updateSuccess(String message) {
        // The shared success string is shown and the server's message is ignored.
        progressDialog.dismiss();
        ToastUtil.setToast(getString(R.string.saveSuccess));
    }

    @Override
    public void updateFail(String message) {
        progressDialog.dismiss();
        // On failure the server's message is shown as it is, and the local edits are kept for
        // another try.
        ToastUtil.setToast(message);
    }
}
