/*
 * Drives the irrigation controller's screens under Robolectric while StandInServer answers and
 * records their requests, which the tests read back by name through sent(...). Each test opens the
 * controller screen through controller(...), waits for live values, then clicks into the valve,
 * batch, settings, factor settings, history, print and log screens. The field shown holds the
 * controller screen most recently opened so a test can pause and resume it, which makes the screen
 * read its factors again. The helpers row, names and text read the factor list by its visible
 * text. The PDF tests pass a one-element array to pick and read the suggested file name from it
 * afterwards.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvotia.fbwormmonitor.activity.*;
import com.norvotia.fbwormmonitor.bean.CellChildBean;
import com.norvotia.fbwormmonitor.bean.CellsBean;
import com.norvotia.fbwormmonitor.fragment.IrrigateFactorHisDataChartFragment;
import com.norvotia.fbwormmonitor.fragment.IrrigateFactorHisDataTableFragment;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/**
 * A controller's factors, its valves one by one and in a batch, its settings and a factor's,
 * its history, a sensor's history and a valve's log, on screen and as PDFs.
 */
public class IrrigationTest extends AppTestBase {
    /** The controller's screen last opened, to come back to. */
    private ActivityController<IrrigateItemInfoActivity> shown;

    /**
     * Runs before every test, so each test starts signed in as the base class's account.
     */
    @Before
    public void signedIn() {
        signIn();
    }

