/*
 * Runs the home screen: a weather header, plus a list of devices from the chosen groups that
 * refreshes itself with real-time readings. onResume asks the presenter for the weather and for
 * the groups' devices. groupDevicesSuccess stores the devices in mDevices and sends six real-time
 * requests, one for each device type 0, 1, 3, 4, 5 and 6. The replies are gathered in
 * realTimeDataBeanUpdataList and counted by upDataCount. updateRealTime then merges them into
 * mDevices, rebuilds the filtered mAdapterDevices and queues the next round on timeHandler. The
 * group popup rebuilds groupIDBuffer and refetches devices, the status filter rebuilds
 * mAdapterDevices from mDevices, and each row's menu opens screens chosen by device type.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigationItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.RealTimeSporePlantActivity;
import com.norvotia.fbwormmonitor.activity.RealTimeWormPlantActivity;
import com.norvotia.fbwormmonitor.activity.SearchDeviceActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.WormRegionalStatisticsActivity;
import com.norvotia.fbwormmonitor.adapter.DeviceEntityAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.CityWeatherBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.constant.GlobalConst;
import com.norvotia.fbwormmonitor.contract.HomeContract;
import com.norvotia.fbwormmonitor.presenter.HomePresenter;
import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.view.DragFloatActionButton;
import com.norvotia.fbwormmonitor.view.FiltratePop;
import com.norvotia.fbwormmonitor.view.GroupItemPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Paired with HomePresenter through loadPresenter. The presenter reports back through the HomeView
 * methods further down. mPresenter is called from listeners, lifecycle methods and the poll
 * handler.
 */
public class HomeFragment extends BaseFragment<HomePresenter> implements HomeContract.HomeView {
    /**
     * Pause between applying one real-time round and starting the next, in milliseconds: 30 * 1000
     * = 30 000 ms.
     */
    private static final int DELAY_TIME=30*1000;
    private ImageView img_weather;
    private TextView tv_weather;
    private TextView tv_city;
    private TextView tv_temperature;
    private TextView tv_air_quality;
    private TextView tv_humidity;
    private LinearLayout search_layout;
    private ImageView img_home_menu;

    private ImageView img_expand;
    private ImageView img_filtrate;
    private ImageView emptyView;
    private TextView emptyText;
    private DragFloatActionButton img_area_table;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private DeviceEntityAdapter mAdapter;
    private GroupItemPopup groupItemPopup;
    /**
     * Comma-separated ids of the groups confirmed in groupItemPopup, for example "3,7". It is
     * empty when none are picked. Every device fetch and real-time request sends its contents.
     */
    private StringBuffer groupIDBuffer = new StringBuffer();
    private FiltratePop filtratePop;
    /**
     * Current status filter chosen in filtratePop. Tag 4 shows every device; 0, 1 and 2 show only
     * devices with that status; 3 shows status 1 or 2. It starts at 4 and is kept so
     * updateRealTime can reapply it after each round.
     */
    private int filtratePop_tag = 4;
    /**
     * Toggled by img_expand. It starts false, so the first tap expands all rows and the next folds
     * them.
     */
    private boolean isExpand;
    /**
     * Every device from the last successful group fetch. Real-time readings are merged into these
     * same objects, and both filters read from this list.
     */
    private List<Device> mDevices = new ArrayList<>();
    /**
     * The filtered subset handed to the adapter. Listeners clear and refill this list in place,
     * then notify the adapter or pass it again through setData.
     */
    private List<Device> mAdapterDevices = new ArrayList<>();

    private List<DeviceNode> mDeviceNodeNodes = new ArrayList<>();
    private List<TermBean> mTermBeans = new ArrayList<>();

