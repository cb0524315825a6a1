/*
 * Drives the main screen's Map tab under Robolectric, against a server that records every request
 * it receives. Each test first runs openMap, which goes from the splash screen through sign-in to
 * the tab and waits until markers are placed. The test then works the markers, popups and info
 * windows, and checks both what is shown and what was sent. openMap sets the fields main and map,
 * and the helpers markersByName, text, laidOut and seeAll read them, so openMap must come first in
 * every test. Popup and info-window views are measured and laid out by hand with laidOut before
 * their rows are read, because their lists only create child rows in layout.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.activity.SplashActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.VideoPlayingActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;


/** The Map tab's markers by group, finding a device, and a marker's info window. */
public class MapTest extends AppTestBase {

    /**
     * Set by openMap and null until then, so any helper that reads it fails unless openMap ran
     * first.
     */
    private MainActivity main;
    /**
     * The map object of the tab's MapView, taken once the tab is chosen; the tests read markers,
     * the info window and the map status from it.
     */
    private BaiduMap map;

    /** From the app's start: splash, sign-in, then the Map tab, until its markers are up. */
    private void openMap() {
        SpUtils.putFirst();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the scheduler on 1600 ms so the splash screen's delayed step runs and the next
        // started activity, read on the next line, is the sign-in screen.
        advance(1600);
        // Builds the sign-in screen from the very intent the splash screen started, so any extras
        // it carried still reach it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.input_email)).setText(USER);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(PASSWORD);
        login.get().findViewById(R.id.btn_login).performClick();
        // Sign-in answers asynchronously; the sign-in screen finishing is taken as the sign that
        // the main screen has been started.
        waitUntil("the main screen", login.get()::isFinishing);
        // The system ends the finished sign-in screen.
        login.pause().stop().destroy();
        main = startedActivity(MainActivity.class);
        // Drops the sign-in and first-tab requests so that sent() in each test sees only what the
        // Map tab asks for.
        server.clearRequests();
        main.findViewById(R.id.tab_map).performClick();
        map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        // Markers are placed only after the device requests are answered, so the wait ends once at
        // least one marker exists.
        waitUntil("the markers", () -> !map.getMarkers().isEmpty());
    }

    private static Device device(Marker marker) {
        // Each marker carries its Device serialized in the extra-info bundle under "DEVICE"; this
        // reads it back, so the cast fails for a marker placed without one.
        return (Device) marker.getExtraInfo().getSerializable("DEVICE");
    }

