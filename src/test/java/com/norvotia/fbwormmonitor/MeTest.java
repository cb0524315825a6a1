/*
 * Tests the main screen's Me tab. Each test signs in with signIn, and meTab builds a new main
 * screen, switches the bottom navigation to Me and returns that fragment's view. The tests check
 * that logging out ends the session on the app, the alarm, the service and the server, and that
 * sub-pages open and close. They also check that notification switches and times are written to
 * SpUtils and shown again by a new tab.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvotia.fbwormmonitor.activity.AppVersionActivity;
import com.norvotia.fbwormmonitor.activity.CancelAccountActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.activity.SplashActivity;
import com.norvotia.fbwormmonitor.fragment.MeFragment;
import com.norvotia.fbwormmonitor.service.NotificationService;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.StandInServer;

/** The Me tab of the main screen (log out, cancel-account page, version, notification settings). */
public class MeTest extends AppTestBase {

    /**
     * Replaced by each meTab call, so it always points at the most recent main screen.
     */
    private MainActivity main;

    /** Signs in, opens the main screen and chooses the Me tab through the bottom navigation. */
    private View meTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_main)).setSelectedItemId(R.id.tab_me);
        // The main screen tags each tab's fragment with the tab's item id as a string, and the
        // fragment is found by that tag.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_me));
        return me.getView();
    }

    @Test
    public void logoutEndsSessionOpensLoginAndStopsAutomaticSignIn() throws Exception {
        signIn();
        // These flags are set so the test can see logout turning isLogout on, and see a later
        // start skip the automatic sign-in.
        SpUtils.put("isSave", true);
        SpUtils.put("isLogout", false);
        // Captured before logout, to match the token the logout request carries and to try it on
        // the server afterwards.
        String token = (String) SpUtils.get("token", "");
        server.clearRequests();
        View me = meTab();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The main screen arms an alarm, and logging out must cancel it.
        assertNotNull(alarms.peekNextScheduledAlarm());
        me.findViewById(R.id.tv_logout).performClick();

        assertTrue(main.isFinishing());
        // Logging out stops the notification service.
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
        startedActivity(LoginActivity.class);
        // The Home tab's own requests may be refused right after, with a toast of their own.
        assertTrue(ShadowToast.showedToast("退出登录成功"));
        assertTrue((Boolean) SpUtils.get("isLogout", false));
        // the Home tab's own requests may still be arriving
        waitUntil("the logout request", () -> server.requests().stream().anyMatch(r -> r.path().equals("customUser/quitlogin")));
        // The first recorded logout request, found among the Home tab's own requests.
        StandInServer.Recorded sent = server.requests().stream().filter(r -> r.path().equals("customUser/quitlogin")).findFirst().get();
        assertEquals("GET", sent.method());
        assertEquals("customUser/quitlogin", sent.path());
        assertEquals(token, sent.token());
        // A direct call with the old token gets a body with code 401, so the session has also
        // ended on the server.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "UserGroup/UserGroup")
                .header("token", token).build()).execute().body().string();
        assertTrue(answer, answer.contains("\"code\":401"));

        server.clearRequests();
        // A new start through the splash screen lands on sign-in without sending a Login request,
        // so automatic sign-in is off.
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(1600);
        startedActivity(LoginActivity.class);
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("customUser/Login")));
    }

    @Test
    public void cancelAccountPageOpensAndGoesBack() {
        signIn();
        meTab().findViewById(R.id.layout_cancel_account).performClick();
        CancelAccountActivity page = startedActivity(CancelAccountActivity.class);
        screenshot(page.getWindow().getDecorView(), "cancel_account");
        page.findViewById(R.id.img_back).performClick();
        assertTrue(page.isFinishing());
        // Going back finishes only the sub-page; the main screen stays.
        assertFalse(main.isFinishing());
    }

    @Test
    public void versionPageShowsVersionName() {
        signIn();
        meTab().findViewById(R.id.layout_version).performClick();
        AppVersionActivity page = startedActivity(AppVersionActivity.class);
        screenshot(page.getWindow().getDecorView(), "app_version");
        // The version page shows the app's version name.
        assertEquals("1.0.13", ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
        page.findViewById(R.id.img_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** Opens the picker from the given view, checks its 24-hour start value, picks the new time. */
    private void pick(View opener, int hourShown, int minuteShown, int hour, int minute) {
        // The picker is the platform TimePickerDialog; its inner TimePicker is found through the
        // system resource id "timePicker".
        opener.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // The picker must be in 24-hour view and open at the time the label shows.
        assertTrue(picker.is24HourView());
        assertEquals(hourShown, picker.getHour());
        assertEquals(minuteShown, picker.getMinute());
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button applies the picked time to the label and the stored setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void notificationSettingsAreStoredAndShownAgain() {
        signIn();
        View me = meTab();
        // Lets work posted by the new tab run before the screenshot and reads.
        advance(20);
        screenshot(main.getWindow().getDecorView(), "me_tab");
        assertEquals("账号:admin", ((TextView) me.findViewById(R.id.tv_user_account_num)).getText().toString());
        Switch alarm = me.findViewById(R.id.switch_alarm_push);
        Switch app = me.findViewById(R.id.switch_app_push);
        TextView begin = me.findViewById(R.id.begin_time);
        TextView end = me.findViewById(R.id.end_time);
        // Defaults before any change: both switches on, and a window from 08:00 to 16:00.
        assertTrue(alarm.isChecked());
        assertTrue(app.isChecked());
        assertEquals("08:00", begin.getText().toString());
        assertEquals("16:00", end.getText().toString());

        // Each switch click writes its new state to SpUtils at once.
        alarm.performClick();
        app.performClick();
        assertFalse((Boolean) SpUtils.get("IS_OPEN_ALARM_NOTIFICATION", true));
        assertFalse((Boolean) SpUtils.get("IS_OPEN_APP_NOTIFICATION", true));

        // The begin time is opened from its label; the end time from its arrow.
        pick(begin, 8, 0, 7, 5);
        assertEquals("07:05", begin.getText().toString());
        pick(me.findViewById(R.id.image_end_next), 16, 0, 21, 30);
        assertEquals("21:30", end.getText().toString());
        // Reopening the begin picker from its arrow shows the stored 07:05, so the picker starts
        // from the current value.
        pick(me.findViewById(R.id.image_begin_next), 7, 5, 12, 0);
        assertEquals("12:00", begin.getText().toString());
        assertEquals("21:30", end.getText().toString());
        // Times are stored as zero-padded "HH:mm" strings under these keys.
        assertEquals("12:00", SpUtils.get("NOTIFICATION_BEGIN_TIME", ""));
        assertEquals("21:30", SpUtils.get("NOTIFICATION_END_TIME", ""));

        // A new main screen reads the stored switches and times back into its Me tab.
        me = meTab();
        assertFalse(((Switch) me.findViewById(R.id.switch_alarm_push)).isChecked());
        assertFalse(((Switch) me.findViewById(R.id.switch_app_push)).isChecked());
        assertEquals("12:00", ((TextView) me.findViewById(R.id.begin_time)).getText().toString());
        assertEquals("21:30", ((TextView) me.findViewById(R.id.end_time)).getText().toString());
    }
}
