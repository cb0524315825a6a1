/*
 * Shows the devices of the chosen groups as markers on a map and keeps their status and position
 * current by polling. Confirming groups in the group popup fills two comma-joined buffers of IDs
 * and names. The ID string drives the presenter's device fetch; its success triggers the real-time
 * fetch, whose success redraws the markers and schedules the next real-time fetch through
 * timeHandler. Searching by name or address, or picking from the list popup, centres the map on a
 * device and pulses its marker. Tapping a marker opens an info window that lists every device in
 * mDevices at exactly that coordinate; mDevices is the list that all these paths read.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.MapDeviceInfoPopAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.constant.GlobalConst;
import com.norvotia.fbwormmonitor.contract.MapContract;
import com.norvotia.fbwormmonitor.presenter.MapPresenter;
import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.view.DeviceItemPopup;
import com.norvotia.fbwormmonitor.view.MapGroupItemPopup;
import com.norvotia.fbwormmonitor.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter results through the MapContract.MapView callbacks below, and sends its
 * requests through mPresenter, which loadPresenter creates.
 */
public class MapFragment extends BaseFragment <MapPresenter>implements MapContract.MapView{
    private MapGroupItemPopup groupItemPopup;
    /**
     * Comma-joined IDs of the groups confirmed in groupItemPopup, e.g. "3,7". When it is empty
     * there is no group filter, and "" is passed to the device and real-time requests.
     */
    private StringBuffer groupIDBuffer = new StringBuffer();
    /**
     * Comma-joined names of the same groups, shown in tv_area_name. When it is empty, the label
     * falls back to the "all" string resource.
     */
    private StringBuffer groupNameBuffer = new StringBuffer();
    private TextView tv_area_name,tv_device_size;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * Devices for the current group filter. The list is replaced on each group-device response and
     * updated in place by each real-time response; the search, the list popup and the marker click
     * all read it.
     */
    private List<Device> mDevices = new ArrayList<>();
    private List<TermBean> mTermBeans = new ArrayList<>();
    private LinearLayout layout_list_btn;
    private EditText et_search;
    private TitlePopup titlePopup;
    private DeviceItemPopup deviceItemPopup;
    /**
     * The next afterTextChanged call consumes the flag, setting it back to false. The setText call
     * in the search item handler triggers that call.
     */
    private boolean titlePopupAction;//选中搜索结果后设置搜索框文字时，不再弹出popup

    private InfoWindow mInfoWindow;
    private BitmapDescriptor alarmbitmap_worm;//(虫情)报警图标
    private BitmapDescriptor alarmbitmap_weather;//(气象)报警图标
    private BitmapDescriptor alarmbitmap_soil;//(土壤墒情)报警图标
    private BitmapDescriptor alarmbitmap_spore;//(孢子仪)报警图标
    private BitmapDescriptor alarmbitmap_irrigation;//(灌溉)报警图标

    private BitmapDescriptor bitmap_worm;//虫情图标
    private BitmapDescriptor bitmap_weather;//气象图标
    private BitmapDescriptor offbitmap_worm;//(虫情)离线图标
    private BitmapDescriptor offbitmap_weather;//(气象)离线图标
    private BitmapDescriptor bitmap_soil;//土壤墒情图标
    private BitmapDescriptor offbitmap_soil;//(土壤墒情)离线图标
    private BitmapDescriptor bitmap_spore;//孢子仪图标
    private BitmapDescriptor offbitmap_spore;//(孢子仪)离线图标
    private BitmapDescriptor bitmap_irrigation;//灌溉图标
    private BitmapDescriptor offbitmap_irrigation;//(灌溉)离线图标
    private BitmapDescriptor bitmap_camera;//视频监控图标

    RecyclerView recyclerView;
    private RecyclerView.SmoothScroller smoothScroller; //平滑
    /**
     * Map centre recorded when a pan or zoom finishes, or null until the first one. While it is
     * null, a refresh centres on the first device; once set, each refresh recentres on it, so
     * polling keeps the user's view.
     */
    private LatLng centerLatLng;
    /**
     * Bundle key under which each marker's Device is stored in its extra info. The search and list
     * handlers read it back to match a marker by device address.
     */
    private final String OPTION_DEVICE_TAG="DEVICE";

