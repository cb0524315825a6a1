/*
 * Tests alarm notifications from two sources: the polling NotificationService that the main screen
 * starts, and the chain of alarms whose broadcasts each run one round. openMain builds the main
 * screen and returns the service start it asked for, runService runs that start, and fire hands
 * the next scheduled alarm's broadcast to a new receiver. A round asks the server only inside the
 * window stored with window and while the alarm switch is on. The notifications are then read from
 * channel CLOUDCONTROL_id and compared as sorted texts. The @After method destroys any running
 * service so its loop thread ends between tests.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.fragment.MeFragment;
import com.norvotia.fbwormmonitor.service.NotificationService;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** Alarm notifications from the polling service and from the alarm chain, and tapping one. */
public class NotificationTest extends AppTestBase {
    /**
     * The device poll both the service and the alarm receiver send; its count in sent() counts
     * rounds that reached the server.
     */
    private static final String POLL = "UserDevice/allDevicesAddrList";

    private ActivityController<MainActivity> main;
    /**
     * Set by runService, and cleared after a test destroys the service itself, so stopService does
     * not destroy it twice.
     */
    private ServiceController<NotificationService> service;

    @After
    public void stopService() {
        // The service's loop thread runs until the service is destroyed.
        if (service != null) {
            service.destroy();
        }
    }

    /** Stores the notification window as the Me tab does. */
    private static void window(String begin, String end) {
        SpUtils.put("NOTIFICATION_BEGIN_TIME", begin);
        SpUtils.put("NOTIFICATION_END_TIME", end);
    }

    /** A window of one hour that starts two hours from now. */
    private static void windowLater() {
        // Uses the local hour; % 24 wraps the window, so at 22:xx it runs 00:00 to 01:00, and the
        // current hour is never inside it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        window(String.format("%02d:00", (hour + 2) % 24), String.format("%02d:00", (hour + 3) % 24));
    }

    /** Opens the main screen as signing in does; gives the service start it asked for, if any. */
    private Intent openMain() {
        // Returns null when the main screen asked for no service start.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return shadowOf(app()).getNextStartedService();
    }

