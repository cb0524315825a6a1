/*
 * Walks the lamp screens against the local server, starting from a device taken from the home
 * list. Most tests go through control(), which signs in and waits for the live state, then open
 * settings, history, captures or charts from its menu. Commands are checked in the recorded
 * wormOper body and in the state the screen shows afterwards; exports by picking a file and
 * reading the PDF's text. advance moves the clock to close wait dialogs, finish timeouts and reach
 * the next poll.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.activity.AgreementActivity;
import com.norvotia.fbwormmonitor.activity.RealTimeWormPlantActivity;
import com.norvotia.fbwormmonitor.activity.WormPlantReportDetailsActivity;
import com.norvotia.fbwormmonitor.activity.WormRegionalStatisticsActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.http.HttpService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import standin.server.StandInServer;

/** Insect-trap lamps (types 0 and 6), their settings, reports, logs, captures and charts. */
public class WormLampTest extends AppTestBase {

    /** The app's own client, as every model uses it. */
    static class Api extends BaseModel {
        /**
         * Hands BaseModel's httpService to the test's static helpers.
         */
        HttpService service() {
            return httpService;
        }
    }

    /** The device as the home list hands it to the lamp screens. */
    static Device device(String addr) {
        // blockingFirst waits for the answer on the test thread, and getData is read directly
        // because no transformer is applied.
        List<Device> devices = new Api().service().getDevicesForGroupByGroupId("").blockingFirst().getData();
        for (Device d : devices) {
            if (addr.equals(d.getDeviceAddr())) {
                return d;
            }
        }
        // An unknown address fails here, naming the address, instead of with a null device later.
        throw new AssertionError("no device " + addr);
    }

