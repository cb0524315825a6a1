/*
 * Drives a valve's work mode screen along the path a user takes. Controller 50000001's screen
 * lists its valves, a row's mode button opens ControllerWorkModelActivity, and its three radio
 * buttons swap the manual, automatic and timing fragments. Helpers read a tab by joining each
 * row's visible cells, fill and submit the Add* forms, and pass each finished form's result back
 * to the work mode screen through receiveResult. Saves are checked twice: in the request body the
 * server last recorded, and by reopening the screen and reading the values back.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvotia.fbwormmonitor.activity.AddAutoModelConditionActivity;
import com.norvotia.fbwormmonitor.activity.AddTimingModelForPointActivity;
import com.norvotia.fbwormmonitor.activity.AddTimingModelForWeekActivity;
import com.norvotia.fbwormmonitor.activity.ControllerWorkModelActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.fragment.IrrigateAutoModelFragment;
import com.norvotia.fbwormmonitor.fragment.IrrigateTimingModelFragment;
import com.norvotia.fbwormmonitor.fragment.ManualOperationFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/**
 * A valve's work mode screen, opened from its row's 工作模式 button: manual mode, the automatic
 * rules on other factors and the timing rules, saved to the platform and read back.
 */
public class WorkModeTest extends AppTestBase {
    /**
     * The controller screen is held for the whole test, so later workMode calls reopen valves from
     * the same list and can see values it refreshes.
     */
    private IrrigateItemInfoActivity controller;

    @Before
    public void signedIn() {
        signIn();
    }

    /** The work mode screen of a valve of 水肥一体机-01, as its row's 工作模式 button opens it. */
    private ControllerWorkModelActivity workMode(String valve) {
        // Only the first call starts the controller screen; each later call just presses another
        // row's button on it.
        if (controller == null) {
            IrrigateItemInfoActivity.goActivity(Robolectric.buildActivity(Activity.class).setup().get(), "50000001");
            controller = startedActivity(IrrigateItemInfoActivity.class);
        }
        // A row counts only once it shows a value, so this wait also covers the first data load.
        waitUntil("the valves", () -> valveRow(valve) != null);
        valveRow(valve).findViewById(R.id.tv_set_mode).performClick();
        return startedActivity(ControllerWorkModelActivity.class);
    }

    private View valveRow(String valve) {
        for (View row : rows(controller.getWindow().getDecorView(), R.id.recycle_device_item)) {
            // Rows whose tv_value1 shows nothing are skipped, so null means either no such valve
            // or one not loaded yet.
            if (text(row, R.id.tv_device_factor_name).equals(valve) && !text(row, R.id.tv_value1).isEmpty()) return row;
        }
        return null;
    }

