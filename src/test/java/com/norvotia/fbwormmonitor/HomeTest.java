/*
 * Drives MainActivity's Home tab after a real sign-in, checking the list against the requests the
 * server recorded and against DeviceEntityAdapter's allTagList. The main looper only moves when a
 * helper turns it: nextRound advances by a poll interval and waits for new live data, and settle
 * gives background requests time to answer. The row helpers read the adapter's view types as
 * header (-1), section row (-3) and footer (-2). ROUTES, checkRoutes and opened are static and
 * take any such list, so the search test reuses them.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.activity.DeviceItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigationItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.activity.RealTimeSporePlantActivity;
import com.norvotia.fbwormmonitor.activity.RealTimeWormPlantActivity;
import com.norvotia.fbwormmonitor.activity.SearchDeviceActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.VideoPlayingActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.WormRegionalStatisticsActivity;
import com.norvotia.fbwormmonitor.adapter.DeviceEntityAdapter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.constant.GlobalConst;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import standin.server.StandInServer;

/** The Home tab after signing in: the weather, the device list, its groups and filters. */
public class HomeTest extends AppTestBase {

    /**
     * Kept so a test can pause and resume MainActivity, showing that nothing is sent while paused
     * and that a full reload follows resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void noLocationYet() {
        // GlobalConst keeps the location in static fields; zeroing them keeps an earlier test's
        // fix out, so a sign-in without permission sends "0.0,0.0".
        GlobalConst.longitude = 0;
        GlobalConst.latitude = 0;
    }

    /** The phone's last known location. */
    private static void phoneAt(double latitude, double longitude) {
        // Enables GPS in Robolectric's LocationManager and gives it this last known fix; the
        // weather tests show it is used only once permission is granted.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Signs in on the login screen and opens the main screen it starts, Home tab first. */
    private void signInToHome() {
        SpUtils.putFirst();
        // Builds and resumes the real login screen and signs in through its own fields and button.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        ((EditText) login.findViewById(R.id.input_email)).setText(USER);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes once it has started the main screen; it is then taken down so
        // that only MainActivity stays alive.
        waitUntil("the main screen", login::isFinishing);
        loginScreen.pause().stop().destroy();
        // MainActivity is built from the very intent LoginActivity started, so it keeps that
        // intent's extras; getNextStartedActivity also consumes it, so later checks see only later
        // starts.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Lamp 16000001 holding three worm entries marks the first full load as applied, so every
        // test starts from a filled list.
        waitUntil("the live summaries", () -> device("16000001") != null && device("16000001").getWormList().size() == 3);
    }

    /** Moves the clock on and waits until the poll it brings has been applied to the list. */
    private void nextRound(long millis) {
        // getWreal is compared by identity, so the wait ends once a poll has put a new object in
        // place, even if its values are unchanged; a round that kept the same object would time
        // out.
        Object before = device("16000001").getWreal();
        advance(millis);
        waitUntil("the next round", () -> device("16000001").getWreal() != before);
    }

    /** Gives requests that are still on their way the time to arrive. */
    private static void settle() {
        // Sleeps the test thread for 300 ms so requests on background threads can answer, then
        // idles the main looper once to deliver those answers.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(View list) {
        // A synthetic drag: down at y=10, twenty moves 40 px apart every 16 ms, up at y=810 after
        // 340 ms, an 800 px pull; then two seconds of posted work run.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, x, 810, 0));
        advance(2_000);
    }

    private static void popupShot(PopupWindow popup, String name) {
        // The popup's content is not laid out by a window here, so it is measured at most 1080 by
        // 1200 and laid out at that size; Bitmap.createBitmap in screenshot throws on a zero width
        // or height.
        View v = popup.getContentView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        screenshot(v, name);
    }

    private DeviceEntityAdapter adapter() {
        return (DeviceEntityAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    private Device device(String addr) {
        // allTagList holds the devices the list currently shows after group and status filters;
        // the first match is returned, or null, which tests use to show a device was left out.
        for (Device d : adapter().allTagList) {
            if (d.getDeviceAddr().equals(addr)) return d;
        }
        return null;
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (Device d : adapter().allTagList) names.add(d.getDeviceName());
        return names;
    }

    /** The list row at an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll; measuring and laying out at the list's own size
        // makes RecyclerView bind the row, and idling runs what that posted. A position still not
        // laid out gives a null holder and the call throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adapter position of a device's section header. */
    static int headerOf(RecyclerView list, String addr) {
        DeviceEntityAdapter a = (DeviceEntityAdapter) list.getAdapter();
        // ++section only runs on headers, thanks to &&, so the n-th header maps to allTagList
        // index n. For items header, row, footer, header, the header at position 3 reads
        // allTagList[1].
        int section = -1;
        for (int p = 0; p < a.getItemCount(); p++) {
            if (a.getItemViewType(p) == -1 && a.allTagList.get(++section).getDeviceAddr().equals(addr)) return p;
        }
        // Reached when no shown device has this address, for example after a filter dropped it.
        throw new AssertionError("no section for " + addr);
    }

    /** The texts of a section's rows (header excluded), up to its footer. */
    static List<String> sectionTexts(RecyclerView list, String addr) {
        List<String> texts = new ArrayList<>();
        DeviceEntityAdapter a = (DeviceEntityAdapter) list.getAdapter();
        // Starts after the header and stops at the first item that is not a section row, the
        // footer; a folded section gives an empty list at once.
        for (int p = headerOf(list, addr) + 1; a.getItemViewType(p) == -3; p++) {
            collectTexts(row(list, p), texts);
        }
        return texts;
    }

    private static void collectTexts(View v, List<String> out) {
        // Depth first in child order; a view that is not VISIBLE is skipped with its whole
        // subtree, so hidden labels never count, while TextView subclasses such as Button do.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherOfThePhonesLocationOnceLocationIsAllowed() {
        // The phone has a fix but no permission yet, so the first weather request still carries
        // the zeroed "0.0,0.0".
        phoneAt(31.23, 121.47);
        signInToHome();
        // The permissions MainActivity asked for; the first must be fine location, and the same
        // array is fed back with the grant.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals("0.0,0.0", sent("customUser/weatherToday").get(0).param("wgs84ll"));

        grantLocation();
        server.clearRequests();
        // Delivers the grant as the system would after its dialog, with request code 1; pausing
        // and resuming then runs the resume path, after which the weather is asked for
        // "latitude,longitude" of the phone.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        waitUntil("the weather of Shanghai", () -> "上海".equals(text(R.id.tv_city)));
        assertEquals("31.23,121.47", sent("customUser/weatherToday").get(0).param("wgs84ll"));
        assertEquals("小雨", text(R.id.tv_weather));
        assertEquals("24", text(R.id.tv_temperature));
        assertEquals("82", text(R.id.tv_humidity));
        assertEquals("35", text(R.id.tv_air_quality));

        // a reply without an icon id shows its texts and does not end the app (as an uncaught exception would)
        List<Throwable> crashes = new ArrayList<>();
        // Collects anything that reaches this thread's uncaught-exception handler while the second
        // reply is handled; the handler is removed before asserting that nothing arrived.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Moves the phone and replays the grant, so a fresh weather request goes out for the new
        // coordinates.
        phoneAt(34.34, 108.94);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        waitUntil("the weather of Xi'an", () -> "西安".equals(text(R.id.tv_city)));
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertEquals("霾", text(R.id.tv_weather));
    }

    @Test
    public void allDevicesShowWithTheirLiveSummariesAndExpand() {
        // Permission and fix are in place before sign-in, so the very first weather request uses
        // them.
        grantLocation();
        phoneAt(34.75, 113.62);
        signInToHome();
        waitUntil("the weather", () -> "郑州".equals(text(R.id.tv_city)));
        assertEquals("34.75,113.62", sent("customUser/weatherToday").get(0).param("wgs84ll"));
        // An empty groupId is what the list sends with no group chosen; the group test sees it
        // again after unticking every group.
        assertEquals("", sent("UserDevice/deviceAddrList").get(0).param("groupId"));
        // The TreeSet gathers the distinct type params of the live-data requests in sorted order,
        // and every request must carry the empty groupId.
        TreeSet<String> types = new TreeSet<>();
        for (StandInServer.Recorded r : sent("UserDevice/allDevicesRealTimeData")) {
            assertEquals("", r.param("groupId"));
            types.add(r.param("type"));
        }
        assertEquals("[0, 1, 3, 4, 5, 6]", types.toString());
        assertEquals(12, adapter().allTagList.size());

        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Each header carries the device title and a status text, checked here on two lamps in
        // different states.
        View header = row(list, headerOf(list, "16000002"));
        assertEquals("太阳能虫情测报灯-02", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("报警", ((TextView) header.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("离线", ((TextView) row(list, headerOf(list, "16000003")).findViewById(R.id.tv_status)).getText().toString());

        screenshot(main.getWindow().getDecorView(), "home");

        // a station's header opens its nodes; the alarming one is red
        row(list, headerOf(list, "20000001")).performClick();
        header = row(list, headerOf(list, "20000001"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.img_more).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.tv_status).getVisibility());
        List<String> rows = sectionTexts(list, "20000001");
        assertTrue(rows.toString(), rows.contains("空气温湿度") && rows.contains("二氧化碳"));
        // Header + 3 is the station's third section row, whose reading must be drawn in statusred.
        View co2 = row(list, headerOf(list, "20000001") + 3);
        assertEquals(app().getColor(R.color.statusred), ((TextView) co2.findViewById(R.id.tv_content_1)).getCurrentTextColor());
        row(list, headerOf(list, "20000001")).performClick();
        assertEquals(0, sectionTexts(list, "20000001").size());

        // expand all: lamps, spore traps and irrigation show their summaries; cameras stay folded
        main.findViewById(R.id.img_expand).performClick();
        assertTrue(sectionTexts(list, "16000001").contains("自动模式"));
        assertTrue(sectionTexts(list, "16000003").contains("--"));
        assertTrue(sectionTexts(list, "40000001").contains("载玻带电机状态: "));
        assertTrue(sectionTexts(list, "50000001").contains("土壤湿度"));
        assertEquals(0, sectionTexts(list, "60000001").size());
        row(list, headerOf(list, "50000001"));
        screenshot(main.getWindow().getDecorView(), "home_expanded");
        main.findViewById(R.id.img_expand).performClick();
        assertEquals(0, sectionTexts(list, "16000001").size());
    }

    @Test
    public void listPollsEvery30sWhileShownRefreshesOnPullAndPollsOnAfterAFailure() {
        signInToHome();
        // A round every 30 s sends the six live-data requests but does not ask for the device
        // addresses again.
        server.clearRequests();
        nextRound(30_000);
        assertEquals(6, sent("UserDevice/allDevicesRealTimeData").size());
        assertTrue(sent("UserDevice/deviceAddrList").isEmpty());

        // While paused, three intervals (90 s) pass and, after late requests settle, nothing at
        // all has been sent.
        controller.pause();
        server.clearRequests();
        advance(90_000);
        settle();
        assertTrue(server.requests().isEmpty());

        // Resuming reloads everything once: the address list, six live-data requests and the
        // weather; a pull on the refresh layout does the same.
        controller.resume();
        waitUntil("the reload", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6
                && device("16000001").getWormList().size() == 3);
        assertEquals(1, sent("UserDevice/deviceAddrList").size());
        assertEquals(1, sent("customUser/weatherToday").size());

        server.clearRequests();
        pullDown(main.findViewById(R.id.refreshLayout));
        waitUntil("the pulled reload", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6
                && device("16000001").getWormList().size() == 3);
        assertEquals(1, sent("UserDevice/deviceAddrList").size());

        // a round that fails toasts and polls on
        server.reset();
        advance(30_000);
        waitUntil("the refusals", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6
                && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        server.clearRequests();
        advance(30_000);
        waitUntil("the next round", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6);
    }

    @Test
    public void groupPopupLimitsTheListAndTheStatusFilterNarrowsIt() {
        signInToHome();
        // The popup lists three groups; ticking rows 0 and 2 and confirming sends groupId "1,3" on
        // the address list and on every live-data request.
        main.findViewById(R.id.img_home_menu).performClick();
        waitUntil("the group popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow groups = latestPopup();
        RecyclerView rows = groups.getContentView().findViewById(R.id.pop_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 0).findViewById(R.id.img_checkbox).performClick();
        row(rows, 2).findViewById(R.id.img_checkbox).performClick();
        popupShot(groups, "home_groups");
        server.clearRequests();
        groups.getContentView().findViewById(R.id.tv_sure).performClick();
        assertFalse(groups.isShowing());
        waitUntil("the groups' devices", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6
                && device("16000001") != null && device("16000001").getWormList().size() == 3);
        assertEquals("1,3", sent("UserDevice/deviceAddrList").get(0).param("groupId"));
        assertEquals("1,3", sent("UserDevice/allDevicesRealTimeData").get(5).param("groupId"));
        // Seven devices belong to the two chosen groups, and 16000002 is not among them.
        assertEquals(7, adapter().allTagList.size());
        assertNull(device("16000002"));

        // status filters narrow the chosen groups' devices, and a poll keeps the filter
        main.findViewById(R.id.img_filtrate).performClick();
        PopupWindow filters = latestPopup();
        popupShot(filters, "home_filters");
        clickFilter(filters, "离线设备");
        assertFalse(filters.isShowing());
        assertEquals("[虫情测报灯-03, 气象站-02, 灌溉控制器-02]", shownNames().toString());
        clickFilter(filters, "报警设备");
        assertEquals("[气象站-01, 孢子捕捉仪-01]", shownNames().toString());
        clickFilter(filters, "在线设备");
        assertEquals(2, shownNames().size());
        clickFilter(filters, "在线和报警设备");
        assertEquals(4, shownNames().size());
        // A poll while the four-device filter is chosen leaves the list at four, so a round keeps
        // the filter.
        server.clearRequests();
        advance(30_000);
        waitUntil("the next round", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6);
        waitUntil("the round applied", () -> adapter().allTagList.size() == 4);
        assertEquals(View.GONE, main.findViewById(R.id.img_empty).getVisibility());
        clickFilter(filters, "全部设备");
        assertEquals(7, shownNames().size());

        // the chosen groups stay ticked; untick them all for every device again
        main.findViewById(R.id.img_home_menu).performClick();
        waitUntil("the group popup", () -> groups.isShowing());
        assertTrue(row(rows, 0).findViewById(R.id.img_checkbox).isSelected());
        assertFalse(row(rows, 1).findViewById(R.id.img_checkbox).isSelected());
        row(rows, 0).findViewById(R.id.img_checkbox).performClick();
        row(rows, 2).findViewById(R.id.img_checkbox).performClick();
        server.clearRequests();
        groups.getContentView().findViewById(R.id.tv_sure).performClick();
        waitUntil("every device", () -> sent("UserDevice/allDevicesRealTimeData").size() == 6 && adapter().allTagList.size() == 12);
        assertEquals("", sent("UserDevice/deviceAddrList").get(0).param("groupId"));

        // a filter that matches nothing shows the empty view
        main.findViewById(R.id.img_home_menu).performClick();
        waitUntil("the group popup", () -> groups.isShowing());
        row(rows, 0).findViewById(R.id.img_checkbox).performClick();
        groups.getContentView().findViewById(R.id.tv_sure).performClick();
        waitUntil("group 1", () -> device("16000002") == null && device("16000001").getWormList().size() == 3);
        clickFilter(filters, "离线设备");
        assertEquals(0, shownNames().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_empty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    /** Per device: its "see all" screen, then the screens of its menu (realtime images, history, info, control; null = hidden). */
    static final Object[][] ROUTES = {
            {"16000001", WormDeviceControlActivity.class, RealTimeWormPlantActivity.class, WormDeviceHistoryDataActivity.class, WormDeviceConfigInfoActivity.class, WormDeviceControlActivity.class},
            {"16000002", WormDeviceControlActivity.class, RealTimeWormPlantActivity.class, WormDeviceHistoryDataActivity.class, WormDeviceConfigInfoActivity.class, WormDeviceControlActivity.class},
            {"20000001", DeviceItemInfoActivity.class, null, DeviceItemHistoryDataActivity.class, DeviceItemConfigInfoActivity.class, null},
            {"30000001", DeviceItemInfoActivity.class, null, DeviceItemHistoryDataActivity.class, DeviceItemConfigInfoActivity.class, null},
            {"40000001", SporeDeviceControlActivity.class, RealTimeSporePlantActivity.class, SporeDeviceHistoryDataActivity.class, SporeDeviceConfigInfoActivity.class, SporeDeviceControlActivity.class},
            {"50000001", IrrigateItemInfoActivity.class, null, IrrigationItemHistoryDataActivity.class, IrrigateDeviceConfigInfoActivity.class, null},
    };

    /** Opens the routes of one device from a list of sections, checking each screen starts for that device. */
    static void checkRoutes(RecyclerView list, Object[] route) {
        // route[0] is the address, route[1] the screen the footer's see-all opens, route[2..5] the
        // four menu entries in menu order, null where an entry must be hidden.
        String addr = (String) route[0];
        View header = row(list, headerOf(list, addr));
        // The more icon only shows on an expanded header, so a folded section is opened first and
        // its header fetched again.
        if (header.findViewById(R.id.img_more).getVisibility() != View.VISIBLE) {
            header.performClick();
            header = row(list, headerOf(list, addr));
        }
        header.findViewById(R.id.img_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item i pairs with route[2 + i]: its visibility must match a non-null screen, and
        // each visible one is clicked through the popup's listener and must open that screen for
        // this device.
        for (int i = 0; i < 4; i++) {
            MenuItem item = menu.getMenu().getItem(i);
            assertEquals(addr + " " + item.getTitle(), route[2 + i] != null, item.isVisible());
            if (item.isVisible()) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                opened((Class<?>) route[2 + i], addr);
            }
        }
        // Scans past the section rows to the footer (view type -2).
        int footer = headerOf(list, addr) + 1;
        while (list.getAdapter().getItemViewType(footer) != -2) footer++;
        row(list, footer).findViewById(R.id.tv_see_all).performClick();
        opened((Class<?>) route[1], addr);
    }

    /** The screen the app started: its class, its device, and that it starts. */
    static void opened(Class<?> screen, String addr) {
        // getNextStartedActivity consumes the intent, so each call checks exactly one start; with
        // none it is null and the next line throws.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Device device = (Device) next.getSerializableExtra("device");
        // The device arrives as a Serializable "device" extra or as a "deviceAddr" or
        // "deviceAddress" string, tried in that order.
        String sent = device != null ? device.getDeviceAddr() : next.hasExtra("deviceAddr") ? next.getStringExtra("deviceAddr") : next.getStringExtra("deviceAddress");
        assertEquals(screen.getSimpleName(), addr, sent);
        // The screen runs through create, start and resume with that intent and must not finish
        // itself; it is then destroyed.
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> started = Robolectric.buildActivity((Class<? extends Activity>) screen, next).setup();
        assertFalse(screen.getSimpleName(), started.get().isFinishing());
        started.pause().stop().destroy();
    }

    @Test
    public void eachDevicesMenuAndSeeAllOpenTheScreensOfItsType() {
        signInToHome();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (Object[] route : ROUTES) {
            checkRoutes(list, route);
        }
        screenshot(main.getWindow().getDecorView(), "home_menu");

        // a camera's header opens its video instead of expanding
        row(list, headerOf(list, "60000001")).performClick();
        // The first camera's header starts VideoPlayingActivity with a deviceName extra of its
        // name plus a suffix; only the intent is checked.
        Intent live = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("监控摄像头-01(直播)", live.getStringExtra("deviceName"));
        // The second camera's header opens PlayBackActivity, and camera headers have no more icon.
        row(list, headerOf(list, "60000002")).performClick();
        opened(PlayBackActivity.class, "60000002");
        assertEquals(View.GONE, row(list, headerOf(list, "60000002")).findViewById(R.id.img_more).getVisibility());

        main.findViewById(R.id.img_area_table).performClick();
        startedActivity(WormRegionalStatisticsActivity.class);
    }

    @Test
    public void searchFindsDevicesByNameOrAddressAndOpensThem() {
        signInToHome();
        // Cleared so only the search screen's own load counts: no group, twelve devices, six
        // live-data requests.
        server.clearRequests();
        main.findViewById(R.id.search_layout).performClick();
        SearchDeviceActivity search = startedActivity(SearchDeviceActivity.class);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        DeviceEntityAdapter found = (DeviceEntityAdapter) list.getAdapter();
        waitUntil("every device", () -> found.allTagList.size() == 12);
        assertEquals("", sent("UserDevice/deviceAddrList").get(0).param("groupId"));
        assertEquals(6, sent("UserDevice/allDevicesRealTimeData").size());
        assertEquals("", sent("UserDevice/allDevicesRealTimeData").get(0).param("groupId"));

        android.support.v7.widget.SearchView query = search.findViewById(R.id.search_device_action);
        // setQuery with submit false only types; the list changes on submit or on tv_search, once
        // by name (two matches) and once by address (one).
        query.setQuery("气象站", false);
        assertEquals(12, found.allTagList.size());
        query.setQuery("气象站", true);
        assertEquals(2, found.allTagList.size());
        assertEquals("气象站-02", found.allTagList.get(1).getDeviceName());
        query.setQuery("30000001", false);
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("土壤墒情站-01", found.allTagList.get(0).getDeviceName());
        assertEquals(1, found.allTagList.size());
        query.setQuery("无此设备", true);
        assertEquals(0, found.allTagList.size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());
        // Clearing the query restores all twelve even without submitting, and hides both empty
        // views.
        query.setQuery("", false);
        assertEquals(12, found.allTagList.size());
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.img_empty).getVisibility());

        // Narrowed to one spore trap, its routes are checked on the search list with the same
        // helper as Home.
        query.setQuery("孢子捕捉仪-01", true);
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());
        checkRoutes(list, ROUTES[4]);
        screenshot(search.getWindow().getDecorView(), "search");
        search.findViewById(R.id.img_back).performClick();
        assertTrue(search.isFinishing());
    }

    private void clickFilter(PopupWindow filters, String label) {
        main.findViewById(R.id.img_filtrate).performClick();
        assertTrue(filters.isShowing());
        List<View> found = new ArrayList<>();
        android.view.ViewGroup items = filters.getContentView().findViewById(R.id.layout_filtrate);
        // Every child of layout_filtrate is cast to TextView, and exactly one must carry the label
        // before it is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) found.add(items.getChildAt(i));
        }
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