    /**
     * Groups last confirmed in the group popup. groupSuccess uses them to tick the same groups
     * when the popup is opened again.
     */
    List<GroupBean> selectedGroups = new ArrayList<>();
    /**
     * Polling loop: each message with what 0 starts a new round of six real-time requests.
     * updateRealTime re-posts it 30 s after the sixth reply of a round.
     */
    private  Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i("MonitorFragment","-=-=timeHandler");
            // Resetting the counter makes the first reply of this round clear the previous round's
            // buffer.
            upDataCount = 0;
            // The same group string goes with each of the six requests; type 2 is not requested.
            // The order of sending does not fix the order in which replies are counted.
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),0);
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),1);
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),3);
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),4);
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),5);
            mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),6);
            return false;
        }
    });
    /**
     * Replies counted in the current round. A round is complete when this reaches 6.
     */
    private int upDataCount = 0;
    /**
     * Holds readings from the replies of one round until the sixth reply hands them to
     * updateRealTime.
     */
    List<RealTimeDataBean> realTimeDataBeanUpdataList = new ArrayList<>();
    @Override
    protected HomePresenter loadPresenter() {
        return new HomePresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void findViewById(View view) {
        img_weather = view.findViewById(R.id.img_weather);
        tv_weather  = view.findViewById(R.id.tv_weather);
        tv_city     = view.findViewById(R.id.tv_city);
        tv_temperature  = view.findViewById(R.id.tv_temperature);
        tv_air_quality  = view.findViewById(R.id.tv_air_quality);
        tv_humidity     = view.findViewById(R.id.tv_humidity);
        search_layout   = view.findViewById(R.id.search_layout);
        img_home_menu   = view.findViewById(R.id.img_home_menu);
        img_expand  = view.findViewById(R.id.img_expand);
        img_filtrate  = view.findViewById(R.id.img_filtrate);
        img_area_table  = view.findViewById(R.id.img_area_table);
        emptyView  = view.findViewById(R.id.img_empty);
        emptyText  = view.findViewById(R.id.tv_empty);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView  = view.findViewById(R.id.recyclerView);
        // The adapter is attached before any data arrives and is given mAdapterDevices while that
        // list is still empty.
        mAdapter = new DeviceEntityAdapter(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setData(mAdapterDevices);
        // Builds a fresh popup menu for the tapped row on each tap, shaped by the row's device
        // type.
        mAdapter.setMoreONClick(new DeviceEntityAdapter.MoreONClick() {
            @Override
            public void moreClick(View view, int position, Device bean) {
                    // Wrapping mActivity in the MyPopupMenu style themes only the popup, not the
                    // activity.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.MyPopupMenu);
                    PopupMenu popupMenu = new PopupMenu(wrapper,view);
                    // 通过反射强制显示菜单图标
                    try {
                        // Scans PopupMenu's declared fields for mPopup and calls
                        // setForceShowIcon(true) on the object it holds. If the field or method is
                        // missing, or any step throws, the trace is printed and the menu still
                        // opens without forced icons.
                        Field[] fields = popupMenu.getClass().getDeclaredFields();
                        for (Field field:fields){
                            if ("mPopup".equals(field.getName())){
                                field.setAccessible(true);
                                Object object = field.get(popupMenu);
                                Class<?> clazz = Class.forName(object.getClass().getName());
                                Method method = clazz.getMethod("setForceShowIcon", boolean.class);
                                method.invoke(object, true);
                                break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    popupMenu.getMenuInflater().inflate(R.menu.device_groupaction_menu,popupMenu.getMenu());
                    // The plot item's title depends on the type: 0 and 6 get the worm title, 4
                    // gets the spore title, and every other type gets the generic title.
                    if(bean.getDeviceType() == 0 || bean.getDeviceType() == 6){
                        popupMenu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(mActivity.getString(R.string.realtime_plant_worm));
                    }else {
                        if(bean.getDeviceType() == 4){
                            popupMenu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(mActivity.getString(R.string.realtime_plant_spore));
                        }else {
                            popupMenu.getMenu().findItem(R.id.device_action_realtime_plant).setTitle(mActivity.getString(R.string.realtime_plant));
                        }
                    }

                    // Types 1, 3 and 5 lose the plot and control items. Type 2 also loses the info
                    // and history items. Keep these rules in step with the click branches below,
                    // where an item does nothing for a type it has no branch for.
                    if(bean.getDeviceType() == 1 || bean.getDeviceType() == 3 || bean.getDeviceType() == 5){
                        popupMenu.getMenu().findItem(R.id.device_action_realtime_plant).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                    }else if(bean.getDeviceType() == 2){
                        popupMenu.getMenu().findItem(R.id.device_action_info).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.device_action_history).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.device_action_realtime_plant).setVisible(false);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each case routes by type: 0 and 6 share the worm screens, 4 uses the
                            // spore screens, 1 and 3 use the generic device screens, and 5 uses
                            // the irrigation screens.
                            switch (item.getItemId()){
                                case R.id.device_action_realtime_plant://实时绘图
                                    if(bean.getDeviceType() == 0 || bean.getDeviceType() == 6){
                                        RealTimeWormPlantActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName());
                                    }else if(bean.getDeviceType() == 4) {
                                        RealTimeSporePlantActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName());
                                    }
                                    break;
                                case R.id.device_action_history://历史数据
                                    if(bean.getDeviceType() == 0 || bean.getDeviceType() == 6){
                                        WormDeviceHistoryDataActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName(),bean.getGroupName());
                                    }else if(bean.getDeviceType() == 1 || bean.getDeviceType() == 3){
                                        // Types 1 and 3 pass the whole Device as well as its
                                        // address and name, unlike the worm and spore history
                                        // screens, which take the group name.
                                        DeviceItemHistoryDataActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName(), bean);
                                    }else if(bean.getDeviceType() == 4){
                                        SporeDeviceHistoryDataActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName(), bean.getGroupName());
                                    }else if(bean.getDeviceType() == 5){
                                        IrrigationItemHistoryDataActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName());
                                    }
                                    break;
                                case R.id.device_action_info: //设备详情
                                    if(bean.getDeviceType() == 0 || bean.getDeviceType() == 6){
                                        WormDeviceConfigInfoActivity.goActivity(mActivity,bean);
                                    }else if(bean.getDeviceType() == 1 || bean.getDeviceType() == 3) {
                                        DeviceItemConfigInfoActivity.goActivity(mActivity, bean);
                                    }else if(bean.getDeviceType() == 4) {
                                        SporeDeviceConfigInfoActivity.goActivity(mActivity,bean);
                                    }else if(bean.getDeviceType() == 5){
                                        // The irrigation info screen opens by address alone.
                                        IrrigateDeviceConfigInfoActivity.goActivity(mActivity,bean.getDeviceAddr());
                                    }
                                    break;
                                case R.id.device_action_device: //设备控制
                                    if(bean.getDeviceType() == 0 || bean.getDeviceType() == 6){
                                        WormDeviceControlActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName(),bean);
                                    }else if(bean.getDeviceType() == 4){
                                        SporeDeviceControlActivity.goActivity(mActivity,bean.getDeviceAddr(),bean.getDeviceName(),bean);
                                    }
                                    break;

                            }
                            return false;
                        }
                    });
                    popupMenu.show();
            }
        });

        // A pull-to-refresh only refetches devices. The spinner is stopped later, by
        // updateRealTime or by a failure callback.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPresenter.getDevicesForGroup(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString());
            }
        });

        // Both popups are built once and reused. setClickEvent attaches listeners to them, so this
        // method must have run before it.
        filtratePop = new FiltratePop(mActivity,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // The group popup's height is 240 dp, converted to pixels for the screen density.
        groupItemPopup = new GroupItemPopup(mActivity,WindowManager.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(mActivity,240));
        groupItemPopup.setShowSureBtn(true);

    }

    @Override
    public void setViewData(View view) {

    }

    @Override
    public void setClickEvent(View view) {
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SearchDeviceActivity.class));
            }
        });
        img_area_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WormRegionalStatisticsActivity.goActivity(mActivity);
            }
        });
        img_home_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only fetches the group list. The popup opens in groupSuccess once the list
                // arrives.
                mPresenter.deviceGroup();
            }
        });
        img_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state first, so the branch below acts on the new value.
                isExpand = !isExpand;
                if(isExpand){
                    mAdapter.expandAll();
                }else {
                    mAdapter.foldAll();
                }
            }
        });
        img_filtrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtratePop.show(img_filtrate);
            }
        });


        // Rebuilds the shown list from mDevices rather than from the current shown list, so
        // switching filters never narrows an already filtered list. For example, statuses [0, 1,
        // 2, 1] with tag 3 show three devices. A tag outside 0 to 4 leaves the list empty.
        filtratePop.setOnItemOnClickListener(new FiltratePop.OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int tag) {

                mAdapterDevices.clear();
                // Stored so that later real-time rounds keep the same filter.
                filtratePop_tag = tag;
                switch (tag){
                    case 4:
                        mAdapterDevices.addAll(mDevices);
                        break;
                    case 0:
                        for (Device device:mDevices){
                            if(device.getDeviceStatus() == 0){
                                mAdapterDevices.add(device);
                            }
                        }
                        break;
                    case 1:
                        for (Device device:mDevices){
                            if(device.getDeviceStatus() == 1){
                                mAdapterDevices.add(device);
                            }
                        }
                        break;
                    case 2:
                        for (Device device:mDevices){
                            if(device.getDeviceStatus() == 2){
                                mAdapterDevices.add(device);
                            }
                        }
                        break;
                    case 3:
                        for (Device device:mDevices){
                            if(device.getDeviceStatus() == 1 || device.getDeviceStatus() == 2){
                                mAdapterDevices.add(device);
                            }
                        }
                        break;
                }

                // The empty placeholder follows the filtered list. An empty filter result shows it
                // even when mDevices has entries.
                if(mAdapterDevices.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        groupItemPopup.setOnSelectedDataListener(new GroupItemPopup.OnSelectedDataListener() {
            @Override
            public void onSelectedData(List<GroupBean> mGroupBeans) {
                // The chosen groups are copied into selectedGroups so groupSuccess can tick them
                // the next time the popup opens.
                selectedGroups.clear();
                selectedGroups.addAll(mGroupBeans);
                // The id string is rebuilt from scratch. Each id is appended with a comma and the
                // last comma is then dropped, so ids 3 and 7 give "3,7". The size check keeps
                // deleteCharAt away from an empty buffer, where index -1 would throw.
                groupIDBuffer.delete(0,groupIDBuffer.length());
                for (GroupBean bean: mGroupBeans){
                    groupIDBuffer.append(bean.getGroupId()).append(",");
                }
                if(mGroupBeans.size()>0){
                    groupIDBuffer.deleteCharAt(groupIDBuffer.length()-1);
                }

                // Fetching devices for the new groups also restarts polling through
                // groupDevicesSuccess.
                mPresenter.getDevicesForGroup(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The weather uses whatever coordinates GlobalConst holds at the time of each resume.
        mPresenter.refreshCityWeather(GlobalConst.longitude,GlobalConst.latitude);
        // Refetching on every resume starts a fresh polling round through groupDevicesSuccess.
        mPresenter.getDevicesForGroup(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the queued next round while the fragment is paused.
        timeHandler.removeMessages(0);
    }

    @Override
    public void weatherSuccess(CityWeatherBean bean) {

        // A null bean leaves the whole header as it was.
        if(bean != null){
            // Each text falls back to the same placeholder string when its value is null or empty.
            tv_weather.setText(TextUtils.isEmpty(bean.getWeatherCurr())?"暂无数据":bean.getWeatherCurr());
            tv_city.setText(TextUtils.isEmpty(bean.getCitynm())?"暂无数据":bean.getCitynm());
            tv_temperature.setText(TextUtils.isEmpty(bean.getTempCurr())?"暂无数据":bean.getTempCurr());
            tv_air_quality.setText(TextUtils.isEmpty(bean.getAqi())?"暂无数据":bean.getAqi());
            // Every % sign is stripped from the humidity, so "65%" shows as "65".
            tv_humidity.setText(!TextUtils.isEmpty(bean.getHumidity())?bean.getHumidity().replace("%",""):"暂无数据");

            // An empty or non-numeric icon id counts as -1. Ids 0 to 31 and 53 have icons. Any
            // other id leaves the previous image in place.
            String iconId = bean.getWeatherIconid();
            switch (TextUtils.isEmpty(iconId) || !TextUtils.isDigitsOnly(iconId) ? -1 : Integer.parseInt(iconId)){
                case 0:
                    img_weather.setImageResource(R.mipmap.icon_0);
                    break;
                case 1:
                    img_weather.setImageResource(R.mipmap.icon_1);
                    break;
                case 2:
                    img_weather.setImageResource(R.mipmap.icon_2);
                    break;
                case 3:
                    img_weather.setImageResource(R.mipmap.icon_3);
                    break;
                case 4:
                    img_weather.setImageResource(R.mipmap.icon_4);
                    break;
                case 5:
                    img_weather.setImageResource(R.mipmap.icon_5);
                    break;
                case 6:
                    img_weather.setImageResource(R.mipmap.icon_6);
                    break;
                case 7:
                    img_weather.setImageResource(R.mipmap.icon_7);
                    break;
                case 8:
                    img_weather.setImageResource(R.mipmap.icon_8);
                    break;
                case 9:
                    img_weather.setImageResource(R.mipmap.icon_9);
                    break;
                case 10:
                    img_weather.setImageResource(R.mipmap.icon_10);
                    break;
                case 11:
                    img_weather.setImageResource(R.mipmap.icon_11);
                    break;
                case 12:
                    img_weather.setImageResource(R.mipmap.icon_12);
                    break;
                case 53:
                    img_weather.setImageResource(R.mipmap.icon_53);
                    break;
                case 13:
                    img_weather.setImageResource(R.mipmap.icon_13);
                    break;
                case 14:
                    img_weather.setImageResource(R.mipmap.icon_14);
                    break;
                case 15:
                    img_weather.setImageResource(R.mipmap.icon_15);
                    break;
                case 16:
                    img_weather.setImageResource(R.mipmap.icon_16);
                    break;
                case 17:
                    img_weather.setImageResource(R.mipmap.icon_17);
                    break;
                case 18:
                    img_weather.setImageResource(R.mipmap.icon_18);
                    break;
                case 19:
                    img_weather.setImageResource(R.mipmap.icon_19);
                    break;
                case 20:
                    img_weather.setImageResource(R.mipmap.icon_20);
                    break;
            case 21:
                img_weather.setImageResource(R.mipmap.icon_21);
                break;
            case 22:
                img_weather.setImageResource(R.mipmap.icon_22);
                break;
            case 23:
                img_weather.setImageResource(R.mipmap.icon_23);
                break;
            case 24:
                img_weather.setImageResource(R.mipmap.icon_24);
                break;
            case 25:
                img_weather.setImageResource(R.mipmap.icon_25);
                break;
            case 26:
                img_weather.setImageResource(R.mipmap.icon_26);
                break;
            case 27:
                img_weather.setImageResource(R.mipmap.icon_27);
                break;
            case 28:
                img_weather.setImageResource(R.mipmap.icon_28);
                break;
            case 29:
                img_weather.setImageResource(R.mipmap.icon_29);
                break;
            case 30:
                img_weather.setImageResource(R.mipmap.icon_30);
                break;
            case 31:
                img_weather.setImageResource(R.mipmap.icon_31);
                break;

            }
        }
    }

    @Override
    public void weatherFail(String strError) {
        ToastUtil.setToast(strError);
    }

    @Override
    public void groupSuccess(List<GroupBean> mGroupBeans) {
        // Ticks each incoming group whose id equals a previously confirmed one, so the popup
        // reopens with the earlier choice. This loop only sets groups as selected and never clears
        // them. The inner break stops at the first match.
        for(int i=0;i<mGroupBeans.size();i++){
            for (int j=0;j<selectedGroups.size();j++){
                if(mGroupBeans.get(i).getGroupId().equals(selectedGroups.get(j).getGroupId())){
                    mGroupBeans.get(i).setSelected(true);
                    break;
                }
            }

        }
        // The list is handed to the popup only after the marking, then the popup is shown below
        // the menu icon.
        groupItemPopup.setDatas(mGroupBeans);
        groupItemPopup.showDownForView(img_home_menu);
    }

    @Override
    public void groupFail(String strError) {
        ToastUtil.setToast(strError);
    }

    @Override
    public void groupDevicesSuccess(List<Device> mDevices) {
        // Both lists are cleared and refilled rather than replaced, so the fields keep the same
        // list objects.
        this.mDevices.clear();
        this.mDevices.addAll(mDevices);

        mAdapterDevices.clear();
        // No filter is applied here; every device shows until updateRealTime reapplies
        // filtratePop_tag.
        mAdapterDevices.addAll(this.mDevices);
        mAdapter.notifyDataSetChanged();

        // Removing the queued message first keeps a pending timer round from overlapping the round
        // started below.
        timeHandler.removeMessages(0);

        // Reset so that the first of the six replies clears readings left over from an earlier
        // round.
        upDataCount =0;
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),0);
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),1);
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),3);
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),4);
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),5);
        mPresenter.getDeviceRealTimeDataByType(TextUtils.isEmpty(groupIDBuffer.toString())?"": groupIDBuffer.toString(),6);
    }

    @Override
    public void groupDevicesFail(String strError) {
        ToastUtil.setToast(strError);
        // On failure the previous devices are kept. The empty view is judged by mDevices, not by
        // the filtered list, and no new round is started here.
        if(mDevices.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        // Ends the pull-to-refresh spinner if a swipe started it.
        mRefreshLayout.finishRefresh();
    }

    /**
     * Collects the six real-time replies that one round sends (types 0, 1, 3, 4, 5 and 6). The
     * first reply of a round, success or failure, clears the buffer, and the list is applied when
     * the sixth counted reply arrives. A null list still counts toward the six but adds nothing.
     */
    @Override
    public void devicesRealTimeDataSuccess1(List<RealTimeDataBean> realTimeDataBeans) {
        if(upDataCount == 0){
            realTimeDataBeanUpdataList.clear();
        }
        upDataCount++;
        // Only non-null replies within the first six are added. For example, five replies of 2
        // readings and a sixth of 3 apply 13 readings. On this path upDataCount stays at 6 until
        // the timer or groupDevicesSuccess resets it, so any reply past the sixth adds nothing.
        if(realTimeDataBeans != null && upDataCount<7){
            if(upDataCount == 6){
                realTimeDataBeanUpdataList.addAll(realTimeDataBeans);
                updateRealTime(realTimeDataBeanUpdataList);
            }else {
                realTimeDataBeanUpdataList.addAll(realTimeDataBeans);
            }
        }else if(upDataCount == 6){
            // A null sixth reply still ends the round with what the earlier replies gathered.
            updateRealTime(realTimeDataBeanUpdataList);
        }
    }

    /**
     * A failed reply also counts toward the six, and the counter returns to 0 at the sixth. A
     * round that ends on a failure applies what its other replies brought, and polls on.
     */
    @Override
    public void devicesRealTimeDataFail1(String strError) {
        if(upDataCount == 0){
            realTimeDataBeanUpdataList.clear();
        }
        upDataCount++;
        if(upDataCount == 6){
            upDataCount = 0;
            // The buffer is applied as it stands, even if every reply failed and it is empty.
            // Devices then lose their worm and spore readings in updateRealTime.
            updateRealTime(realTimeDataBeanUpdataList);
        }
        // Each failed reply shows its own toast and ends the refresh spinner, even in mid-round.
        ToastUtil.setToast(strError);
        mRefreshLayout.finishRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so no queued poll fires after
        // destruction.
        timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Merges one round's readings into mDevices, reapplies the status filter, refreshes the
     * adapter and queues the next round.
     */
    private void updateRealTime(List<RealTimeDataBean> realTimeDataBeans){
        // The null check skips only the merge and the filter. setData, finishRefresh and the next
        // poll still run.
        if(realTimeDataBeans != null) {

            for (Device device:mDevices){
                // Worm and spore readings are cleared first. A device missing from this round
                // therefore shows neither, while its status, terms and factors keep their old
                // values.
                device.setWreal(null);
                device.setSreal(null);
                for (RealTimeDataBean bean : realTimeDataBeans) {
                    // Only the first reading whose address matches is used; later readings for the
                    // same address are ignored.
                    if (device.getDeviceAddr().equals(bean.getDeviceAddr())) {
                        device.setDeviceStatus(bean.getStatus());
                        device.setWreal(bean.getWormRealData());
                        device.setSreal(bean.getSporeAnalyzerRealData());

                        // Terms and factors are cleared and refilled in place. A null list in the
                        // reading leaves them empty rather than stale.
                        device.getTermBeans().clear();
                        if(bean.getTerms() != null){
                            device.getTermBeans().addAll(bean.getTerms());
                        }
                        device.getFactors().clear();
                        if(bean.getFactors() != null){
                            device.getFactors().addAll(bean.getFactors());
                        }

                        break;
                    }
                }
            }


            mAdapterDevices.clear();
            // This is the same filter as the filtratePop listener, and the two must stay in step.
            // Here it runs on freshly updated statuses, so a device can enter or leave the view
            // between rounds.
            switch (filtratePop_tag){
                case 4:
                    mAdapterDevices.addAll(mDevices);
                    break;
                case 0:
                    for (Device device:mDevices){
                        if(device.getDeviceStatus() == 0){
                            mAdapterDevices.add(device);
                        }
                    }
                    break;
                case 1:
                    for (Device device:mDevices){
                        if(device.getDeviceStatus() == 1){
                            mAdapterDevices.add(device);
                        }
                    }
                    break;
                case 2:
                    for (Device device:mDevices){
                        if(device.getDeviceStatus() == 2){
                            mAdapterDevices.add(device);
                        }
                    }
                    break;
                case 3:
                    for (Device device:mDevices){
                        if(device.getDeviceStatus() == 1 || device.getDeviceStatus() == 2){
                            mAdapterDevices.add(device);
                        }
                    }
                    break;
            }

            // The empty placeholder again follows the filtered result, not mDevices.
            if(mAdapterDevices.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
        // The list rebuilt in place is passed to the adapter again so the rows redraw.
        mAdapter.setData(mAdapterDevices);
        // Stops any spinner started by a pull-to-refresh.
        mRefreshLayout.finishRefresh();


        // Each call queues one message for 30 s later, which keeps the poll loop going. Removing
        // message 0 in onPause, onDestroy or groupDevicesSuccess is what cancels it.
        timeHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
    }
}