    /** The tab's view, once it has been built. */
    private static View tab(ControllerWorkModelActivity screen, Class<? extends Fragment> type) {
        // The fragment is added after the radio click; its view stays null until it is built, so
        // the wait needs both the type and the view.
        waitUntil("the tab", () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // The first fragment of the type is taken; any others of that type are ignored.
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }


    /** The shown texts of a list's rows, a row's cells joined by spaces. */
    private static List<String> lines(View root, int... cells) {
        // Empty or hidden cells are dropped, and a space goes only between shown texts. Cells "a",
        // "" and "b" give "a b", never a double space.
        return rows(root, R.id.recycle_view).stream().map(row -> {
            StringBuilder line = new StringBuilder();
            for (int cell : cells) {
                String shown = text(row, cell);
                if (!shown.isEmpty()) line.append(line.length() == 0 ? "" : " ").append(shown);
            }
            return line.toString();
        }).collect(Collectors.toList());
    }

    private static List<String> conditions(View auto) {
        return lines(auto, R.id.tv_device_name, R.id.tv_factor_name, R.id.tv_trigger_condition_value, R.id.tv_a_value, R.id.tv_b_value);
    }

    private static List<String> points(View timing) {
        return lines(timing, R.id.tv_month_value, R.id.tv_day_value, R.id.tv_hour_value, R.id.tv_minute_value,
                R.id.tv_action_value, R.id.tv_keep_value);
    }

    private static List<String> weeks(View timing) {
        return lines(timing, R.id.tv_week_value, R.id.tv_hour_value, R.id.tv_minute_value, R.id.tv_action_value, R.id.tv_keep_value);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A hidden cell reads as empty, so the row's layout decides which cells count in lines and
        // valveRow.
        return view.isShown() ? view.getText().toString() : "";
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Spinner spinner(View root, int id) {
        return root.findViewById(id);
    }

    private static void select(View root, int id, int position) {
        spinner(root, id).setSelection(position);
        // Selection listeners run through the main looper; idling it makes dependent spinners and
        // fields update before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click lets posted work such as toasts and list updates finish before
        // the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastAfterClick(View root, int id) {
        click(root, id);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the finished Add* screen's result back to the work mode screen, as the system does. */
    private static void returnResult(ControllerWorkModelActivity screen, Activity child) {
        // Only a finished child has set the result the work mode screen should get.
        assertTrue(child.isFinishing());
        // receiveResult matches the child's starting intent to the pending request, then delivers
        // its result code and data to onActivityResult.
        shadowOf(screen).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deleteTicked(View tab, int row, int button) {
        // Ticks the row, presses the tab's delete button and confirms the dialog it opens. Without
        // a tick the button only toasts a refusal.
        rows(tab, R.id.recycle_view).get(row).findViewById(R.id.img_selected).performClick();
        click(tab, button);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();
    }

    private void saved(View tab) {
        // Resetting first keeps an earlier save's toast from satisfying this wait.
        ShadowToast.reset();
        click(tab, R.id.btn_save);
        // The success text is read from the app's string resource rather than typed here.
        waitUntil("saved", () -> app().getString(R.string.saveSuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    private StandInServer.Recorded last(String pathEnd) {
        List<StandInServer.Recorded> sent = sent(pathEnd);
        // The latest matching request is used, so a path called several times yields its newest
        // parameters; with none recorded the lookup throws.
        return sent.get(sent.size() - 1);
    }

    private JsonObject lastBody(String pathEnd) {
        // Parsing the body as JSON lets fields be read by name, whatever their order in the text.
        return JsonParser.parseString(last(pathEnd).body()).getAsJsonObject();
    }

    private static void shot(Activity screen, String name) {
        // Pending main-looper work is run first so the screenshot shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(screen.getWindow().getDecorView(), name);
    }

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void manualModeIsSavedFromTheValveRow() {
        // 2号电磁阀 is in mode 2, so its screen opens on the automatic tab.
        ControllerWorkModelActivity screen = workMode("2号电磁阀");
        assertTrue(checked(screen, R.id.radiobutton_type_2));
        screen.findViewById(R.id.radiobutton_type_1).performClick();
        View manual = tab(screen, ManualOperationFragment.class);
        // The hint puts the valve's name into the manual-mode text on two lines.
        assertEquals("将2号电磁阀\n设置手动模式", text(manual, R.id.tv_hint));
        shot(screen, "work_mode_manual");
        saved(manual);
        StandInServer.Recorded sent = last("modeSwitch");
        // The request carries the controller address, the valve's factor id 5105 and mode 1.
        assertEquals("50000001 5105 1", sent.param("deviceAddr") + " " + sent.param("factorId") + " " + sent.param("mode"));
        // The controller's next poll shows the valve in manual mode.
        advance(20_000);
        // Both checks sit inside the wait, so a row missing during a refresh just counts as not
        // yet.
        waitUntil("the mode read back", () -> valveRow("2号电磁阀") != null
                && text(valveRow("2号电磁阀"), R.id.tv_value1).equals("当前模式：手动"));

        // A valve gone offline meanwhile: the platform's refusal is shown.
        ControllerWorkModelActivity.goActivity(screen, "50000002", "5202", "1号电磁阀", 1);
        // Started with mode 1, the screen opens straight on the manual tab.
        View offline = tab(startedActivity(ControllerWorkModelActivity.class), ManualOperationFragment.class);
        ShadowToast.reset();
        click(offline, R.id.btn_save);
        waitUntil("the refusal", () -> "设备离线，指令下发失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void automaticRulesAreEditedSavedAndReadBack() {
        ControllerWorkModelActivity screen = workMode("2号电磁阀");
        View auto = tab(screen, IrrigateAutoModelFragment.class);
        // Both stored conditions must load before the list is read.
        waitUntil("the rules", () -> rows(auto, R.id.recycle_view).size() == 2);
        // Each line joins device, factor, rule and A, plus B where the rule shows one.
        assertEquals(List.of("水肥一体机-01 土壤湿度 小于A 25.0", "水肥一体机-01 土壤温度 大于A并小于B 10.0 35.0"), conditions(auto));
        // The stored delays are 5 and 10, with action position 2 and logic position 0.
        assertEquals("5 10 2 0", text(auto, R.id.edit_delay_open) + " " + text(auto, R.id.edit_delay_colse) + " "
                + spinner(auto, R.id.spinner_action).getSelectedItemPosition() + " " + spinner(auto, R.id.spinner_logic).getSelectedItemPosition());
        shot(screen, "work_mode_auto");

        // A condition on EC值, refused until A and B fit its rule.
        click(auto, R.id.btn_add_condition);
        AddAutoModelConditionActivity add = startedActivity(AddAutoModelConditionActivity.class);
        assertEquals("添加条件", text(add.getWindow().getDecorView(), R.id.tv_title));
        View form = add.getWindow().getDecorView();
        // The factor spinner fills only after the device and factor queries answer; this
        // controller offers 3 factors.
        waitUntil("the sensors", () -> spinner(form, R.id.spinner_factor_name).getCount() == 3);
        // Devices are asked for with type 5, factors for 50000001 with enabled 1.
        assertEquals("5 50000001 1", last("getAllDevice").param("deviceType") + " " + last("getIrrigationFactor").param("deviceAddr")
                + " " + last("getIrrigationFactor").param("enabled"));
        // Another controller's sensor.
        select(form, R.id.spinner_device_name, 1);
        // Choosing device position 1 reloads the factors; the other controller has one.
        waitUntil("its sensor", () -> spinner(form, R.id.spinner_factor_name).getCount() == 1);
        select(form, R.id.spinner_trigger_condition, 2);
        // Rule position 2 keeps layout_5 gone, and saving with A empty is refused.
        assertEquals(View.GONE, form.findViewById(R.id.layout_5).getVisibility());
        assertEquals("参数A不能为空", toastAfterClick(form, R.id.btn_save));
        // Rule 5 needs both A and B with A strictly below B, so 5 against 5 is refused.
        select(form, R.id.spinner_trigger_condition, 5);
        type(form, R.id.edit_a, "5");
        assertEquals("参数B不能为空", toastAfterClick(form, R.id.btn_save));
        type(form, R.id.edit_b, "5");
        assertEquals("参数A应小于参数B", toastAfterClick(form, R.id.btn_save));
        // Rule 6 allows A equal to B but not above it: 6 against 5 is refused, then 1.5 passes.
        select(form, R.id.spinner_trigger_condition, 6);
        type(form, R.id.edit_a, "6");
        assertEquals("参数A应小于或等于参数B", toastAfterClick(form, R.id.btn_save));
        type(form, R.id.edit_a, "1.5");
        shot(add, "work_mode_add_condition");
        click(form, R.id.btn_save);
        returnResult(screen, add);
        // The new condition is appended as the third row, with 5 shown as 5.0.
        assertEquals("灌溉控制器-02 土壤湿度 小于A或大于B 1.5 5.0", conditions(auto).get(2));

        // The second condition opens with its sensor, rule, A and B, and its B changes.
        rows(auto, R.id.recycle_view).get(1).findViewById(R.id.tv_edit).performClick();
        AddAutoModelConditionActivity edit = startedActivity(AddAutoModelConditionActivity.class);
        View editForm = edit.getWindow().getDecorView();
        assertEquals("修改条件", text(editForm, R.id.tv_title));
        // The edit form selects the stored sensor only after the factor list loads, at position 1.
        waitUntil("the sensor chosen", () -> spinner(editForm, R.id.spinner_factor_name).getSelectedItemPosition() == 1);
        // Rule position 5 and the stored A and B come back as saved.
        assertEquals("5 10.0 35.0", spinner(editForm, R.id.spinner_trigger_condition).getSelectedItemPosition() + " "
                + text(editForm, R.id.edit_a) + " " + text(editForm, R.id.edit_b));
        type(editForm, R.id.edit_b, "30");
        click(editForm, R.id.btn_save);
        returnResult(screen, edit);
        assertEquals("水肥一体机-01 土壤温度 大于A并小于B 10.0 30.0", conditions(auto).get(1));

        // Pressing delete with nothing ticked is refused.
        assertEquals("请选择要删除的内容", toastAfterClick(auto, R.id.btn_del_condition));
        // Deleting the first row leaves the edited condition and the new one.
        deleteTicked(auto, 0, R.id.btn_del_condition);
        assertEquals(2, conditions(auto).size());
        type(auto, R.id.edit_delay_open, "3");
        type(auto, R.id.edit_delay_colse, "4");
        select(auto, R.id.spinner_action, 1);
        select(auto, R.id.spinner_logic, 1);
        saved(auto);
        JsonObject rule = lastBody("updateIrrigationControlRule");
        // Positions are mapped, not sent: action position 1 goes out as action 0, and logic
        // position 1 as rulesRelationship 2. The delays go as 3 and 4.
        assertEquals("5105 50000001 3 4 0 2", rule.get("factorId").getAsString() + " " + rule.get("deviceAddr").getAsString() + " "
                + rule.get("waitingTimeOpen") + " " + rule.get("waitingTimeOff") + " " + rule.get("action") + " " + rule.get("rulesRelationship"));
        JsonArray sentConditions = rule.getAsJsonArray("listIrrigationControlRule");
        // The second condition carries the other controller's factor 5201, with
        // autoParameterFactorId set to the valve's own 5105.
        assertEquals("5102 5201 5105", sentConditions.get(0).getAsJsonObject().get("factorId").getAsString() + " "
                + sentConditions.get(1).getAsJsonObject().get("factorId").getAsString() + " "
                + sentConditions.get(1).getAsJsonObject().get("autoParameterFactorId").getAsString());

        // Opened again, the screen reads the saved rules.
        View again = tab(workMode("2号电磁阀"), IrrigateAutoModelFragment.class);
        waitUntil("the rules read again", () -> conditions(again).equals(List.of(
                "水肥一体机-01 土壤温度 大于A并小于B 10.0 30.0", "灌溉控制器-02 土壤湿度 小于A或大于B 1.5 5.0")));
        // The stored codes map back to positions 1 and 1.
        assertEquals("3 4 1 1", text(again, R.id.edit_delay_open) + " " + text(again, R.id.edit_delay_colse) + " "
                + spinner(again, R.id.spinner_action).getSelectedItemPosition() + " " + spinner(again, R.id.spinner_logic).getSelectedItemPosition());
    }

    @Test
    public void averageRuleChecksItsBoundsBeforeSaving() {
        ControllerWorkModelActivity screen = workMode("1号电磁阀");
        screen.findViewById(R.id.radiobutton_type_2).performClick();
        View auto = tab(screen, IrrigateAutoModelFragment.class);
        // 1号电磁阀 has no automatic rule yet; once its delay shows 0 the tab is ready.
        waitUntil("the rule", () -> "0".equals(text(auto, R.id.edit_delay_open)));
        type(auto, R.id.edit_delay_open, "");
        // An empty opening delay is refused before the rule is checked.
        assertEquals("延迟开启时长不能为空", toastAfterClick(auto, R.id.btn_save));
        type(auto, R.id.edit_delay_open, "1");
        // 平均值 shows one overall rule with A and B.
        select(auto, R.id.spinner_logic, 2);
        assertEquals(View.VISIBLE, auto.findViewById(R.id.layout_5).getVisibility());
        shot(screen, "work_mode_average");
        type(auto, R.id.edit_a, "");
        assertEquals("参数A不能为空", toastAfterClick(auto, R.id.btn_save));
        // Rule position 3 shows B and needs A strictly below it, so 8 against 8 is refused.
        select(auto, R.id.spinner_trigger_condition, 3);
        assertTrue(auto.findViewById(R.id.edit_b).isShown());
        type(auto, R.id.edit_a, "8");
        type(auto, R.id.edit_b, "8");
        assertEquals("参数A应小于参数B", toastAfterClick(auto, R.id.btn_save));
        // Rule position 4 allows equal bounds: 9 over 8 is refused, then 8 and 8 saves.
        select(auto, R.id.spinner_trigger_condition, 4);
        type(auto, R.id.edit_a, "9");
        assertEquals("参数A应小于或等于参数B", toastAfterClick(auto, R.id.btn_save));
        type(auto, R.id.edit_a, "8");
        saved(auto);
        JsonObject rule = lastBody("updateIrrigationControlRule");
        // Logic position 2 goes out as rulesRelationship 3 and rule position 4 as "7", a JSON
        // string and therefore quoted; A and B print as 8.0.
        assertEquals("3 \"7\" 8.0 8.0", rule.get("rulesRelationship") + " " + rule.get("rule") + " " + rule.get("parameterA") + " " + rule.get("parameterB"));
    }

    @Test
    public void timingRulesAreEditedSavedAndReadBack() {
        ControllerWorkModelActivity screen = workMode("1号电磁阀");
        // This valve is stored in manual mode.
        assertTrue(checked(screen, R.id.radiobutton_type_1));
        screen.findViewById(R.id.radiobutton_type_3).performClick();
        View timing = tab(screen, IrrigateTimingModelFragment.class);
        waitUntil("the fixed points", () -> points(timing).size() == 2);
        // "--" marks a month and day left open.
        assertEquals(List.of("-- -- 6 0 开启 60", "-- -- 18 0 开启 60"), points(timing));
        shot(screen, "work_mode_timing");

        click(timing, R.id.btn_add_time_point);
        AddTimingModelForPointActivity point = startedActivity(AddTimingModelForPointActivity.class);
        View form = point.getWindow().getDecorView();
        assertEquals("添加时间点", text(form, R.id.tv_title));
        // Positions chosen: month 5, day 20, hour 9, minute 30, action 0.
        select(form, R.id.spinner_month, 5);
        select(form, R.id.spinner_day, 20);
        select(form, R.id.spinner_hour, 9);
        select(form, R.id.spinner_minute, 30);
        select(form, R.id.spinner_action, 0);
        type(form, R.id.edit_timing_keep, "15");
        shot(point, "work_mode_add_point");
        click(form, R.id.btn_save);
        returnResult(screen, point);
        // Hour position 9 reads back as 8, so this form's hour list sits one place above the hour.
        // Month, day and minute read as their positions, and action 0 is 无.
        assertEquals("5 20 8 30 无 15", points(timing).get(2));

        rows(timing, R.id.recycle_view).get(0).findViewById(R.id.tv_edit).performClick();
        AddTimingModelForPointActivity edit = startedActivity(AddTimingModelForPointActivity.class);
        View editForm = edit.getWindow().getDecorView();
        // The open month reads as position 0, hour 6 as position 7 and 开启 as action 2, which
        // matches the one-place hour offset.
        assertEquals("修改时间点 0 7 2 60", text(editForm, R.id.tv_title) + " " + spinner(editForm, R.id.spinner_month).getSelectedItemPosition() + " "
                + spinner(editForm, R.id.spinner_hour).getSelectedItemPosition() + " "
                + spinner(editForm, R.id.spinner_action).getSelectedItemPosition() + " " + text(editForm, R.id.edit_timing_keep));
        // Action 1 is 关闭, and an empty duration reads back as 0.
        select(editForm, R.id.spinner_action, 1);
        type(editForm, R.id.edit_timing_keep, "");
        click(editForm, R.id.btn_save);
        returnResult(screen, edit);
        assertEquals("-- -- 6 0 关闭 0", points(timing).get(0));

        // The second point, 18:00, is removed before saving.
        deleteTicked(timing, 1, R.id.btn_del_time_point);
        saved(timing);
        JsonArray sent = lastBody("updateIrrigationControlTiming").getAsJsonArray("irrigationControlTiming");
        assertEquals(2, sent.size());
        JsonObject added = sent.get(1).getAsJsonObject();
        // The added point goes out as type 0 with hour 8 and minute 30; 无 is sent as
        // dataModeAction -1 and the duration as 15.
        assertEquals("5104 0 5 20 8 30 -1 15", added.get("factorId").getAsString() + " " + added.get("type") + " " + added.get("month") + " "
                + added.get("day") + " " + added.get("hour") + " " + added.get("minute") + " " + added.get("dataModeAction") + " "
                + added.get("dataModeDuration"));

        // The weekly list is read when its tab is first shown.
        click(timing, R.id.btn_fixed_week);
        // Clicking the weekly button loads one stored weekly time.
        waitUntil("the weekly times", () -> weeks(timing).size() == 1);
        assertEquals("周一 7 30 开启 20", weeks(timing).get(0));
        click(timing, R.id.btn_add_time_point);
        AddTimingModelForWeekActivity week = startedActivity(AddTimingModelForWeekActivity.class);
        View weekForm = week.getWindow().getDecorView();
        // Weekday position 2 is 周三; on this form hour 21 and minute 15 are their own positions,
        // with no offset.
        select(weekForm, R.id.spinner_week, 2);
        select(weekForm, R.id.spinner_hour, 21);
        select(weekForm, R.id.spinner_minute, 15);
        type(weekForm, R.id.edit_timing_keep, "30");
        shot(week, "work_mode_add_week");
        click(weekForm, R.id.btn_save);
        // The new weekly time is appended after 周一.
        returnResult(screen, week);
        rows(timing, R.id.recycle_view).get(0).findViewById(R.id.tv_edit).performClick();
        AddTimingModelForWeekActivity weekEdit = startedActivity(AddTimingModelForWeekActivity.class);
        View weekEditForm = weekEdit.getWindow().getDecorView();
        // Weekday 0 is 周一, hour and minute sit at positions 7 and 30, and action 2 is 开启.
        assertEquals("修改时间点 0 7 30 2", text(weekEditForm, R.id.tv_title) + " " + spinner(weekEditForm, R.id.spinner_week).getSelectedItemPosition()
                + " " + spinner(weekEditForm, R.id.spinner_hour).getSelectedItemPosition() + " "
                + spinner(weekEditForm, R.id.spinner_minute).getSelectedItemPosition() + " "
                + spinner(weekEditForm, R.id.spinner_action).getSelectedItemPosition());
        select(weekEditForm, R.id.spinner_week, 6);
        click(weekEditForm, R.id.btn_save);
        returnResult(screen, weekEdit);
        assertEquals(List.of("周日 7 30 开启 20", "周三 21 15 关闭 30"), weeks(timing));
        saved(timing);
        // The weekly save sends two entries.
        assertEquals(2, lastBody("updateIrrigationControlTiming").getAsJsonArray("irrigationControlTiming").size());

        // Opened again, both lists read back as saved.
        screen = workMode("1号电磁阀");
        screen.findViewById(R.id.radiobutton_type_3).performClick();
        View again = tab(screen, IrrigateTimingModelFragment.class);
        waitUntil("the points read again", () -> points(again).equals(List.of("-- -- 6 0 关闭 0", "5 20 8 30 无 15")));
        click(again, R.id.btn_fixed_week);
        waitUntil("the weekly times read again", () -> weeks(again).equals(List.of("周日 7 30 开启 20", "周三 21 15 关闭 30")));
        // Deleting on the weekly tab leaves only 周三, with no save.
        deleteTicked(again, 0, R.id.btn_del_time_point);
        assertEquals(List.of("周三 21 15 关闭 30"), weeks(again));
    }

    @Test
    public void weeklyValveOpensOnTheTimingTab() {
        // 主水泵 is stored in timing mode, so its screen opens on the timing tab.
        ControllerWorkModelActivity screen = workMode("主水泵");
        assertTrue(checked(screen, R.id.radiobutton_type_3));
        View timing = tab(screen, IrrigateTimingModelFragment.class);
        // Its weekly list, three times, shows without pressing the weekly button.
        waitUntil("the weekly times", () -> weeks(timing).size() == 3);
        assertEquals(List.of("周一 6 0 开启 120", "周四 18 0 开启 60", "周日 20 0 关闭 0"), weeks(timing));
    }
}
