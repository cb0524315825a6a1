/*
 * Shows a searchable list of devices and a per-device action menu. Each resume asks the presenter
 * for the device list. Each successful load then requests real-time data for six device types.
 * Replies, whether success or failure, are counted into one batch, and the collected readings are
 * written onto the shared device objects when the batch is complete. Two lists are kept:
 * `mDevices` holds every loaded device, and `mAdapterDevices` holds the filtered subset the
 * adapter shows, rebuilt from `mDevices` whenever the query or the data changes.
 */
package com.norvotia.fbwormmonitor.activity;

import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.DeviceEntityAdapter;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.contract.SearchContract;
import com.norvotia.fbwormmonitor.presenter.SearchDevicePresenter;
import com.norvotia.fbwormmonitor.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SearchDeviceActivity extends BaseActivity<SearchDevicePresenter> implements SearchContract.SearchView {

    private ImageView imgBack;
    private RelativeLayout layout;
    private TextView tvSearch;
    private SearchView searchView;
    private RecyclerView mRecyclerView;
    private DeviceEntityAdapter mAdapter;
    /**
     * Full device list from the last successful load; real-time readings are written onto these
     * same objects.
     */
    private List<Device> mDevices = new ArrayList<>();
    private List<TermBean> mTermBeans = new ArrayList<>();
    /**
     * List given to the adapter in `initView`. Every filter clears and refills it in place, then
     * calls `notifyDataSetChanged`, instead of passing a new list.
     */
    private List<Device> mAdapterDevices = new ArrayList<>();
    private ImageView emptyView;
    private TextView emptyText;
    /**
     * Number of real-time replies, successes and failures together, since `devicesSuccess` set it
     * to zero. It decides when the batch list is cleared and when it is merged.
     */
    private int upDataCount = 0;
    /**
     * Readings collected from the replies of the current batch until they are merged by
     * `updateRealTime`.
     */
    List<RealTimeDataBean> realTimeDataBeanUpdataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_device;
    }

    @Override
    protected SearchDevicePresenter loadPresenter() {
        return new SearchDevicePresenter();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // All filters here match a device when its name or its address contains the trimmed query.
        // The match is case-sensitive.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting empty text leaves the shown list as it is, but the empty-state views
                // below are still refreshed. Returning false lets the SearchView carry on with its
                // default submit handling.
                if (!TextUtils.isEmpty(s)) {
                    mAdapterDevices.clear();
                    for (Device device : mDevices) {
                        if (device.getDeviceName().contains(s.trim()) ||
                                device.getDeviceAddr().contains(s.trim())) {
                            mAdapterDevices.add(device);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                if (mAdapterDevices.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the text restores the full list. Typing non-empty text does not
                // filter until the query is submitted or `tvSearch` is tapped.
                if (TextUtils.isEmpty(s)) {
                    mAdapterDevices.clear();
                    mAdapterDevices.addAll(mDevices);
                    mAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(mAdapterDevices.size() == 0 ? View.VISIBLE : View.GONE);
                    emptyText.setVisibility(mAdapterDevices.size() == 0 ? View.VISIBLE : View.GONE);
                }
                return false;
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same filter as a submit, run on the SearchView's current text, so tapping this
                // works without pressing the keyboard's search key.
                if (searchView.getQuery() != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                    mAdapterDevices.clear();
                    for (Device device : mDevices) {
                        if (device.getDeviceName().contains(searchView.getQuery().toString().trim()) ||
                                device.getDeviceAddr().contains(searchView.getQuery().toString().trim())) {
                            mAdapterDevices.add(device);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                if (mAdapterDevices.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void initView() {
        imgBack = findViewById(R.id.img_back);
        layout = findViewById(R.id.layout);
        tvSearch = view.findViewById(R.id.tv_search);
        searchView = view.findViewById(R.id.search_device_action);
        // The SearchView's inner text field is a `SearchAutoComplete`; its text is set to black
        // here.
        TextView textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.BLACK);
        emptyView = findViewById(R.id.img_empty);
        emptyText = findViewById(R.id.tv_empty);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new DeviceEntityAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setData(mAdapterDevices);
        mAdapter.setMoreONClick(new DeviceEntityAdapter.MoreONClick() {
            @Override
            public void moreClick(View view, int position, final Device bean) {
                final ContextThemeWrapper wrapper = new ContextThemeWrapper(SearchDeviceActivity.this, R.style.MyPopupMenu);

                PopupMenu menu = new PopupMenu(wrapper, view);

                // Force the popup menu to show item icons via reflection
                try {
                    Field[] fields = menu.getClass().getDeclaredFields();

                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(menu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                menu.getMenuInflater().inflate(R.menu.device_groupaction_menu, menu.getMenu());
                // Types 0 and 6 get the worm title and type 4 the spore title. Every other type
                // gets the generic title.
                if (bean.getDeviceType() == 0 || bean.getDeviceType() == 6) {
                    menu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(getString(R.string.realtime_plant_worm));
                } else if (bean.getDeviceType() == 4) {
                    menu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(getString(R.string.realtime_plant_spore));
                } else {
                    menu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(getString(R.string.realtime_plant));
                }
                // Types 1, 3 and 5 lose the real-time and control items. Type 2 loses info,
                // control, history and real-time, leaving only items these checks never hide.
                // Types 0, 4 and 6 keep every item.
                if (bean.getDeviceType() == 1 || bean.getDeviceType() == 3 || bean.getDeviceType() == 5) {
                    menu.getMenu().findItem(R.id.device_action_realtime_plant).setVisible(false);
                    menu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                } else if (bean.getDeviceType() == 2) {
                    menu.getMenu().findItem(R.id.device_action_info).setVisible(false);
                    menu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                    menu.getMenu().findItem(R.id.device_action_history).setVisible(false);
                    menu.getMenu().findItem(R.id.device_action_realtime_plant).setVisible(false);
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The branches mirror the visibility rules above. For example, type 5
                        // opens irrigation info with only the address, while type 1 or 3 passes
                        // the whole Device. A type with no branch for an item does nothing when it
                        // is chosen.
                        switch (item.getItemId()) {
                            case R.id.device_action_info://设备详情
                                if (bean.getDeviceType() == 0 || bean.getDeviceType() == 6) {
                                    WormDeviceConfigInfoActivity.goActivity(SearchDeviceActivity.this, bean);
                                } else if (bean.getDeviceType() == 1 || bean.getDeviceType() == 3) {
                                    DeviceItemConfigInfoActivity.goActivity(SearchDeviceActivity.this, bean);
                                } else if (bean.getDeviceType() == 4) {
                                    SporeDeviceConfigInfoActivity.goActivity(SearchDeviceActivity.this, bean);
                                } else if (bean.getDeviceType() == 5) {
                                    IrrigateDeviceConfigInfoActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr());
                                }
                                break;
                            case R.id.device_action_device://设备控制
                                if (bean.getDeviceType() == 0 || bean.getDeviceType() == 6) {
                                    WormDeviceControlActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName(),bean);
                                } else if (bean.getDeviceType() == 4) {
                                    SporeDeviceControlActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName(),bean);
                                }
                                break;
                            case R.id.device_action_history://历史数据
                                if (bean.getDeviceType() == 0  || bean.getDeviceType() == 6) {
                                    WormDeviceHistoryDataActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName(), bean.getGroupName());
                                } else if (bean.getDeviceType() == 1 || bean.getDeviceType() == 3) {
                                    DeviceItemHistoryDataActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName(), bean);
                                } else if (bean.getDeviceType() == 4) {
                                    SporeDeviceHistoryDataActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName(), bean.getGroupName());
                                } else if (bean.getDeviceType() == 5) {
                                    IrrigationItemHistoryDataActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName());
                                }
                                break;
                            case R.id.device_action_realtime_plant://实时植物
                                if (bean.getDeviceType() == 0 || bean.getDeviceType() == 6) {
                                    RealTimeWormPlantActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName());
                                } else if (bean.getDeviceType() == 4) {
                                    RealTimeSporePlantActivity.goActivity(SearchDeviceActivity.this, bean.getDeviceAddr(), bean.getDeviceName());
                                }
                                break;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the device list. Its success handler then starts a new real-time
        // batch, so the readings refresh whenever the screen returns.
        mPresenter.getDevices();
        // Moves focus onto the container, away from the search field.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
    }

    @Override
    public void devicesRealTimeDataSuccess1(List<RealTimeDataBean> realTimeDataBeanList) {
        // The batch list is emptied only by the first reply after a reset, so leftovers from an
        // earlier batch are dropped.
        if (upDataCount == 0) {
            realTimeDataBeanUpdataList.clear();
        }
        upDataCount = upDataCount + 1;
        // The count rises on every reply. Only the sixth merges the batch into the device list.
        // A null reply still counts but adds nothing.
        if (realTimeDataBeanList != null && upDataCount < 7) {
            if (upDataCount == 6) {
                realTimeDataBeanUpdataList.addAll(realTimeDataBeanList);
                updateRealTime(realTimeDataBeanUpdataList);
            } else {
                realTimeDataBeanUpdataList.addAll(realTimeDataBeanList);
            }
        } else if (upDataCount == 6) {
            updateRealTime(realTimeDataBeanUpdataList);
        }
    }

    @Override
    public void devicesRealTimeDataFail1(String error) {
        // A failed reply also counts toward the six. A failure that starts the batch empties the
        // list as a success would; one that ends it applies the batch and returns the count to
        // zero.
        if (upDataCount == 0) {
            realTimeDataBeanUpdataList.clear();
        }
        upDataCount = upDataCount + 1;
        // Unlike the success path, a failing sixth reply resets the count to zero before merging.
        if (upDataCount == 6) {
            upDataCount = 0;
            updateRealTime(realTimeDataBeanUpdataList);
        }
        // Every failed reply shows its own toast. The empty-state views are refreshed even when no
        // merge took place.
        ToastUtil.setToast(error);
        if (mAdapterDevices.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }


    @Override
    public void devicesSuccess(List<Device> data) {
        // Null data leaves both lists and the count unchanged, and no real-time requests are made.
        if (data != null) {
            mDevices.clear();
            mDevices.addAll(data);
            mAdapterDevices.clear();
            // The current query is reapplied so a reload keeps the user's filter. With an empty
            // query every device is shown.
            String query = searchView.getQuery() == null ? "" : searchView.getQuery().toString().trim();
            for (Device device : mDevices) {
                if (query.isEmpty() || device.getDeviceName().contains(query) || device.getDeviceAddr().contains(query)) {
                    mAdapterDevices.add(device);
                }
            }
            mAdapter.notifyDataSetChanged();
            // Reset before the requests go out, so the first reply of this batch clears the old
            // list.
            upDataCount = 0;
            // Six requests for types 0, 1, 3, 4, 5 and 6; type 2 is not requested. The six matches
            // the count both reply handlers wait for, so adding or removing a request means
            // changing that 6 in both.
            mPresenter.getDeviceRealTimeDataByType(0);
            mPresenter.getDeviceRealTimeDataByType(1);
            mPresenter.getDeviceRealTimeDataByType(3);
            mPresenter.getDeviceRealTimeDataByType(4);
            mPresenter.getDeviceRealTimeDataByType(5);
            mPresenter.getDeviceRealTimeDataByType(6);
        }
    }




    @Override
    public void devicesFail(String error) {
        ToastUtil.setToast(error);
    }

    /**
     * 更新实时数据
     *
     * @param data List<RealTimeDataBean></>
     */
    private void updateRealTime(List<RealTimeDataBean> data) {
        if (data != null) {
            for (Device device : mDevices) {
                // Both readings are cleared first, so a device missing from the batch shows no
                // worm or spore reading. Its status, terms and factors keep their old values.
                device.setWreal(null);
                device.setSreal(null);
                for (RealTimeDataBean realTimeDataBean : data) {
                    // The first reading with an equal address wins; the break skips any later
                    // duplicates for this device.
                    if (device.getDeviceAddr().equals(realTimeDataBean.getDeviceAddr())) {
                        device.setDeviceStatus(realTimeDataBean.getStatus());
                        device.setWreal(realTimeDataBean.getWormRealData());
                        device.setSreal(realTimeDataBean.getSporeAnalyzerRealData());
                        // Terms and factors are replaced, not appended. A null list in the reading
                        // leaves them empty.
                        device.getTermBeans().clear();
                        if (realTimeDataBean.getTerms() != null) {
                            device.getTermBeans().addAll(realTimeDataBean.getTerms());
                        }
                        device.getFactors().clear();
                        if (realTimeDataBean.getFactors() != null) {
                            device.getFactors().addAll(realTimeDataBean.getFactors());
                        }
                        break;
                    }
                }
            }
            // Starts from the full list and narrows it only when there is a query. For example,
            // query "A1" over devices "A12" and "B3" keeps only "A12".
            mAdapterDevices.clear();
            mAdapterDevices.addAll(mDevices);
            // The emptiness test uses the untrimmed query. A query of only spaces trims to "",
            // which every name contains, so all devices stay shown.
            if (searchView.getQuery() != null && !TextUtils.isEmpty(searchView.getQuery())) {
                mAdapterDevices.clear();
                for (Device device : mDevices) {
                    if (device.getDeviceName().contains(searchView.getQuery().toString().trim()) ||
                            device.getDeviceAddr().contains(searchView.getQuery().toString().trim())) {
                        mAdapterDevices.add(device);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // The empty-state image and text are shown exactly when the filtered list has no
            // devices.
            if (mAdapterDevices.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }
}