    /**
     * While false, each real-time refresh resets the list popup's data and device count; while
     * true, only its real-time values are pushed.
     */
    private boolean isArea;
    /**
     * Coordinate of the last tapped marker or selected device. The marker click and both selection
     * handlers overwrite it before they use it.
     */
    private LatLng llc = null;
    /**
     * Address of the device picked from the search or the list, or "-1" for none. The next marker
     * tap scrolls its info window to that device and then resets this to "-1".
     */
    private String currentDeviceAddress="-1";
    /**
     * One animation instance shared by both selection handlers and configured once in
     * findViewById; it runs on whichever marker was last given it.
     */
    ScaleAnimation mTransforma;
    /**
     * Markers on the map, added in mDevices order. The list is cleared and refilled together with
     * the map overlays on each real-time refresh.
     */
    private List<Marker> markerList=new ArrayList<>();
    /**
     * Scratch list of the markers that match the selected device. Each selection refills it, and
     * only its last entry is animated.
     */
    private List<Marker> transMarkerList=new ArrayList<>();
    /**
     * Devices at the tapped marker's exact coordinate. The info window's adapter is built on this
     * list, so it is cleared and refilled on every tap.
     */
    private List<Device> popDeviceList=new ArrayList<>();


    @Override
    protected MapPresenter loadPresenter() {
        return new MapPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map,container,false);
    }

    @Override
    public void findViewById(View view) {
        tv_area_name=view.findViewById(R.id.tv_area_name);
        // The popup is 240 dp high, converted to pixels, and its width wraps its content.
        groupItemPopup =new MapGroupItemPopup(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(mActivity,240));
        groupItemPopup.setShowSureBtn(true);

        // SNAP_TO_START scrolls the target row to the top of the list instead of just into view.
        // This one scroller instance is reused on every marker tap.
        smoothScroller =new LinearSmoothScroller(mActivity){
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 显示指南针图标
        mBaiduMap.getUiSettings().setCompassEnabled(true);

        // 各个设备类型的图标
        bitmap_weather = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_weather);
        offbitmap_weather = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_offline_weather);
        alarmbitmap_weather = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_alarm_weather);
        bitmap_worm = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_worm);
        offbitmap_worm = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_offline_worm);
        alarmbitmap_worm = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_alarm_worm);
        bitmap_soil = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_soil);
        offbitmap_soil = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_offline_soil);
        alarmbitmap_soil = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_alarm_soil);
        bitmap_spore = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_spore);
        offbitmap_spore = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_offline_spore);
        alarmbitmap_spore = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_alarm_spore);
        bitmap_irrigation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_irrigation);
        offbitmap_irrigation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_offline_irrigation);
        alarmbitmap_irrigation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_alarm_irrigation);
        bitmap_camera = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point_online_camera);

        // 对Marker的单击事件进行监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Devices are matched to the marker by exact double equality of latitude and
                // longitude. So several devices at one point, such as all those placed at the
                // GlobalConst default when no fix was reported, appear together in one window.
                popDeviceList.clear();
                llc = marker.getPosition();

                for(Device device:mDevices){
                    if(llc.latitude==device.getLat()&&llc.longitude==device.getLng()){
                        popDeviceList.add(device);
                    }
                }

                // Index of the device picked by search or list within popDeviceList. It stays 0
                // when currentDeviceAddress is "-1" or not found, and if an address repeats, the
                // last match wins.
                int position=0;
                for(int i=0;i<popDeviceList.size();i++){
                    if(currentDeviceAddress.equals(popDeviceList.get(i).getDeviceAddr())){
                        position=i;
                    }
                }

                // 底部的infowindow
                View inflate = LayoutInflater.from(mActivity).inflate(R.layout.layout_map_dialog_hint, null);
                // 传入适配器
                recyclerView = inflate.findViewById(R.id.pop_recycle_device);// recyclerview
                // A fresh view, layout manager and adapter are built on every tap, and the info
                // window takes the inflated view.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);  //布局管理器
                recyclerView.setLayoutManager(layoutManager);// 设置mRecyclerView的布局方式
                MapDeviceInfoPopAdapter adapter = new MapDeviceInfoPopAdapter(mActivity,popDeviceList);
                recyclerView.setAdapter(adapter);// 设置Adapter
                ((ImageView)inflate.findViewById(R.id.img_closed)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBaiduMap.hideInfoWindow();
                    }
                });
                // 让弹框滑动到要求的位置
                smoothScroller.setTargetPosition(position);// 滑动到弹框中的目标位置
                // The target position must be set before startSmoothScroll, which reads it. The
                // scroll starts before the window is shown.
                layoutManager.startSmoothScroll(smoothScroller);// 实现了指定位置的滑动效
                // 设置infowindow显示的位置
                mInfoWindow = new InfoWindow(inflate, llc, SystemUtil.dip2px(mActivity, -30));
                // The window is anchored at llc with a y offset of -30 dp, converted to pixels on
                // the line above.
                mBaiduMap.showInfoWindow(mInfoWindow);// 在地图上显示infowindow
                // Reset so that a later tap on a marker not picked by search or list starts the
                // list at row 0.
                currentDeviceAddress="-1";
                return true;
            }
        });
        // 设置地图状态变化监听
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the finished state is recorded. devicesRealTimeDataSuccess recentres on it,
                // so a pan made by the user survives each poll.
                centerLatLng=mapStatus.target;
            }
        });

        // 设计Marker形变效果
        mTransforma = new ScaleAnimation(1.5f);// 参数是由起始缩放到结束状态的比例
        mTransforma.setDuration(500);// 缩放的动画执行时间
        mTransforma.setRepeatMode(Animation.RepeatMode.REVERSE);// 反向执行
        mTransforma.setRepeatCount(5);// 重复执行5次

        et_search=view.findViewById(R.id.et_search);
        layout_list_btn=view.findViewById(R.id.layout_list_btn);
        tv_device_size=view.findViewById(R.id.tv_device_size);

        // 在搜索框输入数据的状态
        titlePopup=new TitlePopup(mActivity,ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(mActivity, 300));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(String title, Device device, int index, double lat, double lng) {
                // Remembered so that the next marker tap scrolls its info window to this device.
                currentDeviceAddress=device.getDeviceAddr();
                mBaiduMap.hideInfoWindow();
                titlePopup.dismiss();
                // The flag must be set before setText. The afterTextChanged call that setText
                // triggers then just closes the popup instead of running a new search on the
                // chosen title.
                titlePopupAction=true;
                et_search.setText(title.trim());

                // 地图定位到指定位置上
                llc = new LatLng(lat, lng);
                MapStatus.Builder builder = new MapStatus.Builder(); // 获取缩放地图的构造者
                builder.target(llc)// 将指定点设置为地图的中心点
                        .zoom(12); // 将地图缩放等级设为12级
                // 完成对地图的设定
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // Only markers at the exact coordinate whose stored Device has the chosen address
                // are collected. setToTop lifts each one above any overlapping markers at the same
                // spot.
                transMarkerList.clear();
                for(Marker marker:markerList){
                    Device dev_ice=(Device) marker.getExtraInfo().getSerializable(OPTION_DEVICE_TAG);
                    if(marker.getPosition().latitude==llc.latitude&&marker.getPosition().longitude==llc.longitude&&dev_ice.getDeviceAddr().equals(currentDeviceAddress)){
                        transMarkerList.add(marker);
                        marker.setToTop();
                    }
                }
                // Only the last matching marker pulses. With no match, for example before any
                // refresh has built markers, nothing animates.
                if(transMarkerList.size()>0) {
                    // 动画控制
                    transMarkerList.get(transMarkerList.size() - 1).setAnimation(mTransforma);
                    transMarkerList.get(transMarkerList.size() - 1).startAnimation();
                }
            }
        });

        // 列表按钮的设备弹窗
        deviceItemPopup=new DeviceItemPopup(mActivity,ViewGroup.LayoutParams.WRAP_CONTENT,SystemUtil.dip2px(mActivity, 300));
        // Same steps as the search handler, without the popup and text handling. The coordinates
        // come straight from the Device.
        deviceItemPopup.setItemOnClickListener(new DeviceItemPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(Device device, int position) {
                currentDeviceAddress=device.getDeviceAddr();
                mBaiduMap.hideInfoWindow();
                // 地图定位到指定位置上
                llc = new LatLng(device.getLat(), device.getLng());
                MapStatus.Builder builder = new MapStatus.Builder(); // 获取缩放地图的构造者
                builder.target(llc) // 将指定点设置为地图的中心点
                        .zoom(12); // 将地图缩放等级设为12级
                // 完成对地图的设定
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                transMarkerList.clear();
                for(Marker marker:markerList){
                    Device dev_ice=(Device) marker.getExtraInfo().getSerializable(OPTION_DEVICE_TAG);
                    if(marker.getPosition().latitude==llc.latitude&&marker.getPosition().longitude==llc.longitude&&dev_ice.getDeviceAddr().equals(currentDeviceAddress)){
                        transMarkerList.add(marker);
                        marker.setToTop();
                    }
                }
                if(transMarkerList.size()>0) {
                    // 动画控制
                    transMarkerList.get(transMarkerList.size() - 1).setAnimation(mTransforma);
                    transMarkerList.get(transMarkerList.size() - 1).startAnimation();
                }
            }
        });

        // 在搜索框的数据实时变化
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("TAG","beforeTextChanged: 输入结束执行该方法");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("TAG","onTextChanged: 输入结束执行该方法");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("TAG","afterTextChanged: 输入结束执行该方法");
                // Three cases. Text set by a search pick only closes the popup. Non-blank text
                // rebuilds the results from mDevices by substring match on name or address, e.g.
                // "12" matches address "A1203". Blank text closes the popup.
                if(titlePopupAction){
                    titlePopupAction=false;
                    if(titlePopup.isShowing()){
                        titlePopup.dismiss();
                    }
                }else if(!TextUtils.isEmpty(s.toString().trim())){
                    titlePopup.cleanAction();// list数据清空
                    for(Device device:mDevices){
                        // The query is trimmed at both ends and matched case-sensitively by
                        // contains. A device that matches on both name and address is still added
                        // once.
                        if(device.getDeviceName().contains(s.toString().trim())||device.getDeviceAddr().contains(s.toString().trim())){
                            titlePopup.addActionASMap(device.getDeviceName(),device,device.getLat(),device.getLng());
                        }
                    }
                    // 显示popup弹窗
                    titlePopup.showDownForView(view.findViewById(R.id.search_layout));
                }else{
                    if(titlePopup.isShowing()){
                        titlePopup.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void setViewData(View view) {

    }

    @Override
    public void setClickEvent(View view) {
        // Tapping the area label requests the groups; groupSuccess then marks the chosen ones and
        // shows the popup.
        tv_area_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deviceGroup();
            }
        });

        layout_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device list popup is anchored below the tapped button.
                deviceItemPopup.showDownForView(view);
            }
        });

        groupItemPopup.setOnSelectedDataListener(new MapGroupItemPopup.OnSelectedDataListener(){
            @Override
            public void onSelectedData(List<GroupBean> selectedData) {
                // Stored so that groupSuccess can pre-check these groups the next time the popup
                // opens.
                selectedGroups.clear();
                selectedGroups.addAll(selectedData);
                groupIDBuffer.delete(0,groupIDBuffer.length());
                groupNameBuffer.delete(0,groupNameBuffer.length());
                for(GroupBean bean : selectedData){
                    groupIDBuffer.append(bean.getGroupId()).append(",");
                    groupNameBuffer.append(bean.getGroupName()).append(",");
                }
                // Drops the trailing comma: IDs 3 and 7 give "3,7," and then "3,7". It is skipped
                // for an empty selection, where there is no comma to drop.
                if(selectedData.size()>0){
                    groupIDBuffer.deleteCharAt(groupIDBuffer.length() - 1);
                    groupNameBuffer.deleteCharAt(groupNameBuffer.length() - 1);
                }

                tv_area_name.setText(TextUtils.isEmpty(groupNameBuffer.toString())? mActivity.getString(R.string.all):groupNameBuffer.toString());
                // Refetches devices for the new filter, which starts the device, real-time and
                // marker chain again.
                mPresenter.getDevicesForGroup(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume refetches the devices and so restarts the poll chain that onPause stops.
        // mMapView is driven along with the fragment lifecycle.
        mPresenter.getDevicesForGroup(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // Removes the pending poll so that no timed refresh fires while the fragment is paused.
        timeHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // 在fragment执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView=null;


        // Releases the marker icons created in findViewById, after the map that drew them has been
        // destroyed.
        bitmap_weather.recycle();
        offbitmap_weather.recycle();
        alarmbitmap_weather.recycle();
        bitmap_worm.recycle();
        offbitmap_worm.recycle();
        alarmbitmap_worm.recycle();
        bitmap_soil.recycle();
        offbitmap_soil.recycle();
        alarmbitmap_soil.recycle();
        bitmap_spore.recycle();
        offbitmap_spore.recycle();
        alarmbitmap_spore.recycle();
        bitmap_irrigation.recycle();
        offbitmap_irrigation.recycle();
        alarmbitmap_irrigation.recycle();
        bitmap_camera.recycle();
        // Clears any queued poll so that the handler, whose callback refers to this fragment,
        // holds no pending message after destroy.
        timeHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void groupSuccess(List<GroupBean> data) {
        // Marks each returned group whose ID matches a previously confirmed group, using a nested
        // scan, before handing the list to the popup. The inner break stops at the first match.
        for(int i=0;i<data.size();i++){
            for(int j=0;j<selectedGroups.size();j++){
                if(data.get(i).getGroupId().equals(selectedGroups.get(j).getGroupId())){
                    data.get(i).setSelected(true);
                    break;
                }
            }
        }

        groupItemPopup.setDatas(data);
        groupItemPopup.showDownForView(tv_area_name);
    }

    @Override
    public void groupFail(String errorMessage) {
        ToastUtil.setToast(errorMessage);
    }

    @Override
    public void groupDevicesSuccess(List<Device> data) {
        mDevices.clear();
        mDevices.addAll(data);
        deviceItemPopup.setDatas(mDevices);
        tv_device_size.setText(String.valueOf(mDevices.size()));
        // Cancels any pending timed poll so that the immediate request below drives the next
        // refresh. Its success redraws the markers and schedules the timer again.
        timeHandler.removeMessages(0);
        mPresenter.getDeviceRealTimeData(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());
    }

    @Override
    public void groupDevicesFail(String errorMessage) {
        ToastUtil.setToast(errorMessage);
    }

    @Override
    public void devicesRealTimeDataSuccess(List<RealTimeDataBean> data) {
        // With null data the markers are left as they are, but the timer below is still scheduled,
        // so polling continues.
        if(data!=null) {
            // Each device takes at most one bean, the first with its address. A device with no
            // bean keeps its status, coordinates, terms and factors, but its worm and spore data,
            // cleared just below, stay null.
            for (Device device : mDevices) {
                device.setWreal(null);
                device.setSreal(null);
                for (RealTimeDataBean bean : data) {
                    if (device.getDeviceAddr().equals(bean.getDeviceAddr())) {
                        device.setDeviceStatus(bean.getStatus());
                        // Types 0 and 6 take their position from the worm data, and other types
                        // from the bean itself. Missing worm data, or a 0.0/0.0 pair, counts as no
                        // fix and is replaced by the GlobalConst default coordinate.
                        if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {
                            if(bean.getWormRealData()==null||(bean.getWormRealData().getLat()==0.0&&bean.getWormRealData().getLng()==0.0)){
                                device.setLat(GlobalConst.latitude);
                                device.setLng(GlobalConst.longitude);
                            }else {
                                device.setLat(bean.getWormRealData().getLat());
                                device.setLng(bean.getWormRealData().getLng());
                            }
                        }else {
                            if(bean.getLat()==0.0&&bean.getLng()==0.0){
                                device.setLat(GlobalConst.latitude);
                                device.setLng(GlobalConst.longitude);
                            }else {
                                device.setLat(bean.getLat());
                                device.setLng(bean.getLng());
                            }
                        }

                        device.setWreal(bean.getWormRealData());
                        device.setSreal(bean.getSporeAnalyzerRealData());
                        // Terms and factors are replaced, not merged, and a null list from the
                        // bean leaves them empty.
                        device.getTermBeans().clear();
                        if(bean.getTerms()!=null)
                            device.getTermBeans().addAll(bean.getTerms());
                        device.getFactors().clear();
                        if(bean.getFactors()!=null)
                            device.getFactors().addAll(bean.getFactors());
                        break;
                    }
                }
            }

            // All overlays are removed and rebuilt on each refresh, so markerList is cleared in
            // step to keep it matching the map.
            mBaiduMap.clear();// 清除以前的地图上的覆盖物
            markerList.clear();
            for (Device device : mDevices) {
                // 创建Marker覆盖物的坐标点
                LatLng point = new LatLng(device.getLat(), device.getLng());
                MarkerOptions option=null;
                Bundle bundle=new Bundle();
                bundle.putSerializable(OPTION_DEVICE_TAG,device);

                // The icon is chosen by status and then by type: status 2 uses the alarm set, 1
                // the online set, and any other value the offline set. Type 2 gets the camera icon
                // in all three.
                if (device.getDeviceStatus() == 2) {// 报警
                    if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {// 虫情测报灯
                        // 创建Marker覆盖物的信息点
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(alarmbitmap_worm).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 1) {// 气象站
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(alarmbitmap_weather).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 2){//视频监控
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_camera).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 3) {// 土壤墒情
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(alarmbitmap_soil).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 4) {//孢子仪
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(alarmbitmap_spore).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 5) {//灌溉
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(alarmbitmap_irrigation).title(device.getDeviceName());
                    }
                }else if (device.getDeviceStatus() == 1) {// 在线
                    if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {// 虫情测报灯
                        // 创建Marker覆盖物的信息点
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_worm).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 1) {// 气象站
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_weather).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 2){//视频监控
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_camera).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 3) {//土壤墒情
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_soil).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 4){//孢子仪
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_spore).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 5){//灌溉
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_irrigation).title(device.getDeviceName());
                    }
                } else {// 离线
                    if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {// 虫情测报灯
                        // 创建Marker覆盖物的信息点
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(offbitmap_worm).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 1) {// 气象站
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(offbitmap_weather).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 2){//视频监控
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap_camera).title(device.getDeviceName());
                    } else if (device.getDeviceType() == 3) {//土壤墒情
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(offbitmap_soil).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 4) {//孢子仪
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(offbitmap_spore).title(device.getDeviceName());
                    }else if(device.getDeviceType() == 5) {//灌溉
                        option = new MarkerOptions().position(point).extraInfo(bundle).icon(offbitmap_irrigation).title(device.getDeviceName());
                    }
                }

                // 在地图上添加Marker，并显示
                Marker marker = (Marker) mBaiduMap.addOverlay(option);// 在地图上添加覆盖物
                markerList.add(marker);
            }

            // While isArea is false, the popup gets the full list and the count label is
            // refreshed; otherwise only the real-time values are pushed.
            if(!isArea){
                deviceItemPopup.setDatas(mDevices);
                tv_device_size.setText(String.valueOf(mDevices.size()));
            }else {
                deviceItemPopup.setRealtimeData(mDevices);
            }

            // 地图定位到某一位置上
            if (mDevices.size() > 0) {
                // 获取设定缩放级别后的地图状态
                LatLng mLatLng = (centerLatLng == null ? new LatLng(mDevices.get(0).getLat(), mDevices.get(0).getLng()) : centerLatLng);
                // The centre is the last centre set by the user if there is one, otherwise the
                // first device. Zoom 7 here is wider than the 12 used when a single device is
                // picked.
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(mLatLng) // 将指定点设置为地图的中心点
                        .zoom(7); // 将地图缩放等级设为7级
                // 完成对地图的设定
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
        // Each successful response replaces any pending poll and schedules the next one 60 s
        // later. This is the only place the timer is re-armed.
        timeHandler.removeMessages(0);
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }

    @Override
    public void devicesRealTimeDataFail(String errorMessage) {
        // The timer is not scheduled here. After a failed real-time fetch, polling stays off until
        // a device fetch or a successful response starts it again.
        ToastUtil.setToast(errorMessage);
    }

    /**
     * Groups from the last confirmation. They are kept between popup openings so that groupSuccess
     * can pre-check them.
     */
    List<GroupBean> selectedGroups=new ArrayList<>();

    /**
     * Delay in milliseconds, as sendEmptyMessageDelayed takes: 60*1000 = 60000.
     */
    private static final int DELAY_TIME=60*1000;
    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs the fragment
     * and runs there. Message 0 triggers one real-time fetch with the current group filter.
     * Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler timeHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i("MapFragment","-=-=timeHandler");
            mPresenter.getDeviceRealTimeData(TextUtils.isEmpty(groupIDBuffer.toString())?"":groupIDBuffer.toString());
            return false;
        }
    });

}