    private Map<String, Marker> markersByName() {
        // Keyed by marker title; if two markers shared a title, the later one in the map's list
        // would replace the earlier.
        Map<String, Marker> byName = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            byName.put(marker.getTitle(), marker);
        }
        return byName;
    }

    private TextView text(int id) {
        // The generic findViewById result is cast to TextView at the call, so an id of another
        // view type fails with a ClassCastException there.
        return main.findViewById(id);
    }

    /** Lays a popup's or info window's view out at the screen's width, as the window would. */
    private static View laidOut(View view) {
        // Width may grow up to the screen width (AT_MOST), and height up to 4000 px, so a long
        // list still lays out its rows; the same view is returned for chaining.
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Test
    public void markersOfChosenGroupsShowWithTheirCount() {
        openMap();
        // Before any group is chosen, both device requests carry an empty groupId.
        assertEquals("", sent("UserDevice/deviceAddrList").get(0).param("groupId"));
        assertEquals("", sent("UserDevice/allDevicesAddrList").get(0).param("groupId"));
        // The count label and the marker count both equal the twelve devices the server returns.
        assertEquals("12", text(R.id.tv_device_size).getText().toString());
        assertEquals("全部", text(R.id.tv_area_name).getText().toString());
        Map<String, Marker> markers = markersByName();
        assertEquals(12, markers.size());
        // The icon depends on both device type and state; online, alarm and offline icons are each
        // checked for several types.
        assertEquals(R.mipmap.icon_point_online_worm, markers.get("虫情测报灯-01").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_alarm_worm, markers.get("太阳能虫情测报灯-02").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_offline_worm, markers.get("虫情测报灯-03").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_alarm_weather, markers.get("气象站-01").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_online_soil, markers.get("土壤墒情站-01").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_offline_spore, markers.get("孢子捕捉仪-02").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_alarm_irrigation, markers.get("水肥一体机-01").getIcon().getResourceId());
        assertEquals(R.mipmap.icon_point_online_camera, markers.get("监控摄像头-02(回放)").getIcon().getResourceId());
        Marker lamp = markers.get("虫情测报灯-01");
        // A tolerance of 1e-9 makes these practically exact comparisons of the placed coordinates.
        assertEquals(34.7815, lamp.getPosition().latitude, 1e-9);
        assertEquals(113.6512, lamp.getPosition().longitude, 1e-9);
        assertEquals("16000001", device(lamp).getDeviceAddr());
        // Zoom 7 is the starting overview; picking a device later zooms to 12.
        assertEquals(7f, map.getMapStatus().zoom, 0);
        screenshot(main.getWindow().getDecorView(), "map");

        // Groups 2 and 3 ticked in the group chooser and confirmed.
        text(R.id.tv_area_name).performClick();
        // The chooser is a PopupWindow shown after a click, so the wait covers both its creation
        // and its showing.
        waitUntil("the group chooser", () -> latestPopup() != null && latestPopup().isShowing());
        // Three rows, one per group; rows 1 and 2 are the second and third groups, whose
        // checkboxes are ticked next.
        RecyclerView groups = laidOut(latestPopup().getContentView()).findViewById(R.id.pop_list);
        assertEquals(3, groups.getChildCount());
        groups.getChildAt(1).findViewById(R.id.img_checkbox).performClick();
        groups.getChildAt(2).findViewById(R.id.img_checkbox).performClick();
        laidOut(latestPopup().getContentView());
        screenshot(latestPopup().getContentView(), "map_groups");
        // Cleared so the checks below see only the requests sent after confirming.
        server.clearRequests();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        // The wait ends when the marker count moves away from the unfiltered twelve.
        waitUntil("the markers of groups 2 and 3", () -> map.getMarkers().size() != 12);
        assertEquals("西区种植基地,北区育苗中心", text(R.id.tv_area_name).getText().toString());
        // The chosen group ids are joined with a comma into one groupId parameter, here "2,3", for
        // both requests.
        assertEquals("2,3", sent("UserDevice/deviceAddrList").get(0).param("groupId"));
        assertEquals("2,3", sent("UserDevice/allDevicesAddrList").get(0).param("groupId"));
        assertEquals("8", text(R.id.tv_device_size).getText().toString());
        assertEquals(8, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) {
            // Every remaining marker's device must belong to group 2 or 3; the title names the
            // failing marker.
            assertTrue(marker.getTitle(), device(marker).getGroupId().matches("[23]"));
        }

        // The chooser opens again with that choice ticked.
        text(R.id.tv_area_name).performClick();
        // Reopening asks the server for the groups again, so the wait is on that request being
        // recorded.
        waitUntil("the group chooser", () -> sent("UserGroup/UserGroup").size() > 0);
        groups = laidOut(latestPopup().getContentView()).findViewById(R.id.pop_list);
        // The first group is unticked while the second is ticked, so the chooser keeps the
        // confirmed choice.
        assertFalse(groups.getChildAt(0).findViewById(R.id.img_checkbox).isSelected());
        assertTrue(groups.getChildAt(1).findViewById(R.id.img_checkbox).isSelected());

        // A minute on, the real-time data of the same groups is asked for again.
        server.clearRequests();
        // Moving the clock a minute on fires the refresh; its request still carries "2,3", so the
        // group filter outlives the first load.
        advance(60_000);
        waitUntil("the refresh", () -> !sent("UserDevice/allDevicesAddrList").isEmpty());
        assertEquals("2,3", sent("UserDevice/allDevicesAddrList").get(0).param("groupId"));
    }
    @Test
    public void deviceFoundByNameOrFromTheListCentresTheMapOnIt() {
        openMap();
        EditText search = main.findViewById(R.id.et_search);
        // Setting the text filters at once, and the results popup is already showing without any
        // wait.
        search.setText("气象站");
        PopupWindow results = latestPopup();
        assertTrue(results.isShowing());
        ListView list = (ListView) results.getContentView();
        // Two devices match the name fragment; the first result is the station itself.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("气象站-01", list.getAdapter().getItem(0));
        laidOut(list);
        screenshot(list, "map_search");

        // An address matches too; picking a result centres the map on it and bounces its marker.
        search.setText("5000");
        list = (ListView) latestPopup().getContentView();
        // "5000" matches device addresses as well as names; the controller is the second of two
        // results.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("灌溉控制器-02", list.getAdapter().getItem(1));
        laidOut(list);
        // The list must be laid out first, or getChildAt(1) would return null; position 1 is the
        // controller.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking a result closes the popup and writes the device name into the search field.
        assertFalse(latestPopup().isShowing());
        assertEquals("灌溉控制器-02", search.getText().toString());
        Marker found = markersByName().get("灌溉控制器-02");
        // The map zooms to 12 and centres exactly, with delta 0, on the picked marker's position.
        assertEquals(12f, map.getMapStatus().zoom, 0);
        assertEquals(found.getPosition().latitude, map.getMapStatus().target.latitude, 0);
        assertEquals(found.getPosition().longitude, map.getMapStatus().target.longitude, 0);
        assertNotNull(found.getStartedAnimation());
        // The picked marker is moved to the end of the map's marker list, and only it has an
        // animation started.
        assertSame(found, map.getMarkers().get(map.getMarkers().size() - 1));
        assertNull(markersByName().get("水肥一体机-01").getStartedAnimation());
        // Clearing the text hides the results popup.
        search.setText("");
        assertFalse(latestPopup().isShowing());

        // The list button lists every device; picking one does the same.
        main.findViewById(R.id.layout_list_btn).performClick();
        PopupWindow devices = latestPopup();
        assertTrue(devices.isShowing());
        RecyclerView rows = (RecyclerView) laidOut(devices.getContentView());
        // The list button's popup holds a row for each of the twelve devices, in a RecyclerView
        // laid out by hand.
        assertEquals(12, rows.getAdapter().getItemCount());
        screenshot(rows, "map_device_list");
        // Row 6 is the spore trap; tapping it closes the list and centres and animates its marker,
        // as a search pick does.
        View spore = rows.getChildAt(6);
        assertEquals("孢子捕捉仪-01", ((TextView) spore.findViewById(R.id.tv_device_title)).getText().toString());
        spore.performClick();
        assertFalse(devices.isShowing());
        found = markersByName().get("孢子捕捉仪-01");
        assertEquals(found.getPosition().latitude, map.getMapStatus().target.latitude, 0);
        assertEquals(12f, map.getMapStatus().zoom, 0);
        assertNotNull(found.getStartedAnimation());

        // A search that finds nothing shows an empty list.
        search.setText("不存在的设备");
        // With no match the popup still shows, with an empty adapter.
        assertEquals(0, ((ListView) latestPopup().getContentView()).getAdapter().getCount());
    }

    @Test
    public void markerInfoWindowListsItsDeviceAndCloses() {
        openMap();
        Map<String, Marker> markers = markersByName();
        // performMarkerClick returns true when the click is handled, and the info window is built
        // for that marker.
        assertTrue(map.performMarkerClick(markers.get("气象站-01")));
        View window = laidOut(map.getInfoWindow().getView());
        screenshot(window, "map_info_station");
        RecyclerView rows = window.findViewById(R.id.pop_recycle_device);
        // The window lists one row for the marker's single device.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("气象站-01", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("20000001", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        // A station row names its factors in the node slots, keeps the fourth slot visible and
        // hides the lamp section.
        assertEquals("空气温湿度", ((TextView) row.findViewById(R.id.tv_device_node_name1)).getText().toString());
        assertEquals("降雨", ((TextView) row.findViewById(R.id.tv_device_node_name4)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_4).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layout_worm).getVisibility());

        assertTrue(map.performMarkerClick(markers.get("虫情测报灯-01")));
        row = ((RecyclerView) laidOut(map.getInfoWindow().getView()).findViewById(R.id.pop_recycle_device)).getChildAt(0);
        screenshot(map.getInfoWindow().getView(), "map_info_lamp");
        // A lamp row shows the lamp section, whose first line begins with the device-mode label.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_worm).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_1)).getText().toString().startsWith("设备模式: "));

        assertTrue(map.performMarkerClick(markers.get("水肥一体机-01")));
        row = ((RecyclerView) laidOut(map.getInfoWindow().getView()).findViewById(R.id.pop_recycle_device)).getChildAt(0);
        screenshot(map.getInfoWindow().getView(), "map_info_irrigation");
        assertEquals("土壤湿度", ((TextView) row.findViewById(R.id.tv_device_node_name1)).getText().toString());
        // On the irrigation row the fourth slot is INVISIBLE rather than GONE, so it still takes
        // its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.layout_4).getVisibility());

        assertTrue(map.performMarkerClick(markers.get("监控摄像头-01(直播)")));
        row = ((RecyclerView) laidOut(map.getInfoWindow().getView()).findViewById(R.id.pop_recycle_device)).getChildAt(0);
        // A live camera row shows "--" in the address field.
        assertEquals("--", ((TextView) row.findViewById(R.id.device_address)).getText().toString());

        // The close button removes the info window entirely, so getInfoWindow returns null.
        map.getInfoWindow().getView().findViewById(R.id.img_closed).performClick();
        assertNull(map.getInfoWindow());
    }

    @Test
    public void failedRefreshToastsAndStopsPolling() {
        openMap();
        // Replacing the stored token makes the next refresh refused by the server.
        SpUtils.put("token", "expired");
        server.clearRequests();
        advance(60_000);
        // The refusal is reported asynchronously by a toast, so the test waits for any toast to
        // appear.
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        server.clearRequests();
        // Three more refresh intervals pass, and no request at all is sent, so polling has stopped
        // after the refusal.
        advance(180_000);
        assertTrue(server.requests().isEmpty());
    }
    /** Taps the marker of the named device and "see all" in its info window. */
    private void seeAll(String name) {
        // Needs openMap first; opens the marker's info window, lays it out and taps "see all" in
        // its first row.
        assertTrue(map.performMarkerClick(markersByName().get(name)));
        View window = laidOut(map.getInfoWindow().getView());
        ((RecyclerView) window.findViewById(R.id.pop_recycle_device)).getChildAt(0).findViewById(R.id.tv_see_all).performClick();
    }

    @Test
    public void seeAllOpensTheScreenOfTheDevicesType() {
        openMap();
        // The live camera opens the video screen, titled with the device name.
        seeAll("监控摄像头-01(直播)");
        VideoPlayingActivity live = startedActivity(VideoPlayingActivity.class);
        assertEquals("监控摄像头-01(直播)", ((TextView) live.findViewById(R.id.tv_title)).getText().toString());

        // Cleared so the check below sees only the playback screen's camera request.
        server.clearRequests();
        seeAll("监控摄像头-02(回放)");
        startedActivity(PlayBackActivity.class);
        waitUntil("the camera's settings", () -> !sent("UserDevice/getDeviceCamera").isEmpty());
        // The playback screen asks for the camera's settings with that camera's address.
        assertEquals("60000002", sent("UserDevice/getDeviceCamera").get(0).param("deviceAddr"));

        for (String station : new String[]{"气象站-01", "土壤墒情站-01"}) {
            seeAll(station);
            DeviceItemInfoActivity nodes = startedActivity(DeviceItemInfoActivity.class);
            // Stations of both kinds open the node screen; the lambda can capture station because
            // the loop variable is effectively final.
            waitUntil("the station's name", () -> station.equals(((TextView) nodes.findViewById(R.id.tv_device_name)).getText().toString()));
        }

        seeAll("太阳能虫情测报灯-02");
        WormDeviceControlActivity lamp = startedActivity(WormDeviceControlActivity.class);
        // The lamp and trap screens load their live state; the wait ends when the address field
        // shows the device's address.
        waitUntil("the lamp's live state", () -> "16000002".equals(((TextView) lamp.findViewById(R.id.tv_device_address_value)).getText().toString()));

        seeAll("孢子捕捉仪-01");
        SporeDeviceControlActivity spore = startedActivity(SporeDeviceControlActivity.class);
        waitUntil("the trap's live state", () -> "40000001".equals(((TextView) spore.findViewById(R.id.tv_device_address_value)).getText().toString()));

        server.clearRequests();
        seeAll("水肥一体机-01");
        startedActivity(IrrigateItemInfoActivity.class);
        waitUntil("the controller's factors", () -> !sent("UserDevice/deviceIrrigation/getIrrigationFactor").isEmpty());
        // The irrigation screen asks for its factors with the controller's address.
        assertEquals("50000001", sent("UserDevice/deviceIrrigation/getIrrigationFactor").get(0).param("deviceAddr"));
    }
}