    /** The controller's screen as the Home list and the map open it. */
    private IrrigateItemInfoActivity controller(String address) {
        // Starts the screen from a plain host activity through goActivity, then builds it from the
        // intent that call started, so the screen gets the same extras the app passes.
        IrrigateItemInfoActivity.goActivity(Robolectric.buildActivity(Activity.class).setup().get(), address);
        // Kept in shown, so tests can later call pause().resume() on this screen's controller;
        // each call of controller(...) replaces it.
        shown = Robolectric.buildActivity(IrrigateItemInfoActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        IrrigateItemInfoActivity screen = shown.get();
        // An item count alone is not enough, because rows can exist before their values arrive;
        // the wait also needs the first row's value text to be visible and non-empty.
        waitUntil("the live values", () -> count(screen, R.id.recycle_device_item) > 0
                && !text(rows(screen.getWindow().getDecorView(), R.id.recycle_device_item).get(0), R.id.tv_value1).isEmpty());
        return screen;
    }

    /**
     * Matches the first row whose factor-name text equals the given name; throws AssertionError
     * when none does, which fails the test with that name.
     */
    private static View row(Activity screen, String factor) {
        for (View row : rows(screen.getWindow().getDecorView(), R.id.recycle_device_item)) {
            if (text(row, R.id.tv_device_factor_name).equals(factor)) return row;
        }
        throw new AssertionError("no row " + factor);
    }

    /**
     * Factor names in the order the list shows them; tests compare this order directly.
     */
    private static List<String> names(Activity screen) {
        return rows(screen.getWindow().getDecorView(), R.id.recycle_device_item).stream()
                .map(r -> text(r, R.id.tv_device_factor_name)).collect(Collectors.toList());
    }

    /**
     * Returns an empty string for a view that is GONE or INVISIBLE, so several fields can be
     * concatenated and hidden ones drop out; for example, the offline valve's mode text plus a
     * hidden battery field gives just "当前模式：----".
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Replaces the whole content of the EditText in one step; to add characters one at a time,
     * tests append to getText() instead.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Parses the recorded request body as one JSON object; the call throws when the body is not a
     * JSON object.
     */
    private static JsonObject body(StandInServer.Recorded r) {
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /**
     * Counts the adapter's items rather than the views laid out, so rows scrolled out of sight
     * still count.
     */
    private static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static String string(int res) {
        return app().getString(res);
    }

    /**
     * Confirms through the dialog's confirm button. The wait looks the row up again on each check,
     * because a rebind can hand the valve a different row view.
     */
    private void openValve(IrrigateItemInfoActivity screen, String valve) {
        row(screen, valve).findViewById(R.id.tv_set_on).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();
        waitUntil("the valve opened", () -> text(row(screen, valve), R.id.tv_value2).equals("当前状态：开启"));
    }

    @Test
    public void factorsShowLiveFilteredWithBatteryAndAlarms() {
        // The controller's live factors, with address 50000001 as the account's first controller.
        IrrigateItemInfoActivity screen = controller("50000001");
        screenshot(screen.getWindow().getDecorView(), "irrigate_factors");
        // The factor request asks only for enabled factors, which is why the disabled spare sensor
        // never appears.
        assertEquals("1", sent("getIrrigationFactor").get(0).param("enabled"));
        assertEquals("水肥一体机-01", text(screen, R.id.tv_device_name));
        // The disabled spare sensor is left out.
        assertEquals(List.of("土壤湿度", "土壤温度", "EC值", "1号电磁阀", "2号电磁阀", "3号电磁阀", "主水泵"), names(screen));
        // A sensor row shows its value with one decimal and in red when the factor is in alarm;
        // the valve action area is hidden for sensors.
        View moisture = row(screen, "土壤湿度");
        assertTrue(text(moisture, R.id.tv_value1).matches("\\d+\\.\\d"));
        assertEquals(ContextCompat.getColor(app(), R.color.red), ((TextView) moisture.findViewById(R.id.tv_value1)).getCurrentTextColor());
        assertEquals(View.GONE, moisture.findViewById(R.id.layout_action).getVisibility());
        View valve = row(screen, "1号电磁阀");
        // For the first valve, the concatenation is the mode line "当前模式：手动", the state line
        // "当前状态：关闭", the open button "开启" and a battery level of "80%".
        assertEquals("当前模式：手动当前状态：关闭开启80%", text(valve, R.id.tv_value1) + text(valve, R.id.tv_value2)
                + text(valve, R.id.tv_set_on) + text(valve, R.id.power_value));
        // The second valve's battery is below its threshold, so the battery text turns red.
        View lowBattery = row(screen, "2号电磁阀");
        assertEquals(ContextCompat.getColor(app(), R.color.red), ((TextView) lowBattery.findViewById(R.id.power_value)).getCurrentTextColor());
        // The offline valve keeps only its mode line with dashes; its battery text is hidden and
        // its open button is disabled.
        View offline = row(screen, "3号电磁阀");
        assertEquals("当前模式：----", text(offline, R.id.tv_value1) + text(offline, R.id.power_value));
        assertFalse(offline.findViewById(R.id.tv_set_on).isEnabled());

        // The first radio button keeps only the sensors and the second keeps only the valves and
        // the pump.
        screen.findViewById(R.id.radiobutton_type_1).performClick();
        assertEquals(List.of("土壤湿度", "土壤温度", "EC值"), names(screen));
        screen.findViewById(R.id.radiobutton_type_2).performClick();
        assertEquals(List.of("1号电磁阀", "2号电磁阀", "3号电磁阀", "主水泵"), names(screen));
        // Every 20 s the factors are read again; the filter stays.
        advance(20_000);
        // Two OverallData requests means the first load plus one poll; the pump's value must be
        // filled again before the list is checked.
        waitUntil("the next poll", () -> sent("OverallData").size() == 2 && !text(row(screen, "主水泵"), R.id.tv_value1).isEmpty());
        assertEquals(4, names(screen).size());
        // The rows of the sensors take over views the valves drew; the alarm-status moisture row keeps no valve's red.
        screen.findViewById(R.id.radiobutton_type_1).performClick();
        // When a sensor takes over a view a valve drew, the sensor row resets its battery text to
        // gray instead of keeping the earlier red.
        assertEquals(ContextCompat.getColor(app(), R.color.gray), ((TextView) row(screen, "土壤湿度").findViewById(R.id.power_value)).getCurrentTextColor());
    }

    @Test
    public void alarmNoticeOfAnotherAccountOrAnEndedSessionLoadsNothing() {
        // The notice names a user other than the signed-in one.
        Intent notice = new Intent(app(), IrrigateItemInfoActivity.class)
                .putExtra("deviceAddress", "50000001").putExtra("userId", "another-user");
        // The screen is set up and destroyed at once; only its toast is checked.
        Robolectric.buildActivity(IrrigateItemInfoActivity.class, notice).setup().destroy();
        assertEquals("报警信息不在当前账号", ShadowToast.getTextOfLatestToast());

        // SpUtils.putFirst and a fresh login screen come before the second notice, and this time
        // the screen sends the user to login instead of loading.
        SpUtils.putFirst();
        Robolectric.buildActivity(LoginActivity.class).setup();
        IrrigateItemInfoActivity screen = Robolectric.buildActivity(IrrigateItemInfoActivity.class,
                notice.putExtra("userId", USER)).setup().get();
        assertEquals(string(R.string.please_login), ShadowToast.getTextOfLatestToast());
        // The screen finishes itself and starts LoginActivity.
        assertTrue(screen.isFinishing() && shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        // Lets queued work run, so any factor request the screen might still send would show up in
        // the recorded list.
        advance(100);
        assertTrue(sent("getIrrigationFactor").isEmpty());
    }

    @Test
    public void valveOpensAfterConfirmation() {
        IrrigateItemInfoActivity screen = controller("50000001");
        // The open button asks first: a confirmation dialog appears, and nothing is sent until it
        // is confirmed.
        row(screen, "1号电磁阀").findViewById(R.id.tv_set_on).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否 开启", ((TextView) confirm.findViewById(R.id.tv_alert_title)).getText().toString());
        advance(100);
        screenshot(confirm.getWindow().getDecorView(), "irrigate_valve_confirm");
        // Cancelling closes the dialog without sending a workingCondition request.
        confirm.findViewById(R.id.tv_alert_cancel).performClick();
        assertTrue(sent("workingCondition").isEmpty());

        openValve(screen, "1号电磁阀");
        StandInServer.Recorded sent = sent("workingCondition").get(0);
        // The command carries the controller address, the first valve's factor id 5104 and mode 1
        // for open.
        assertEquals("50000001 5104 1", sent.param("deviceAddr") + " " + sent.param("factorId") + " " + sent.param("mode"));
        // Once the command succeeds, the button offers the opposite action right away, without
        // waiting for a poll.
        assertEquals("关闭", text(row(screen, "1号电磁阀"), R.id.tv_set_on));
        // The platform keeps it: the next poll reads it back.
        advance(20_000);
        // The second OverallData request is the 20 s poll; the open state it reads back comes from
        // the platform.
        waitUntil("the next poll", () -> sent("OverallData").size() == 2
                && text(row(screen, "1号电磁阀"), R.id.tv_value2).equals("当前状态：开启"));
    }

    @Test
    public void batchSetsModeThenStateOfTickedValves() {
        IrrigateItemInfoActivity screen = controller("50000001");
        // The batch icon opens the batch screen for this controller.
        screen.findViewById(R.id.img_batch_operation).performClick();
        BatchOperationOfControllersActivity batch = startedActivity(BatchOperationOfControllersActivity.class);
        waitUntil("the valves", () -> count(batch, R.id.recycle_view) > 0);
        // Online valves only: the offline 3号电磁阀 is left out.
        assertEquals(3, count(batch, R.id.recycle_view));
        // Saving with no valve ticked is refused with a toast asking to tick a controller.
        batch.findViewById(R.id.btn_save).performClick();
        assertEquals("请勾选控制器", ShadowToast.getTextOfLatestToast());

        // Select-all ticks every listed valve: 5104, 5105 and the pump 5108.
        batch.findViewById(R.id.img_select_all).performClick();
        ((Spinner) batch.findViewById(R.id.spinner_1)).setSelection(2);
        // Spinner position 2 is sent as mode 3 for all ticked ids, joined by commas.
        batch.findViewById(R.id.btn_save).performClick();
        waitUntil("the modes saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Recorded mode = sent("modeSwitch").get(0);
        assertEquals("5104,5105,5108 3", mode.param("factorId") + " " + mode.param("mode"));

        // The switchover button moves from modes to states, and its label then names the other
        // action, the batch change of work mode.
        batch.findViewById(R.id.btn_switchover).performClick();
        assertEquals("批量修改工作模式", text(batch, R.id.btn_switchover));
        // Unticking the second row, 5105, also clears the select-all mark.
        rows(batch.getWindow().getDecorView(), R.id.recycle_view).get(1).findViewById(R.id.img_selected).performClick();
        assertFalse(batch.findViewById(R.id.img_select_all).isSelected());
        ((Spinner) batch.findViewById(R.id.spinner_2)).setSelection(1);
        // Clears the earlier success toast, so the wait below sees only the toast of this save.
        ShadowToast.reset();
        batch.findViewById(R.id.btn_save).performClick();
        waitUntil("the states saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Recorded state = sent("workingCondition").get(0);
        // Spinner position 1 is sent as state 1 (open) for the two ids still ticked.
        assertEquals("5104,5108 1", state.param("factorId") + " " + state.param("mode"));
        screenshot(batch.getWindow().getDecorView(), "irrigate_batch");

        // Back on the controller the new modes and states show.
        shown.pause().resume();
        // Resuming makes the controller read its factors again; the pump now shows open and the
        // second valve shows the fixed-point mode that batch mode 3 set.
        waitUntil("the factors read again", () -> sent("OverallData").size() == 3
                && text(row(screen, "主水泵"), R.id.tv_value2).equals("当前状态：开启"));
        assertEquals("当前模式：定点", text(row(screen, "2号电磁阀"), R.id.tv_value1));

        // An offline controller has no valve to operate.
        BatchOperationOfControllersActivity.goActivity(batch, "50000002");
        BatchOperationOfControllersActivity empty = startedActivity(BatchOperationOfControllersActivity.class);
        // For the offline controller the list stays empty and the empty view shows.
        waitUntil("the empty list", () -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Each call opens a fresh controller screen through controller(...), so shown moves to it,
     * then opens the settings from its menu and waits until the address is filled.
     */
    private IrrigateDeviceConfigInfoActivity settings() {
        IrrigateItemInfoActivity screen = controller("50000001");
        menu(screen, R.id.device_action_info);
        IrrigateDeviceConfigInfoActivity config = startedActivity(IrrigateDeviceConfigInfoActivity.class);
        waitUntil("the settings", () -> text(config, R.id.tv_device_address).length() > 0);
        return config;
    }


    /** Types into a contact's edit dialog and confirms; true when the dialog closed. */
    private static boolean edit(Activity screen, int list, int index, String value) {
        // Clicks the value cell of the given row, which opens the edit dialog for that contact.
        rows(screen.getWindow().getDecorView(), list).get(index).findViewById(R.id.tv_2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_params, value);
        dialog.findViewById(R.id.btn_sure).performClick();
        // A refused value leaves the dialog open, so an open dialog means the input was rejected.
        boolean closed = !dialog.isShowing();
        // Cancels a refused edit, so the next edit starts with no dialog left over.
        if (!closed) dialog.findViewById(R.id.btn_cancel).performClick();
        return closed;
    }

    @Test
    public void settingsAndContactsAreCheckedAndSaved() {
        IrrigateDeviceConfigInfoActivity config = settings();
        View root = config.getWindow().getDecorView();
        screenshot(root, "irrigate_settings");
        // The device name, area and upload interval as the server returned them.
        assertEquals("水肥一体机-01 西区种植基地 10", text(root, R.id.edit_device_name_value) + " "
                + text(root, R.id.tv_device_area) + " " + text(root, R.id.edit_data_time_interval));
        assertTrue(((Switch) config.findViewById(R.id.switch_irrigate_alarm_data)).isChecked());
        // The controller starts with two phone numbers.
        assertEquals(2, count(config, R.id.recycle_device_phones));

        // The phone rule is the login screen's: 13x, 147, 15[^4], 17[0-8], 18[0,2,3,5-9], eleven digits.
        assertFalse(edit(config, R.id.recycle_device_phones, 1, "15412345678"));
        // Eleven digits that start with 154 break the 15[^4] rule.
        assertEquals("手机号不符合规则", ShadowToast.getTextOfLatestToast());
        // A single space counts as empty and gets the empty-value toast.
        assertFalse(edit(config, R.id.recycle_device_phones, 1, " "));
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(edit(config, R.id.recycle_device_phones, 1, "14712345678"));
        // Adds an empty email row at index 1, which the next edits fill.
        config.findViewById(R.id.btn_add_email).performClick();
        // An address whose domain has no dot part is refused.
        assertFalse(edit(config, R.id.recycle_device_emails, 1, "ops@farm"));
        assertEquals("邮箱不符合规则", ShadowToast.getTextOfLatestToast());
        assertTrue(edit(config, R.id.recycle_device_emails, 1, "ops.2@farm.example.cn"));

        // Nine of each at most; rows added and left empty are not sent.
        for (int i = 0; i < 8; i++) config.findViewById(R.id.btn_add_phone).performClick();
        // Two rows plus eight clicks would make ten; the list stops at nine and the ninth-limit
        // toast shows.
        assertEquals(9, count(config, R.id.recycle_device_phones));
        assertEquals("手机号最多添加九个", ShadowToast.getTextOfLatestToast());
        // The emails start from two rows, so the eight clicks also run past nine and get the same
        // kind of toast.
        for (int i = 0; i < 8; i++) config.findViewById(R.id.btn_add_email).performClick();
        assertEquals("邮箱最多添加九个", ShadowToast.getTextOfLatestToast());
        // Deleting asks first; confirming removes the first phone and leaves eight rows.
        rows(root, R.id.recycle_device_phones).get(0).findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();
        assertEquals(8, count(config, R.id.recycle_device_phones));

        // An empty device name stops the save with a toast.
        type(root, R.id.edit_device_name_value, "");
        config.findViewById(R.id.btn_save).performClick();
        assertEquals(string(R.string.tip_device_name_not_empty), ShadowToast.getTextOfLatestToast());
        type(root, R.id.edit_device_name_value, "水肥一体机-东");
        type(root, R.id.edit_sms_max, "4");
        ((Switch) config.findViewById(R.id.switch_irrigate_off_sms)).setChecked(false);
        config.findViewById(R.id.btn_save).performClick();
        // A successful save closes the screen.
        waitUntil("the settings saved", config::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = body(sent("updataIrrigationDevice").get(0));
        // Only the edited number is sent: the deleted first phone is gone and the added rows left
        // empty are dropped.
        assertEquals("14712345678", sent.get("phone").getAsString());
        // The email list joins the existing address and the new one with a comma; the empty rows
        // are dropped.
        assertEquals("farm-ops@example.com,ops.2@farm.example.cn", sent.get("email").getAsString());
        // Gson's JsonElement toString prints strings in quotes, so this text shows that the SMS
        // limit 4 and the offline switch 0 are sent as numbers, while alertDataStatus is read as a
        // string.
        assertEquals("4 0 1", sent.get("phoneMaxSendingNumber") + " " + sent.get("phoneOfflineNotification") + " "
                + sent.get("alertDataStatus").getAsString());

        // Opened again, the settings are the saved ones.
        IrrigateDeviceConfigInfoActivity again = settings();
        // Reopened, the screen reads the saved name, a single phone and two emails back from the
        // server.
        assertEquals("水肥一体机-东", text(again, R.id.edit_device_name_value));
        assertEquals(1, count(again, R.id.recycle_device_phones));
        assertEquals(2, count(again, R.id.recycle_device_emails));
    }

    /**
     * The row's menu icon opens that factor's settings screen.
     */
    private static FactorItemConfigInfoActivity factorSettings(IrrigateItemInfoActivity screen, String factor) {
        row(screen, factor).findViewById(R.id.img_menu).performClick();
        return startedActivity(FactorItemConfigInfoActivity.class);
    }

    @Test
    public void factorSettingsAreCheckedAndSaved() {
        IrrigateItemInfoActivity screen = controller("50000001");
        FactorItemConfigInfoActivity factor = factorSettings(screen, "土壤湿度");
        View root = factor.getWindow().getDecorView();
        screenshot(root, "irrigate_factor_settings");
        // The moisture factor's upper and lower limits as loaded, each with one decimal.
        assertEquals("60.0 25.0", text(root, R.id.edit_factor_max) + " " + text(root, R.id.edit_factor_min));
        // A lower limit equal to the upper limit of 60 is refused.
        type(root, R.id.edit_factor_min, "60");
        factor.findViewById(R.id.btn_save).performClick();
        assertEquals(string(R.string.factor_min_less_then_analog1_max), ShadowToast.getTextOfLatestToast());
        type(root, R.id.edit_factor_min, "20");
        // The low-battery threshold may not be empty.
        type(root, R.id.edit_threshold_value, "");
        factor.findViewById(R.id.btn_save).performClick();
        assertEquals(string(R.string.low_power_threshold_value_no_empty), ShadowToast.getTextOfLatestToast());
        // The threshold takes at most 99: a third digit is refused.
        for (String key : new String[]{"1", "5", "0"}) ((EditText) root.findViewById(R.id.edit_threshold_value)).getText().append(key);
        // Renames the factor, so the controller list can later be checked for the new name.
        type(root, R.id.edit_factor_name_value, "土壤湿度(20cm)");
        ((Switch) factor.findViewById(R.id.switch_factor_alarm_type_lowpower)).setChecked(false);
        factor.findViewById(R.id.btn_save).performClick();
        waitUntil("the factor saved", factor::isFinishing);
        JsonObject sent = body(sent("updateIrrigationFactor").get(0));
        // The saved threshold is 15, because the appended "0" was refused, and the saved lower
        // limit is 20.0; the low-battery switch is sent as 0 and the offline alarm switch stays 1.
        assertEquals("5101 20.0 15 0 1", sent.get("factorId").getAsString() + " " + sent.get("lowerLimit").getAsDouble() + " "
                + sent.get("electricLowerlimit") + " " + sent.get("electricLimitSwitch") + " " + sent.get("offlineAlarmingSwitch"));
        // Resuming reloads the controller list, which then carries the renamed factor.
        shown.pause().resume();
        waitUntil("the new name", () -> names(screen).contains("土壤湿度(20cm)"));

        // A valve has no value to scale or limit: those fields are hidden, the rest is saved.
        FactorItemConfigInfoActivity valve = factorSettings(screen, "主水泵");
        // For the pump, the digits, unit, coefficient, deviation, limit and overrun fields are all
        // hidden.
        for (int id : new int[]{R.id.layout_edit_digits, R.id.layout_edit_unit, R.id.layout_edit_factor_coefficient,
                R.id.layout_edit_deviation, R.id.layout_edit_max, R.id.layout_edit_min, R.id.layout_overrun}) {
            assertEquals(View.GONE, valve.findViewById(id).getVisibility());
        }
        ((Switch) valve.findViewById(R.id.switch_factor_issendemail)).setChecked(true);
        valve.findViewById(R.id.btn_save).performClick();
        waitUntil("the valve saved", valve::isFinishing);
        JsonObject valveSent = body(sent("updateIrrigationFactor").get(1));
        // The pump's factor id 5108 is saved with email alerts switched on as 1.
        assertEquals("5108 1", valveSent.get("factorId").getAsString() + " " + valveSent.get("emailEnabled"));
    }

    /**
     * Opens the controller's whole history from its menu and waits until the panel holds a list.
     */
    private IrrigationItemHistoryDataActivity history() {
        menu(controller("50000001"), R.id.device_action_history);
        IrrigationItemHistoryDataActivity history = startedActivity(IrrigationItemHistoryDataActivity.class);
        waitUntil("the table", () -> table(history) != null);
        return history;
    }

    /** The rows of the PanelListView, or null while it has none. */
    private static ListAdapter table(Activity screen) {
        // The PanelListView builds its ListView at runtime, so the list is searched for anywhere
        // below the panel.
        ListView list = find(screen.findViewById(R.id.panel_listview), ListView.class);
        return list == null ? null : list.getAdapter();
    }

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * among the children in order; returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each item of this table's adapter is one row of cell texts.
     */
    @SuppressWarnings("unchecked")
    private static List<String> tableRow(ListAdapter table, int index) {
        return (List<String>) table.getItem(index);
    }

    @Test
    public void historyShowsAsTableOverRanges() {
        IrrigationItemHistoryDataActivity history = history();
        screenshot(history.getWindow().getDecorView(), "irrigate_history");
        // The first request is the default range the screen opens with.
        StandInServer.Recorded day = sent("getIrrigationHistoryData").get(0);
        // An empty factor id asks for every factor of the controller at once.
        assertEquals("", day.param("factorId"));
        ListAdapter table = table(history);
        assertTrue(table.getCount() >= 23);
        // Time, then the seven enabled factors in the controller's order.
        List<String> first = tableRow(table, 0);
        // Eight columns: the time, then moisture, temperature, EC, the three valves and the pump.
        assertEquals(8, first.size());
        // The first row is stamped within one hour after the requested begin time.
        assertTrue(DateUtil.StringDateTime(first.get(0)).getTime() - DateUtil.StringDateTime(day.param("beginTime")).getTime() < 3_600_000L);
        // Column 1 (moisture) holds one-decimal values, while column 4 (the first valve) shows
        // open or closed as text.
        assertTrue(first.get(1).matches("\\d+\\.\\d") && List.of("开", "关").contains(first.get(4)));
        // 3号电磁阀 went offline 20 hours ago: its last rows have no value.
        assertEquals("--", tableRow(table, table.getCount() - 1).get(6));

        // A chosen range: begin after end is refused and the picker comes back; a range with no records says so.
        history.findViewById(R.id.radiobutton_select_data).performClick();
        // Choosing a custom range opens a picker dialog holding the begin and end times.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.tv_begin_time)).setText("2030-01-02 00:00:00");
        ((TextView) picker.findViewById(R.id.tv_end_time)).setText("2030-01-01 00:00:00");
        // With the begin time a day after the end time, an alert shows the time error and the
        // picker stays open.
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(string(R.string.select_time_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(picker.isShowing());
        ((TextView) picker.findViewById(R.id.tv_end_time)).setText("2030-01-03 00:00:00");
        // A valid range closes the picker and queries the server; this range holds no records.
        picker.findViewById(R.id.btn_sure).performClick();
        waitUntil("the empty range", () -> string(R.string.query_data_is_0).equals(ShadowToast.getTextOfLatestToast()));
        // The second request carries the chosen begin time unchanged.
        assertEquals("2030-01-02 00:00:00", sent("getIrrigationHistoryData").get(1).param("beginTime"));
        // With no records, the panel is hidden and a toast reports zero data.
        assertEquals(View.GONE, history.findViewById(R.id.panel_listview).getVisibility());
    }


    /**
     * Because white space is removed, every expected text in the assertions is written without
     * spaces.
     */
    private static String pdfText(File pdf) throws Exception {
        // Cells wrap their text over lines: compare without white space.
        return pdf(pdf).replaceAll("\\s", "");
    }

    /**
     * Measures and lays out the chip list at a fixed size, because RecyclerView creates view
     * holders only during layout; without it findViewHolderForAdapterPosition would return null.
     */
    private static View chip(RecyclerView chips, int index) {
        chips.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 2000, 240);
        return chips.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * The first cell of a row, with spaces removed so it can be compared with the PDF text.
     */
    private static String cell(ListAdapter rows, int row) {
        return ((CellChildBean) ((CellsBean) rows.getItem(row)).getValues().get(0)).getStringValue().replace(" ", "");
    }

    @Test
    public void historyExportsChosenFactorsToPdf() throws Exception {
        IrrigationItemHistoryDataActivity history = history();
        // The printer icon opens the print screen for the same controller.
        history.findViewById(R.id.img_printer).performClick();
        BluetoothPrintForIrrigationActivity print = startedActivity(BluetoothPrintForIrrigationActivity.class);
        RecyclerView chips = print.findViewById(R.id.recycle_device_node_name);
        waitUntil("the rows to print", () -> table(print) != null);
        // One chip per enabled factor, seven in all.
        assertEquals(7, chips.getAdapter().getItemCount());
        // The first four factors are chosen; a fifth is refused, and so is leaving none.
        assertEquals(5, ((CellsBean) table(print).getItem(0)).getValues().size());
        // Ticking the fifth chip (the second valve) while four are chosen is refused.
        chip(chips, 4).performClick();
        assertEquals(string(R.string.printMode), ShadowToast.getTextOfLatestToast());
        // Unticking chips 0 to 2 leaves only chip 3, the first valve.
        for (int i = 0; i < 3; i++) chip(chips, i).performClick();
        // Unticking the last chosen factor is refused, so at least one stays.
        chip(chips, 3).performClick();
        assertEquals(string(R.string.printMode_min), ShadowToast.getTextOfLatestToast());
        // Ticking the second valve gives two factors, so each row drops to three values.
        chip(chips, 4).performClick();
        waitUntil("two columns", () -> ((CellsBean) table(print).getItem(0)).getValues().size() == 3);
        screenshot(print.getWindow().getDecorView(), "irrigate_print");

        // One row is left out of the export.
        ListAdapter rows = table(print);
        // Unticks the first visible row; the adapter's first item reports itself unselected.
        find(print.findViewById(R.id.panel_listview), ListView.class).getChildAt(0).findViewById(R.id.img_selected).performClick();
        assertFalse(((CellsBean) rows.getItem(0)).isSelected());
        print.findViewById(R.id.img_share).performClick();
        String[] suggested = new String[1];
        String text = pdfText(pick(print, suggested));
        // The suggested file name starts with the device name and the begin time of the print
        // screen's own history request, the second one recorded.
        assertTrue(suggested[0], suggested[0].startsWith("水肥一体机-01" + sent("getIrrigationHistoryData").get(1).param("beginTime")));
        assertTrue(text, text.startsWith("水肥一体机-01") && text.contains("50000001"));
        assertTrue(text, text.contains("1号电磁阀最大值1.0") && text.contains("2号电磁阀最小值0.0") && !text.contains("土壤湿度"));
        // The record total counts only ticked rows: one fewer than the list holds.
        assertTrue(text, text.contains("记录总数" + (rows.getCount() - 1)));
        // The unticked first row is missing from the PDF, while the second row's first cell is
        // present.
        assertTrue(text, !text.contains(cell(rows, 0)) && text.contains(cell(rows, 1)));
    }

    private static <T extends Fragment> T tab(IrrigationFactorHistoryDataActivity screen, Class<T> type) {
        // Returns the first visible fragment of the type; the table and chart tabs hide each other
        // rather than being removed.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && !f.isHidden()) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void factorHistoryShowsAsTableAndChartAndExports() throws Exception {
        IrrigateItemInfoActivity screen = controller("50000001");
        // Clicking a sensor row opens that factor's history.
        row(screen, "土壤温度").performClick();
        IrrigationFactorHistoryDataActivity factor = startedActivity(IrrigationFactorHistoryDataActivity.class);
        waitUntil("the records", () -> count(factor, R.id.recyclerView) > 0);
        // The request names only the temperature factor, 5102.
        assertEquals("5102", sent("getIrrigationHistoryData").get(0).param("factorId"));
        screenshot(factor.getWindow().getDecorView(), "irrigate_factor_table");
        int all = count(factor, R.id.recyclerView);
        // Parses every listed value, so the summary can be checked against the rows.
        List<Double> values = rows(factor.getWindow().getDecorView(), R.id.recyclerView).stream()
                .map(r -> Double.parseDouble(text(r, R.id.tv_factor_value))).collect(Collectors.toList());
        double max = values.stream().mapToDouble(d -> d).max().getAsDouble();
        // The minimum, average and maximum are shown with two decimals, in that order.
        assertEquals(String.format("%.2f %.2f %.2f", values.stream().mapToDouble(d -> d).min().getAsDouble(),
                values.stream().mapToDouble(d -> d).average().getAsDouble(), max),
                text(factor, R.id.tv_min_value) + " " + text(factor, R.id.tv_average_value) + " " + text(factor, R.id.tv_max_value));

        // Alarms only: the temperature stayed within its limits; there is no export from there.
        factor.findViewById(R.id.btn_one).performClick();
        // Alarms-only view: no record crossed the limits, so the list is empty, the empty view
        // shows and the download icon is hidden.
        assertEquals(0, count(factor, R.id.recyclerView));
        assertEquals(View.VISIBLE, factor.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, factor.findViewById(R.id.img_downLoad).getVisibility());
        // The all button restores every record.
        factor.findViewById(R.id.btn_all).performClick();
        assertEquals(all, count(factor, R.id.recyclerView));

        // The export draws the chart in an unseen page, which answers with its picture; then the PDF is written.
        Field pageField = IrrigateFactorHisDataTableFragment.class.getDeclaredField("mWebView");
        pageField.setAccessible(true);
        WebView page = (WebView) pageField.get(tab(factor, IrrigateFactorHisDataTableFragment.class));
        // The export page is loaded from the app's assets before any export starts.
        assertEquals("file:///android_asset/test2.html", shadowOf(page).getLastLoadedUrl());
        factor.findViewById(R.id.img_downLoad).performClick();
        String[] suggested = new String[1];
        // pick returns the target file; it is filled only after the page returns the chart
        // picture.
        File pdf = pick(factor, suggested);
        assertTrue(suggested[0], suggested[0].startsWith("水肥一体机-01-土壤温度_因子历史记录_"));
        // The export calls the page's test function with the title, the shown time range and the
        // records as JSON.
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:test('历史曲线','" + text(factor, R.id.tv_time_horizon) + "','{"));
        assertTrue(js, js.contains("\"name\":\"土壤温度(℃)\""));
        // A 40 by 20 PNG stands for the chart the page would draw.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Calls the interface the page would call itself, with a base64 PNG data URL; this step
        // causes the PDF to be written.
        Object pageSide = shadowOf(page).getJavascriptInterface("pdfLineChart");
        pageSide.getClass().getMethod("getJSPDFPngBase64", String.class)
                .invoke(pageSide, "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("水肥一体机-01") && text.contains("最高土壤温度" + max) && text.contains("平均土壤温度"));
        assertTrue(text, text.contains("记录总数" + all) && text.contains("在线"));
        // ISO-8859-1 maps each byte to one character, so the raw PDF can be searched for the image
        // marker.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/Image"));

        // The chart: its page gets the same records once loaded.
        advance(1000);
        // Switches to the chart tab; the waits give the fragment time to load.
        factor.findViewById(R.id.tv_his_show_type).performClick();
        advance(1000);
        View chart = tab(factor, IrrigateFactorHisDataChartFragment.class).getView();
        // The chart tab shows the same maximum as the table.
        assertEquals(text(factor, R.id.tv_max_value), text(chart, R.id.tv_max_value));
        WebView line = chart.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/chartline.html", shadowOf(line).getLastLoadedUrl());
        // The page-finished callback is called by hand, because the test's WebView loads no page;
        // the callback makes the fragment send its records.
        shadowOf(line).getWebViewClient().onPageFinished(line, "file:///android_asset/chartline.html");
        String drawn = shadowOf(line).getLastEvaluatedJavascript();
        assertTrue(drawn, drawn.startsWith("javascript:test('历史曲线',\""));
        // Each record is one bracketed pair, so n records split on "],[" into n pieces.
        assertEquals(all, drawn.split("\\],\\[").length);
        screenshot(factor.getWindow().getDecorView(), "irrigate_factor_chart");
    }

    @Test
    public void valveLogShowsCountsAndExports() throws Exception {
        IrrigateItemInfoActivity screen = controller("50000001");
        // Opening the valve first leaves a fresh app entry in its log.
        openValve(screen, "1号电磁阀");
        // The log is read up to the second it is opened.
        Thread.sleep(1100);
        // Clicking a valve row opens its operation log.
        row(screen, "1号电磁阀").performClick();
        IrrigateDeviceControlHistoryActivity log = startedActivity(IrrigateDeviceControlHistoryActivity.class);
        waitUntil("the log", () -> count(log, R.id.recyclerView) > 0);
        // The log is asked for the first valve, 5104.
        assertEquals("5104", sent("getIrrigationOperationLog").get(0).param("factorIds"));
        assertEquals("1号电磁阀", text(log, R.id.tv_factor_name));
        // The header counts the open actions and the close actions, and the total is their sum.
        int open = Integer.parseInt(text(log, R.id.tv_open_count)), closed = Integer.parseInt(text(log, R.id.tv_closed_count));
        assertTrue(open >= 1);
        assertEquals(open + closed, Integer.parseInt(text(log, R.id.tv_action_count)));
        screenshot(log.getWindow().getDecorView(), "irrigate_valve_log");
        // Newest first: the valve just opened from the app; it is left out of the export.
        View newest = rows(log.getWindow().getDecorView(), R.id.recyclerView).get(0);
        // The newest entry names the app as its source and open as the action.
        assertEquals("开APP", text(newest, R.id.tv_operation_user) + text(newest, R.id.tv_operation_content_value));
        // Unticking one entry also clears the select-all mark.
        newest.findViewById(R.id.img_selected).performClick();
        assertFalse(log.findViewById(R.id.img_select_all).isSelected());

        // The download writes only the ticked entries, so the app-sourced one is left out.
        log.findViewById(R.id.img_downLoad).performClick();
        String[] suggested = new String[1];
        String text = pdfText(pick(log, suggested));
        assertTrue(suggested[0], suggested[0].startsWith("水肥一体机-01-1号电磁阀_操作记录_"));
        assertTrue(text, text.contains("1号电磁阀") && text.contains("5104") && text.contains("动作来源") && !text.contains("APP"));
        // The record total is the list size minus the unticked entry.
        assertTrue(text, text.contains("记录总数" + (count(log, R.id.recyclerView) - 1)));
    }
}