    /** Runs the service as the system runs a started service. */
    private void runService(Intent start) {
        // Creates the service and gives it one start command, with flags 0 and start id 1.
        service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertArmedInTwoMinutes(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The trigger time is on the elapsed-realtime clock. The check accepts anything above 119
        // s up to 120 s, leaving room for time passed since arming; for example, 300 ms later the
        // alarm is 119700 ms away and passes.
        long in = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("armed in " + in + " ms", in > 119_000 && in <= 120_000);
    }

    /** Hands the alarm's broadcast to a new receiver of the class it names, as the system does when it fires. */
    private static ShadowAlarmManager.ScheduledAlarm fire() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so a newly armed alarm is the next one seen.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getNextScheduledAlarm();
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                .onReceive(app(), broadcast);
        return alarm;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps only notifications on channel CLOUDCONTROL_id.
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "CLOUDCONTROL_id".equals(n.getChannelId())).collect(Collectors.toList());
    }

    private static String text(Notification n) {
        // String.valueOf turns a notification without text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The texts posted, sorted; a measured value (it changes with the hour) reads "#". */
    private static List<String> posted() {
        // Replaces a whole or decimal number followed by ppm or %, so "CO2: 1234.5ppm (300~1000)"
        // becomes "#ppm (300~1000)"; the range is kept, as no unit follows it. Sorting makes the
        // order of posting irrelevant.
        return notifications().stream().map(n -> text(n).replaceAll("\\d+(\\.\\d+)?(?=ppm|%)", "#"))
                .sorted().collect(Collectors.toList());
    }

    /** Lets a background round run; what it would ask goes out at once. */
    private static void pause() throws InterruptedException {
        // The service loop runs on a real thread, so real time passes first; then the scheduler
        // advances 10 ms to send any request it queued.
        Thread.sleep(400);
        advance(10);
    }

    @Test
    public void serviceStartedByMainScreenPostsEachAlarmOfTheDevices() throws Exception {
        signIn();
        // A window covering the whole day, so every round asks the server.
        window("00:00", "23:59");
        Intent start = openMain();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        runService(start);
        // The service runs in the foreground with its own notification.
        assertEquals("正在后台监测设备报警", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitUntil("the alarm notifications", () -> !notifications().isEmpty());

        StandInServer.Recorded poll = sent(POLL).get(0);
        // The poll asks for all groups and carries the signed-in token.
        assertEquals("", poll.param("groupId"));
        assertEquals(SpUtils.get("token", ""), poll.token());
        // One notification per alarmed factor, each headed by its device name.
        assertEquals(List.of("气象站-01\n二氧化碳 CO2超过上限: #ppm (300~1000)",
                "水肥一体机-01\n2号电磁阀: 电量过低",
                "水肥一体机-01\n3号电磁阀: 设备离线",
                "水肥一体机-01\n土壤湿度: 数值超限: #%",
                "灌溉控制器-02\n1号电磁阀: 设备离线",
                "灌溉控制器-02\n土壤湿度: 设备离线"), posted());
        Notification first = notifications().get(0);
        // Each alarm notification shares one title and one ticker text.
        assertEquals("虫情监测", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("报警", first.tickerText.toString());

        // at most one round a minute
        pause();
        // After the pause the poll count is still one.
        assertEquals(1, sent(POLL).size());

        // The private field timerTask holds the loop thread; it is read by reflection to check
        // that thread's CPU time and its end.
        Field loop = NotificationService.class.getDeclaredField("timerTask");
        loop.setAccessible(true);
        Thread thread = (Thread) loop.get(service.get());
        // between rounds the loop waits rather than spinning on the processor
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        long used = cpu.getThreadCpuTime(thread.getId());
        Thread.sleep(1000);
        // Less than 200 ms of CPU time (200_000_000 ns) over one second of sleep.
        assertTrue("busy between rounds", cpu.getThreadCpuTime(thread.getId()) - used < 200_000_000L);
        service.destroy();
        // Cleared so stopService does not destroy the service a second time.
        service = null;
        thread.join(2000);
        // The loop thread must have ended within two seconds of the destroy.
        assertFalse("the loop ends with the service", thread.isAlive());
    }

    @Test
    public void serviceAsksNothingOutsideTheWindowOrSwitchedOff() throws Exception {
        signIn();
        windowLater();
        runService(openMain());
        pause();
        // Outside the window, a round sends no poll.
        assertTrue(sent(POLL).isEmpty());

        SpUtils.put("IS_OPEN_ALARM_NOTIFICATION", false);
        window("00:00", "23:59");
        pause();
        // Inside the window but with the alarm switch off, still nothing is sent.
        assertTrue(sent(POLL).isEmpty());

        SpUtils.put("IS_OPEN_ALARM_NOTIFICATION", true);
        // Turning the switch back on takes effect without restarting the service, so each round
        // reads the settings anew.
        waitUntil("the first round once switched on", () -> !notifications().isEmpty());
        assertEquals(1, sent(POLL).size());
    }

    @Test
    public void alarmChainPostsEachAlarmAndArmsTheNextEvenWhenItAsksNothing() throws Exception {
        signIn();
        window("00:00", "23:59");
        openMain();
        ShadowAlarmManager.ScheduledAlarm first = alarmManager().peekNextScheduledAlarm();
        // The main screen arms the first alarm on the elapsed-realtime clock with wake-up, allowed
        // while idle, two minutes ahead.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, first.getType());
        assertArmedInTwoMinutes(first);
        assertTrue(first.isAllowWhileIdle());

        advance(120_000);
        // Delivering the broadcast runs one round on the receiver, which polls with the signed-in
        // token.
        fire();
        waitUntil("the alarm notifications", () -> !notifications().isEmpty());
        assertEquals(SpUtils.get("token", ""), sent(POLL).get(0).token());
        // the receiver words offline factors its own way
        assertEquals(List.of("气象站-01\n二氧化碳 CO2超过上限: #ppm (300~1000)",
                "水肥一体机-01\n2号电磁阀: 电量过低",
                "水肥一体机-01\n3号电磁阀:离线 ",
                "水肥一体机-01\n土壤湿度: 数值超限: #%",
                "灌溉控制器-02\n1号电磁阀:离线 ",
                "灌溉控制器-02\n土壤湿度:离线 "), posted());
        assertEquals("虫情监测", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Each fired alarm arms the next one two minutes on, with the receiver's action.
        ShadowAlarmManager.ScheduledAlarm next = alarmManager().peekNextScheduledAlarm();
        assertArmedInTwoMinutes(next);
        assertEquals("自定义action", shadowOf(next.operation).getSavedIntent().getAction());

        windowLater();
        advance(120_000);
        fire();
        // Outside the window the fired alarm sends no poll, so the count stays at the first
        // round's one, yet the next alarm is still armed.
        pause();
        assertEquals(1, sent(POLL).size());
        assertArmedInTwoMinutes(alarmManager().peekNextScheduledAlarm());
    }

    @Test
    public void appNotificationsOffStartNothingAndEndTheChain() {
        signIn();
        openMain();
        // The first main screen is destroyed before the switch is turned off, so the second build
        // reads the new setting.
        main.destroy();
        SpUtils.put("IS_OPEN_APP_NOTIFICATION", false);
        // With app notifications off, the main screen starts no service, stops the running one and
        // leaves no alarm armed.
        assertNull(openMain());
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(alarmManager().peekNextScheduledAlarm());
    }

    /** Taps the alarm notification whose text starts so, as the system does. */
    private static Intent tap(String start) throws Exception {
        // Takes the first alarm notification whose text starts with the given device name and
        // sends its content intent.
        Notification n = notifications().stream().filter(x -> text(x).startsWith(start)).findFirst().get();
        n.contentIntent.send();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void tappingAnAlarmOpensItsDeviceAndAfterLogoutTheLogin() throws Exception {
        signIn();
        window("00:00", "23:59");
        runService(openMain());
        waitUntil("the alarm notifications", () -> !notifications().isEmpty());
        server.clearRequests();

        Intent station = tap("气象站-01");
        // The station's notification opens the node screen, which loads that station's real-time
        // data by its address.
        assertEquals(DeviceItemInfoActivity.class.getName(), station.getComponent().getClassName());
        ActivityController<DeviceItemInfoActivity> opened = Robolectric.buildActivity(DeviceItemInfoActivity.class, station).setup();
        TextView name = opened.get().findViewById(R.id.tv_device_name);
        waitUntil("the station", () -> name.getText().toString().equals("气象站-01"));
        assertEquals("20000001", sent("UserDevice/WeatherDeviceRealData").get(0).param("deviceAddr"));
        opened.pause().stop().destroy();

        Intent controller = tap("水肥一体机-01");
        // The controller's notification opens the irrigation screen, which asks for that
        // controller's factors.
        assertEquals(IrrigateItemInfoActivity.class.getName(), controller.getComponent().getClassName());
        ActivityController<IrrigateItemInfoActivity> irrigate = Robolectric.buildActivity(IrrigateItemInfoActivity.class, controller).setup();
        TextView controllerName = irrigate.get().findViewById(R.id.tv_device_name);
        waitUntil("the controller", () -> controllerName.getText().toString().equals("水肥一体机-01"));
        assertEquals("50000001", sent("UserDevice/deviceIrrigation/getIrrigationFactor").get(0).param("deviceAddr"));
        irrigate.pause().stop().destroy();

        // logging out on the Me tab leaves the login screen alone
        ((BottomNavigationView) main.get().findViewById(R.id.nav_main)).setSelectedItemId(R.id.tab_me);
        MeFragment me = (MeFragment) main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_me));
        me.getView().findViewById(R.id.tv_logout).performClick();
        // The main screen is ended after logout, as the system would do for a finished screen.
        main.pause().stop().destroy();
        startedActivity(LoginActivity.class);
        server.clearRequests();

        // Tapping an alarm after logout opens the device screen, which shows the expired-session
        // toast, finishes and starts sign-in.
        DeviceItemInfoActivity gone = Robolectric.buildActivity(DeviceItemInfoActivity.class, tap("气象站-01")).setup().get();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
        advance(100);
        // No real-time data request is sent after logout.
        assertTrue(sent("UserDevice/WeatherDeviceRealData").isEmpty());
    }
}