    /** A screen the app's routing starts from another one. */
    static Activity host() {
        // AgreementActivity is built and resumed only to have a running Activity to start others
        // from.
        return Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private WormDeviceControlActivity control(String addr) {
        signIn();
        Device device = device(addr);
        WormDeviceControlActivity.goActivity(host(), device.getDeviceAddr(), device.getDeviceName(), device);
        WormDeviceControlActivity screen = startedActivity(WormDeviceControlActivity.class);
        // The address label fills only once the live state arrives, so the returned screen is
        // ready for commands.
        waitUntil("live state", () -> addr.equals(text(screen, R.id.tv_device_address_value)));
        return screen;
    }

    /** Confirms the "是否下发到设备" dialog a control tile opens. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text is checked before confirming, so a different dialog fails the test.
        assertEquals("是否下发到设备", ((TextView) dialog.findViewById(R.id.tv_alert_content)).getText().toString());
        dialog.findViewById(R.id.tv_alert_confirm).performClick();
    }

    @Test
    public void lampShowsItsStateAndTakesCommands() {
        WormDeviceControlActivity screen = control("16000002");
        assertEquals("太阳能虫情测报灯-02", text(screen, R.id.tv_device_name_info));
        assertEquals("15%", text(screen, R.id.tv_battery_level_value));
        assertEquals("有雨", text(screen, R.id.tv_rainfall_condition_value));
        assertEquals("手动模式", text(screen, R.id.tv_mode_type));
        assertEquals("关闭", text(screen, R.id.tv_led_lamps_status));
        assertTrue(screen.findViewById(R.id.btn_layout_led_lamps).isEnabled());
        screenshot(screen.getWindow().getDecorView(), "worm_control");

        // The lure lamp: confirm, the wait dialog, the command, the new state read back.
        server.clearRequests();
        screen.findViewById(R.id.btn_layout_led_lamps).performClick();
        confirm();
        // After confirming, the wait dialog is the latest dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("数据下发设备执回中...", ((TextView) wait.findViewById(R.id.tv_wait)).getText().toString());
        waitUntil("lamp on", () -> "开启".equals(text(screen, R.id.tv_led_lamps_status)));
        StandInServer.Recorded order = sent("UserDevice/wormOper").get(0);
        // The body is used as the failure message, so a failure shows what was sent.
        assertTrue(order.body(), order.body().contains("\"module\":\"attractWorm\"") && order.body().contains("\"opt\":1"));
        // The wait dialog stays open until another second passes.
        advance(1000);
        assertFalse(wait.isShowing());

        // Each other part goes out under its module name, off when the lamp reports it on.
        int[] tiles = {R.id.btn_layout_rain_baffle, R.id.btn_layout_killworm_baffle, R.id.btn_layout_drying_baffle,
                R.id.btn_layout_move_worm_device, R.id.btn_layout_shake_device, R.id.btn_layout_killworm_control,
                R.id.btn_layout_drying_control, R.id.btn_layout_fillin_light};
        int[] states = {R.id.tv_rain_baffle_status, R.id.tv_killworm_baffle_status, R.id.tv_drying_baffle_status,
                R.id.tv_move_worm_device_status, R.id.tv_shake_device_status, R.id.tv_killworm_control_status,
                R.id.tv_drying_control_status, R.id.tv_fillin_light_status};
        String[] modules = {"rainFlap", "wormFlap", "dryingFlap", "moveWorm", "shake", "insecticide", "drying", "fillLight"};
        for (int i = 0; i < tiles.length; i++) {
            int state = states[i];
            // The command opposes the shown state: 开启 sends opt 0, anything else sends 1, and the
            // wait expects the flipped label.
            int opt = "开启".equals(text(screen, state)) ? 0 : 1;
            // Clearing requests makes get(0) this tile's command.
            server.clearRequests();
            screen.findViewById(tiles[i]).performClick();
            confirm();
            waitUntil(modules[i], () -> text(screen, state).equals(opt == 1 ? "开启" : "关闭"));
            assertTrue(sent("UserDevice/wormOper").get(0).body()
                    .contains("\"module\":\"" + modules[i] + "\",\"opt\":" + opt));
            // Each pass lets the wait dialog close before the next tile is pressed.
            advance(1000);
        }
        // The fill light is off now: the camera is refused until it is on again.
        assertEquals("关闭", text(screen, R.id.tv_fillin_light_status));
        screen.findViewById(R.id.btn_layout_camera_action).performClick();
        assertEquals("请先开启补光灯", ShadowToast.getTextOfLatestToast());
        // With the light on again, the camera starts, and once that is taken the next tap stops it.
        screen.findViewById(R.id.btn_layout_fillin_light).performClick();
        confirm();
        waitUntil("fill light on", () -> "开启".equals(text(screen, R.id.tv_fillin_light_status)));
        advance(1000);
        // opt 1 starts the camera and opt 0 stops it; the icon's selected state follows each
        // answer.
        for (int opt : new int[]{1, 0}) {
            server.clearRequests();
            screen.findViewById(R.id.btn_layout_camera_action).performClick();
            waitUntil("camera " + opt, () -> screen.findViewById(R.id.image_camera_action).isSelected() == (opt == 1));
            assertTrue(sent("UserDevice/wormOper").get(0).body().contains("\"module\":\"camera\",\"opt\":" + opt));
            advance(1000);
        }

        // Automatic mode: asked, sent as mode 1, and the parts can no longer be pressed.
        server.clearRequests();
        screen.findViewById(R.id.btn_layout_mode).performClick();
        // The mode tile asks through a platform AlertDialog rather than the app's confirm dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否修改为自动运行模式？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("auto mode", () -> "自动模式".equals(text(screen, R.id.tv_mode_type)));
        assertTrue(sent("UserDevice/wormOper").get(0).body().contains("\"module\":\"mode\",\"opt\":1"));
        assertFalse(screen.findViewById(R.id.btn_layout_led_lamps).isEnabled());

        // The state is read again every 20 s.
        advance(1000);
        server.clearRequests();
        advance(20_000);
        waitUntil("next poll", () -> sent("UserDevice/WormDeviceRealData").size() == 1);
    }

    @Test
    public void offlineLampShowsOverlayAndCommandTimesOut() {
        WormDeviceControlActivity screen = control("16000003");
        // The offline overlay shows on an offline lamp's screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.offline_layout).getVisibility());
        screenshot(screen.getWindow().getDecorView(), "worm_control_offline");

        screen.findViewById(R.id.btn_layout_led_lamps).performClick();
        confirm();
        Dialog wait = ShadowDialog.getLatestDialog();
        // No answer comes for an offline lamp, so the wait text turns to 操作超时 and the refusal is
        // toasted.
        waitUntil("timeout", () -> "操作超时".equals(((TextView) wait.findViewById(R.id.tv_wait)).getText().toString()));
        assertEquals("设备离线，指令下发失败", ShadowToast.getTextOfLatestToast());
        advance(1000);
        assertFalse(wait.isShowing());
    }


    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private WormDeviceConfigInfoActivity settings(String addr) {
        WormDeviceConfigInfoActivity.goActivity(host(), device(addr));
        WormDeviceConfigInfoActivity screen = startedActivity(WormDeviceConfigInfoActivity.class);
        // The wait ends either way: the start time filled in, or the offline overlay shown.
        waitUntil("schedule", () -> !text(screen, R.id.edit_data_time_work).isEmpty()
                || screen.findViewById(R.id.offline_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void lampSettingsAndScheduleAreSavedAndReadBack() {
        WormDeviceControlActivity control = control("16000001");
        menu(control, R.id.device_action_info);
        WormDeviceConfigInfoActivity screen = startedActivity(WormDeviceConfigInfoActivity.class);
        waitUntil("schedule", () -> "19:00".equals(text(screen, R.id.edit_data_time_work)));
        Spinner hours = screen.findViewById(R.id.spinner_time);
        // The hours spinner holds strings, so its item compares with "8".
        assertEquals("8", hours.getSelectedItem());
        assertEquals("30", text(screen, R.id.edit_duration_lead_worm));
        assertEquals("85.0", text(screen, R.id.edit_insecticidal_temp));
        assertEquals("60", text(screen, R.id.edit_data_time_interval));
        screenshot(screen.getWindow().getDecorView(), "worm_config");

        // The refusals of the schedule.
        type(screen, R.id.edit_duration_lead_worm, "5");
        screen.findViewById(R.id.btn_save_work).performClick();
        assertEquals("引虫时长应10分钟起步", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_duration_lead_worm, "25");
        // 96 is outside the 75–95 range.
        type(screen, R.id.edit_insecticidal_temp, "96");
        screen.findViewById(R.id.btn_save_work).performClick();
        assertEquals("杀虫温度设置范围应在75℃~95℃", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_insecticidal_temp, "90");
        // The drying temperature has the same range and a separate empty-field message.
        type(screen, R.id.edit_drying_temp, "70");
        screen.findViewById(R.id.btn_save_work).performClick();
        assertEquals("烘干温度温度设置范围应在75℃~95℃", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_drying_temp, "");
        screen.findViewById(R.id.btn_save_work).performClick();
        assertEquals("烘干温度不能为空", ShadowToast.getTextOfLatestToast());

        // A new start time from the picker, four hours, and the temperatures.
        screen.findViewById(R.id.edit_data_time_work).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's time is written zero-padded as 06:05.
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", text(screen, R.id.edit_data_time_work));
        // Position 3 holds "4" hours, which reopening confirms.
        hours.setSelection(3);
        type(screen, R.id.edit_drying_temp, "80");
        type(screen, R.id.edit_drying_temp_o, "3");
        screen.findViewById(R.id.btn_save_work).performClick();
        // A successful save finishes the screen, which ends the wait.
        waitUntil("saved", screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String body = sent("UserDevice/modWormAutoMode").get(0).body();
        // beginTime gains seconds, runHour goes as the number 4, and the insecticide temperature
        // goes under insecticideHum.
        assertTrue(body, body.contains("\"beginTime\":\"06:05:00\"") && body.contains("\"runHour\":4")
                && body.contains("\"attractWormTime\":25") && body.contains("\"insecticideHum\":90"));

        // The basic settings: the offline time must be at least 1, then the name is saved.
        WormDeviceConfigInfoActivity again = settings("16000001");
        assertEquals("06:05", text(again, R.id.edit_data_time_work));
        assertEquals("4", ((Spinner) again.findViewById(R.id.spinner_time)).getSelectedItem());
        assertEquals("25", text(again, R.id.edit_duration_lead_worm));
        // The drying offset 3 comes back as 3.0.
        assertEquals("3.0", text(again, R.id.edit_drying_temp_o));
        // An offline time of 0 is refused, as is an empty name.
        type(again, R.id.edit_offline_time_interval, "0");
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("离线判断时间应大于等于1", ShadowToast.getTextOfLatestToast());
        type(again, R.id.edit_term_name_value, "");
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        type(again, R.id.edit_term_name_value, "东区测报灯");
        type(again, R.id.edit_offline_time_interval, "45");
        again.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", again::isFinishing);

        WormDeviceConfigInfoActivity third = settings("16000001");
        assertEquals("东区测报灯", text(third, R.id.edit_term_name_value));
        assertEquals("45", text(third, R.id.edit_offline_time_interval));
    }

    @Test
    public void offlineLampScheduleCannotBeSaved() {
        signIn();
        WormDeviceConfigInfoActivity screen = settings("16000003");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.offline_layout).getVisibility());
        // An offline lamp's schedule save button is disabled.
        assertFalse(screen.findViewById(R.id.btn_save_work).isEnabled());
    }



    private WormDeviceHistoryDataActivity history(String addr) {
        menu(control(addr), R.id.device_action_history);
        return startedActivity(WormDeviceHistoryDataActivity.class);
    }

    @Test
    public void reportsOverARangeShowAndChosenOnesExport() throws Exception {
        WormDeviceHistoryDataActivity screen = history("16000002");
        assertEquals("太阳能虫情测报灯-02", text(screen, R.id.tv_device_name));
        View tab = tab(screen, R.id.worm_report, 0);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // rows counts the list's items; the later wait on getChildCount makes sure a row view
        // exists before it is read.
        waitUntil("a day of reports", () -> rows(list) >= 23);
        StandInServer.Recorded query = sent("UserDevice/WormDeviceHistory").get(0);
        assertEquals("16000002", query.param("deviceAddr"));
        waitUntil("rows drawn", () -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("西区种植基地", ((TextView) first.findViewById(R.id.tv_area_value)).getText().toString());
        String content = ((TextView) first.findViewById(R.id.tv_content_value)).getText().toString();
        // A report's content spans several lines.
        assertTrue(content, content.contains("\n"));
        screenshot(screen.getWindow().getDecorView(), "worm_reports");

        // Everything is ticked after a query; untick all but the first row.
        assertTrue(tab.findViewById(R.id.img_select_all).isSelected());
        // Select-all clears every tick; ticking the first row then leaves select-all off.
        tab.findViewById(R.id.img_select_all).performClick();
        first.findViewById(R.id.img_selected).performClick();
        assertFalse(tab.findViewById(R.id.img_select_all).isSelected());

        tab.findViewById(R.id.img_downLoad).performClick();
        String[] title = new String[1];
        // The title array lets pick hand back the document title as well as the file.
        File file = pick(screen, title);
        assertTrue(title[0], title[0].startsWith("太阳能虫情测报灯-02_实时状态记录_"));
        String pdf = pdf(file);
        assertTrue(pdf, pdf.contains("太阳能虫情测报灯-02") && pdf.contains("16000002") && pdf.contains("记录总数"));
        // The PDF holds the first line of the ticked row's content.
        assertTrue(pdf, pdf.contains(content.split("\n")[0]));
    }

    @Test
    public void turnedHistoryKeepsOneReportListForItsLamp() {
        menu(control("16000002"), R.id.device_action_history);
        ActivityController<WormDeviceHistoryDataActivity> screen = Robolectric.buildActivity(WormDeviceHistoryDataActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        // The screen is built from the menu's intent so it can be recreated; the first answer
        // lands before requests are cleared.
        waitForAnswer();
        server.clearRequests();
        // Turning the phone recreates the screen with its tabs restored.
        WormDeviceHistoryDataActivity turned = screen.recreate().get();
        waitUntil("the query again", () -> !sent("UserDevice/WormDeviceHistory").isEmpty());
        assertEquals("16000002", sent("UserDevice/WormDeviceHistory").get(0).param("deviceAddr"));
        // Only one fragment may be visible after recreation.
        long shown = turned.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count();
        assertEquals(1, shown);
    }

    @Test
    public void operationLogShowsAndExports() throws Exception {
        WormDeviceHistoryDataActivity screen = history("16000002");
        View tab = tab(screen, R.id.worm_control, 1);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitForAnswer();
        // The seven-day button queries the log again.
        tab.findViewById(R.id.radiobutton_seven_day).performClick();
        waitUntil("a week of operations", () -> rows(list) >= 12);
        // Index 1 is the seven-day query; the one before it came from the tab's first load.
        StandInServer.Recorded query = sent("UserDevice/EquipmentOperationRecord").get(1);
        assertEquals("16000002", query.param("deviceAddr"));
        waitUntil("rows drawn", () -> list.getChildCount() > 0);
        assertEquals("admin", ((TextView) list.getChildAt(0).findViewById(R.id.tv_operation_user)).getText().toString());
        screenshot(screen.getWindow().getDecorView(), "worm_operations");

        tab.findViewById(R.id.img_downLoad).performClick();
        String[] title = new String[1];
        File file = pick(screen, title);
        assertTrue(title[0], title[0].startsWith("太阳能虫情测报灯-02_设备操作记录_"));
        String pdf = pdf(file);
        assertTrue(pdf, pdf.contains("用户名") && pdf.contains("admin") && pdf.contains("补光灯"));
    }

    @Test
    public void trendChartGetsTheRangesReports() {
        WormDeviceHistoryDataActivity screen = history("16000001");
        View tab = tab(screen, R.id.worm_chart, 1);
        ShadowWebView web = shadowOf((android.webkit.WebView) tab.findViewById(R.id.web_view));
        // The chart page loads from the app's assets.
        assertEquals("file:///android_asset/trendAnalysis.html", web.getLastLoadedUrl());

        // Nothing is asked until a range is chosen; a begin after the end is refused.
        assertTrue(sent("UserDevice/WormAnalyzeReport").isEmpty());
        tab.findViewById(R.id.linear_choose_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText("2030-01-02 00:00:00");
        ((TextView) range.findViewById(R.id.tv_end_time)).setText("2030-01-01 00:00:00");
        range.findViewById(R.id.btn_sure).performClick();
        // The refusal comes as an AlertDialog message, not a toast.
        assertEquals("开始时间必须早于结束时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Built with the app's own TimeUtil at offsets -7 and 1, so the sent startTime compares
        // exactly.
        String begin = com.norvotia.fbwormmonitor.util.TimeUtil.getStartOrEndTime(-7);
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText(begin);
        ((TextView) range.findViewById(R.id.tv_end_time)).setText(com.norvotia.fbwormmonitor.util.TimeUtil.getStartOrEndTime(1));
        range.findViewById(R.id.btn_sure).performClick();
        waitUntil("chart data", () -> web.getLastEvaluatedJavascript() != null);
        StandInServer.Recorded query = sent("UserDevice/WormAnalyzeReport").get(0);
        assertEquals(begin, query.param("startTime"));
        String js = web.getLastEvaluatedJavascript();
        // Data reaches the page as a loadCurveData call; analyseData holds JSON inside a string
        // value, hence the quote before [{.
        assertTrue(js, js.startsWith("javascript:loadCurveData([{") && js.contains("\"analyseData\":\"[{"));
        assertTrue(text(screen, R.id.tv_time_range).startsWith(begin + "~"));
    }

    private RealTimeWormPlantActivity captures() {
        menu(control("16000001"), R.id.device_action_realtime_plant);
        RealTimeWormPlantActivity screen = startedActivity(RealTimeWormPlantActivity.class);
        weekOfPictures(screen);
        return screen;
    }

    @Test
    public void capturesShowAndChosenOnesAreDeletedOrExported() throws Exception {
        RealTimeWormPlantActivity screen = captures();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // The count before deleting, compared with the count afterwards.
        int before = rows(grid);
        StandInServer.Recorded query = sent("UserDevice/WormAnalyzeReport").get(1);
        assertEquals("16000001", query.param("deviceAddr"));
        // The platform's 640x480 picture, not the loading placeholder.
        assertEquals(640, ((ImageView) grid.getChildAt(0).findViewById(R.id.img_worm_report)).getDrawable().getIntrinsicWidth());
        screenshot(screen.getWindow().getDecorView(), "worm_captures");

        // Nothing chosen: both actions refuse.
        screen.findViewById(R.id.img_selected_del).performClick();
        assertEquals("请选择要删除的内容", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.img_selected_down).performClick();
        assertEquals("请选择要下载的内容", ShadowToast.getTextOfLatestToast());

        // Choose two and delete them on the platform; the grid is read again.
        screen.findViewById(R.id.img_selected).performClick();
        // The button turns to 取消选择 and each cell shows its checkbox.
        assertEquals("取消选择", text(screen, R.id.img_selected));
        waitUntil("ticks", () -> grid.getChildAt(0).findViewById(R.id.img_checkbox).getVisibility() == View.VISIBLE);
        // The first cell's time is kept to tell when the grid has redrawn.
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_report_time)).getText().toString();
        grid.getChildAt(0).findViewById(R.id.img_checkbox).performClick();
        grid.getChildAt(1).findViewById(R.id.img_checkbox).performClick();
        screen.findViewById(R.id.img_selected_del).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_alert_confirm).performClick();
        waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        advance(1000);
        waitUntil("deleted", () -> rows(grid) == before - 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        String ids = sent("UserDevice/delWormReport").get(0).body();
        // Both ids go out as one comma-joined string, such as {"recordId":"12,34"}.
        assertTrue(ids, ids.matches("\\{\"recordId\":\"\\d+,\\d+\"}"));
        waitUntil("grid redrawn", () -> !first.equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_report_time)).getText().toString()));

        // Choose one (an analysed capture) and export it under a typed name.
        waitUntil("pictures", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.img_worm_report)).getDrawable() != null);
        advance(500);
        grid.getChildAt(0).findViewById(R.id.img_checkbox).performClick();
        screen.findViewById(R.id.img_selected_down).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // An empty name is refused and the dialog stays open.
        name.findViewById(R.id.btn_sure).performClick();
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.edit_pdffile_name)).setText("虫情图片");
        name.findViewById(R.id.btn_sure).performClick();
        assertFalse(name.isShowing());
        String[] title = new String[1];
        File file = pick(screen, title);
        // The export title is the typed name followed by an underscore and ends in .pdf.
        assertTrue(title[0], title[0].startsWith("虫情图片_") && title[0].endsWith(".pdf"));
        String pdf = pdf(file);
        assertTrue(pdf, pdf.contains("设备名称：虫情测报灯-01") && pdf.contains("采样时间：") && pdf.contains("个；")
                && pdf.contains("分析员：系统识别"));
    }

    @Test
    public void captureOpensInDetailZoomsAndExports() throws Exception {
        RealTimeWormPlantActivity grid = captures();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        String time = ((TextView) list.getChildAt(3).findViewById(R.id.tv_report_time)).getText().toString();
        list.getChildAt(3).performClick();
        WormPlantReportDetailsActivity screen = startedActivity(WormPlantReportDetailsActivity.class);
        assertEquals("设备名称：虫情测报灯-01", text(screen, R.id.tv_device_name));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The pager opens on the tapped cell's index and holds one page per grid item.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(rows(list), pager.getAdapter().getCount());
        // Neighbouring pages may be built too, so the page whose sampling time matches the tapped
        // cell is chosen.
        View page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && ("采样时间：" + time).equals(
                        ((TextView) f.getView().findViewById(R.id.tv_sampling_time)).getText().toString()))
                .findFirst().get().getView();
        RecyclerView counts = page.findViewById(R.id.recycle_worm_count);
        assertTrue(rows(counts) > 0);
        assertEquals("分析员：系统识别", ((TextView) page.findViewById(R.id.tv_analyse_person)).getText().toString());
        ImageView picture = page.findViewById(R.id.img_worm_report);
        // The picture counts as loaded once it is a BitmapDrawable.
        waitUntil("boxed picture", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        screenshot(screen.getWindow().getDecorView(), "worm_capture_detail");

        // The picture opens in the zoom dialog.
        picture.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(((ImageView) zoom.findViewById(R.id.imageview_head_big)).getDrawable() != null);
        zoom.dismiss();

        page.findViewById(R.id.btn_download).performClick();
        // The export starts asynchronously; the wait ends when the file picker is requested.
        waitUntil("picker", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        String[] title = new String[1];
        File file = pick(screen, title);
        assertTrue(title[0], title[0].startsWith("虫情测报灯-01_"));
        String pdf = pdf(file);
        assertTrue(pdf, pdf.contains("设备名称：虫情测报灯-01") && pdf.contains("采样时间：" + time) && pdf.contains("个；"));
    }

    @Test
    public void regionalCountsGoToTheChart() {
        signIn();
        WormRegionalStatisticsActivity.goActivity(host());
        WormRegionalStatisticsActivity screen = startedActivity(WormRegionalStatisticsActivity.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view));
        assertEquals("file:///android_asset/zonalStatistics.html", web.getLastLoadedUrl());

        // A range without an area, then the area from the platform's groups.
        screen.findViewById(R.id.linear_choose_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        String begin = com.norvotia.fbwormmonitor.util.TimeUtil.getStartOrEndTime(-10);
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText(begin);
        range.findViewById(R.id.btn_sure).performClick();
        // A range without an area is refused.
        assertEquals("请选择要查询的区域", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.linear_choose_area).performClick();
        waitUntil("groups", () -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView groups = popup.getContentView().findViewById(R.id.pop_list);
        // The popup lists three groups; position 1 is 西区种植基地.
        waitUntil("group rows", () -> groups.getChildCount() == 3);
        screenshot(popup.getContentView(), "worm_regional_groups");
        groups.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals("西区种植基地", text(screen, R.id.tv_selected_group_name));

        // With the range already set, choosing the area sends the query at once.
        waitUntil("chart data", () -> web.getLastEvaluatedJavascript() != null);
        StandInServer.Recorded query = sent("UserDevice/getWormHistoryByGroup").get(0);
        // The second group's id goes out as 2.
        assertEquals("2", query.param("groupId"));
        assertEquals(begin, query.param("startTime"));
        String js = web.getLastEvaluatedJavascript();
        // Only this group's lamp, -02, reaches the chart; -01 must not appear.
        assertTrue(js, js.startsWith("javascript:loadCurveData([{") && js.contains("太阳能虫情测报灯-02")
                && !js.contains("虫情测报灯-01"));
    }
}
