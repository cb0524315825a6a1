/*
 * Robolectric tests cover the spore-trap screens: live state and commands, the settings and work
 * schedule with their checks, the history and operation log with PDF export, the image grid with
 * delete and export, and the image detail pager. `control` signs in and opens the control screen
 * for an address; the other screens are reached from its menu or opened straight from
 * `device(addr)`. Address 40000001 answers as online and 40000002 as offline. Commands and saves
 * are checked against the JSON bodies recorded by `server` and against what the screen shows
 * afterwards. Exports are checked by the picked file's title and the PDF's text. The helpers
 * `device`, `host`, `text` and `type` come from WormLampTest.
 */
package com.norvotia.fbwormmonitor;

import static com.norvotia.fbwormmonitor.WormLampTest.device;
import static com.norvotia.fbwormmonitor.WormLampTest.host;
import static com.norvotia.fbwormmonitor.WormLampTest.text;
import static com.norvotia.fbwormmonitor.WormLampTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.activity.RealTimeSporePlantActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.SporePlantReportDetailsActivity;
import com.norvotia.fbwormmonitor.bean.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Spore traps (type 4), their settings, history, operation log, images and details. */
public class SporeTrapTest extends AppTestBase {

    /**
     * Signs in, opens the control screen for the given address, and returns it only after the live
     * state has been read.
     */
    private SporeDeviceControlActivity control(String addr) {
        signIn();
        Device device = device(addr);
        SporeDeviceControlActivity.goActivity(host(), device.getDeviceAddr(), device.getDeviceName(), device);
        SporeDeviceControlActivity screen = startedActivity(SporeDeviceControlActivity.class);
        // The address label is filled from the live state, so a matching label means the first
        // state has arrived.
        waitUntil("live state", () -> addr.equals(text(screen, R.id.tv_device_address_value)));
        return screen;
    }

    /** Moves the clock on (polls, the wait dialog's close) until the condition holds. */
    private static void advanceUntil(String what, java.util.function.BooleanSupplier condition) {
        // Unlike a bare waitUntil, each check here first moves the clock 500 ms, so timed polls
        // and delayed dialog closes can progress.
        waitUntil(what, () -> {
            advance(500);
            return condition.getAsBoolean();
        });
    }

    /** Confirms a command and waits for the state the trap reports 4 s later. */
    private void command(SporeDeviceControlActivity screen, int tile, int state, String module) {
        // The command inverts the shown state. If the label reads 开启, opt is 0 and the label must
        // read 关闭 afterwards; any other label gives opt 1, and the label must then read 开启.
        int opt = "开启".equals(text(screen, state)) ? 0 : 1;
        server.clearRequests();
        screen.findViewById(tile).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Every module command asks this same confirmation in the custom alert before anything is
        // sent.
        assertEquals("是否下发到设备", ((TextView) ask.findViewById(R.id.tv_alert_content)).getText().toString());
        ask.findViewById(R.id.tv_alert_confirm).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog is taken right after confirming, before the request goes out, so that
        // its later closing can be checked.
        waitUntil(module, () -> !sent("UserDevice/issuedInstructions").isEmpty());
        String body = sent("UserDevice/issuedInstructions").get(0).body();
        // Module and opt must sit next to each other, in this order, in the JSON body.
        assertTrue(body, body.contains("\"module\":\"" + module + "\",\"opt\":" + opt));
        // Passes only once both the flipped label shows and the wait dialog has closed.
        advanceUntil(module + " state", () -> text(screen, state).equals(opt == 1 ? "开启" : "关闭") && !wait.isShowing());
    }

    @Test
    public void trapShowsItsStateAndTakesCommands() {
        SporeDeviceControlActivity screen = control("40000001");
        assertEquals("500", text(screen, R.id.tv_single_move_pulse_sampling_value));
        assertEquals("128000", text(screen, R.id.tv_cumulative_pulse_sampling_value));
        // The trap's door stands open: the alarm shows.
        assertEquals("开", text(screen, R.id.tv_device_door_status_value));
        // The Y-axis bar takes its maximum of 55000 and its position of 2400 from the live state.
        // The label below it repeats the same value.
        ProgressBar y = screen.findViewById(R.id.seekbar_y);
        assertEquals(55000, y.getMax());
        assertEquals(2400, y.getProgress());
        assertEquals("当前值：2400", text(screen, R.id.tv_y_show_current));
        assertEquals("自动模式", text(screen, R.id.tv_mode_type));
        // In automatic mode the module tiles are disabled, and they are enabled once the trap
        // reports manual mode.
        assertFalse(screen.findViewById(R.id.btn_layout_suction_fan).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_alarm_hint).getVisibility());

        // Manual mode: asked, sent as mode 2, the buttons can be pressed once the trap reports it.
        server.clearRequests();
        screen.findViewById(R.id.btn_layout_mode).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否修改为手动运行模式？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("mode sent", () -> !sent("UserDevice/modeSwitch").isEmpty());
        // Manual mode goes out as mode 2 in the modeSwitch body.
        assertTrue(sent("UserDevice/modeSwitch").get(0).body().contains("\"mode\":2"));
        advanceUntil("manual mode", () -> "手动模式".equals(text(screen, R.id.tv_mode_type)));
        assertTrue(screen.findViewById(R.id.btn_layout_suction_fan).isEnabled());
        screenshot(screen.getWindow().getDecorView(), "spore_control");

        // The camera needs the light source on.
        screen.findViewById(R.id.btn_layout_camera_action).performClick();
        // The camera is refused with a toast while the light source is off. That is why the light
        // source is commanded last among the modules, just before the camera.
        assertEquals("请先开启光源", ShadowToast.getTextOfLatestToast());
        // Each command flips one module and waits for the trap's new report before the next
        // command starts.
        command(screen, R.id.btn_layout_suction_fan, R.id.tv_suction_fan_status, "inducedDraft");
        command(screen, R.id.btn_layout_exhaust_fan, R.id.tv_exhaust_fan_status, "exhaust");
        command(screen, R.id.btn_layout_sampling_port_motor, R.id.tv_sampling_port_motor_status, "samplingMotor");
        command(screen, R.id.btn_layout_carrier_band_motor, R.id.tv_carrier_band_motor_status, "carrierMotor");
        command(screen, R.id.btn_layout_light_source, R.id.tv_light_source_status, "illuminant");
        server.clearRequests();
        screen.findViewById(R.id.btn_layout_camera_action).performClick();
        waitUntil("photo", () -> !sent("UserDevice/issuedInstructions").isEmpty());
        // The first camera tap sends photograph with opt 1 and no confirmation dialog.
        assertTrue(sent("UserDevice/issuedInstructions").get(0).body().contains("\"module\":\"photograph\",\"opt\":1"));
        // Once the start is taken, the next tap stops the camera.
        Dialog wait = ShadowDialog.getLatestDialog();
        // The second tap is made only after the wait dialog has closed.
        advanceUntil("photo taken", () -> !wait.isShowing());
        server.clearRequests();
        screen.findViewById(R.id.btn_layout_camera_action).performClick();
        waitUntil("photo stop", () -> !sent("UserDevice/issuedInstructions").isEmpty());
        assertTrue(sent("UserDevice/issuedInstructions").get(0).body().contains("\"module\":\"photograph\",\"opt\":0"));
    }

    @Test
    public void offlineTrapShowsOverlayAndCommandTimesOut() {
        SporeDeviceControlActivity screen = control("40000002");
        // The offline overlay shows because the server answers this address as offline.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.offline_layout).getVisibility());
        screen.findViewById(R.id.btn_layout_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running pending tasks makes sure the wait dialog is shown before it is fetched.
        advance(0);
        Dialog wait = ShadowDialog.getLatestDialog();
        // With the trap offline, the wait text turns to a timeout message and a toast reports that
        // the command failed.
        waitUntil("timeout", () -> "操作超时".equals(((TextView) wait.findViewById(R.id.tv_wait)).getText().toString()));
        assertEquals("设备离线，指令下发失败", ShadowToast.getTextOfLatestToast());
        // A further second closes the wait dialog.
        advance(1000);
        assertFalse(wait.isShowing());
    }

    /**
     * Opens the settings for an address. It returns once the schedule is filled or the offline
     * overlay shows, so it serves both online and offline traps.
     */
    private SporeDeviceConfigInfoActivity settings(String addr) {
        SporeDeviceConfigInfoActivity.goActivity(host(), device(addr));
        SporeDeviceConfigInfoActivity screen = startedActivity(SporeDeviceConfigInfoActivity.class);
        waitUntil("schedule", () -> !text(screen, R.id.edit_data_time_work).isEmpty()
                || screen.findViewById(R.id.offline_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String chosen(SporeDeviceConfigInfoActivity screen, int spinner) {
        return (String) ((Spinner) screen.findViewById(spinner)).getSelectedItem();
    }

    /**
     * The hour spinner is searched by label, but the minute spinner is set by position, so a
     * minute spinner's position must equal its value (position 45 holds "45").
     */
    private static void choose(SporeDeviceConfigInfoActivity screen, int hours, String h, int minutes, String m) {
        Spinner spinner = screen.findViewById(hours);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (h.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        ((Spinner) screen.findViewById(minutes)).setSelection(Integer.parseInt(m));
    }

    /**
     * Presses save for the schedule and expects the given refusal toast.
     */
    private static void saveRefused(SporeDeviceConfigInfoActivity screen, String why) {
        screen.findViewById(R.id.btn_save_work).performClick();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trapSettingsAndScheduleAreSavedAndReadBack() {
        menu(control("40000001"), R.id.device_action_info);
        SporeDeviceConfigInfoActivity screen = startedActivity(SporeDeviceConfigInfoActivity.class);
        // Waits until the start time reads 08:00, which shows the schedule has been filled from
        // the server.
        waitUntil("schedule", () -> "08:00".equals(text(screen, R.id.edit_data_time_work)));
        assertEquals("2", chosen(screen, R.id.spinner_time_h));
        assertEquals("1", chosen(screen, R.id.spinner_time_h_interval));
        assertEquals("30", chosen(screen, R.id.spinner_time_m_interval));
        assertEquals("30", chosen(screen, R.id.spinner_time_m_sampling));
        assertEquals("500", text(screen, R.id.edit_carrier_tape));
        assertEquals("55000", text(screen, R.id.edit_cumulative_pulse_upper_limit));
        screenshot(screen.getWindow().getDecorView(), "spore_config");
        // the spinners have room for two digits
        TextView thirty = (TextView) ((Spinner) screen.findViewById(R.id.spinner_time_m_sampling)).getSelectedView();
        // The selected view's inner width must fit the measured width of "30", so two-digit values
        // are not cut off.
        assertTrue(thirty.getWidth() - thirty.getTotalPaddingLeft() - thirty.getTotalPaddingRight() >= thirty.getPaint().measureText("30"));

        // Each choose and save checks one rule in turn: an interval of 0:00 is refused, and so is
        // 24:05, which is over 24 hours. Then a valid 2:00 interval is set.
        choose(screen, R.id.spinner_time_h_interval, "0", R.id.spinner_time_m_interval, "0");
        saveRefused(screen, "工作间隔不能为0分");
        choose(screen, R.id.spinner_time_h_interval, "24", R.id.spinner_time_m_interval, "5");
        saveRefused(screen, "工作间隔不能超过24小时");
        choose(screen, R.id.spinner_time_h_interval, "2", R.id.spinner_time_m_interval, "0");
        choose(screen, R.id.spinner_time_h_sampling, "0", R.id.spinner_time_m_sampling, "0");
        saveRefused(screen, "采样时长不能为0分");
        // A sampling time of 2:10 is 130 minutes, over the 120-minute limit.
        choose(screen, R.id.spinner_time_h_sampling, "2", R.id.spinner_time_m_sampling, "10");
        saveRefused(screen, "采样时长不能超过120分");
        choose(screen, R.id.spinner_time_h_sampling, "0", R.id.spinner_time_m_sampling, "45");
        saveRefused(screen, "工作时长应大于采样+工作间隔");

        choose(screen, R.id.spinner_time_h, "3", R.id.spinner_time_m, "0");
        type(screen, R.id.edit_carrier_tape, "600");
        type(screen, R.id.edit_cumulative_pulse_upper_limit, "50000");
        screen.findViewById(R.id.btn_save_work).performClick();
        waitUntil("saved", screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String body = sent("UserDevice/updateAutoMode").get(0).body();
        // Hour and minute pairs go out joined by a comma, and the begin time gains seconds.
        assertTrue(body, body.contains("\"beginTime\":\"08:00:00\",\"runHour\":\"3,0\",\"workInterval\":\"2,0\","
                + "\"samplingTime\":\"0,45\",\"pulseUpperLimit\":50000,\"singlePulse\":600"));

        SporeDeviceConfigInfoActivity again = settings("40000001");
        assertEquals("3", chosen(again, R.id.spinner_time_h));
        assertEquals("45", chosen(again, R.id.spinner_time_m_sampling));
        assertEquals("600", text(again, R.id.edit_carrier_tape));
        // An empty data-save interval is refused with a toast before anything is sent.
        type(again, R.id.edit_data_time_interval, "");
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("数据保存间隔不能为空", ShadowToast.getTextOfLatestToast());
        type(again, R.id.edit_data_time_interval, "15");
        type(again, R.id.edit_term_name_value, "东区孢子仪");
        again.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", again::isFinishing);
        SporeDeviceConfigInfoActivity third = settings("40000001");
        assertEquals("东区孢子仪", text(third, R.id.edit_term_name_value));
        assertEquals("15", text(third, R.id.edit_data_time_interval));

        // The offline trap shows the overlay and disables the schedule's save button.
        SporeDeviceConfigInfoActivity offline = settings("40000002");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.offline_layout).getVisibility());
        assertFalse(offline.findViewById(R.id.btn_save_work).isEnabled());
    }

    /** Unticks all rows but the first, exports, and gives the PDF's text. */
    private static String export(SporeDeviceHistoryDataActivity screen, View tab, String name) throws Exception {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitUntil("rows drawn", () -> list.getChildCount() > 0);
        tab.findViewById(R.id.img_select_all).performClick();
        list.getChildAt(0).findViewById(R.id.img_selected).performClick();
        tab.findViewById(R.id.img_downLoad).performClick();
        String[] title = new String[1];
        // pick is handed the one-slot array; the test then reads the chosen file's title from it.
        File file = pick(screen, title);
        assertTrue(title[0], title[0].startsWith(name));
        return pdf(file);
    }

    @Test
    public void historyAndOperationLogShowAndExport() throws Exception {
        menu(control("40000001"), R.id.device_action_history);
        SporeDeviceHistoryDataActivity screen = startedActivity(SporeDeviceHistoryDataActivity.class);
        BottomNavigationView nav = screen.findViewById(R.id.nav_view);
        // The history screen has exactly two tabs: the state history and the operation log.
        assertEquals(2, nav.getMenu().size());
        View history = tab(screen, R.id.worm_report, 0);
        // At least 23 rows is taken as a full day of history.
        waitUntil("a day of history", () -> rows(history.findViewById(R.id.recyclerView)) >= 23);
        assertEquals("40000001", sent("UserDevice/getSporeAnalyzeHistoryData").get(0).param("deviceAddr"));
        screenshot(screen.getWindow().getDecorView(), "spore_history");
        String pdf = export(screen, history, "孢子捕捉仪-01_实时状态记录_");
        assertTrue(pdf, pdf.contains("孢子捕捉仪-01") && pdf.contains("东区示范园") && pdf.contains("记录总数"));

        ShadowAlertDialog.reset();
        View log = tab(screen, R.id.worm_control, 1);
        waitForAnswer();
        // Switching to the seven-day range must bring in at least 14 operation rows.
        log.findViewById(R.id.radiobutton_seven_day).performClick();
        waitUntil("a week of operations", () -> rows(log.findViewById(R.id.recyclerView)) >= 14);
        pdf = export(screen, log, "孢子捕捉仪-01_设备操作记录_");
        assertTrue(pdf, pdf.contains("用户名") && pdf.contains("admin"));
    }

    /**
     * Opens the image grid from the control screen's menu and waits for a week of pictures.
     */
    private RealTimeSporePlantActivity images() {
        menu(control("40000001"), R.id.device_action_realtime_plant);
        RealTimeSporePlantActivity screen = startedActivity(RealTimeSporePlantActivity.class);
        weekOfPictures(screen);
        return screen;
    }

    @Test
    public void imagesShowAndChosenOnesAreDeletedOrExported() throws Exception {
        RealTimeSporePlantActivity screen = images();
        assertEquals("孢子实时图", text(screen, R.id.tv_title_name));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // The first tile's drawable has an intrinsic width of 640, so the downloaded image is
        // shown.
        assertEquals(640, ((ImageView) grid.getChildAt(0).findViewById(R.id.img_worm_report)).getDrawable().getIntrinsicWidth());
        int before = rows(grid);
        screenshot(screen.getWindow().getDecorView(), "spore_images");

        // Select mode shows a checkbox on each tile, and the next lines tick the first two.
        screen.findViewById(R.id.img_selected).performClick();
        waitUntil("ticks", () -> grid.getChildAt(0).findViewById(R.id.img_checkbox).getVisibility() == View.VISIBLE);
        grid.getChildAt(0).findViewById(R.id.img_checkbox).performClick();
        grid.getChildAt(1).findViewById(R.id.img_checkbox).performClick();
        screen.findViewById(R.id.img_selected_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();
        waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the clock moves on so the grid reloads with two fewer items.
        advance(1000);
        waitUntil("read again", () -> rows(grid) == before - 2);
        // The two deleted record ids go out as one comma-joined string.
        assertTrue(sent("UserDevice/delSporeAnalyzerData").get(0).body().matches("\\{\"recordId\":\"\\d+,\\d+\"}"));

        // The reload clears the drawables, so the test waits for them before ticking again.
        waitUntil("pictures", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.img_worm_report)).getDrawable() != null);
        advance(500);
        grid.getChildAt(0).findViewById(R.id.img_checkbox).performClick();
        screen.findViewById(R.id.img_selected_down).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edit_pdffile_name)).setText("孢子图片");
        name.findViewById(R.id.btn_sure).performClick();
        String[] title = new String[1];
        String pdf = pdf(pick(screen, title));
        assertTrue(title[0], title[0].startsWith("孢子图片_"));
        assertTrue(pdf, pdf.contains("设备名称：孢子捕捉仪-01") && pdf.contains("采样时间："));
    }

    @Test
    public void imageOpensInDetailAndExports() throws Exception {
        RealTimeSporePlantActivity grid = images();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // The third tile's time is kept to find the matching detail page.
        String time = ((TextView) list.getChildAt(2).findViewById(R.id.tv_report_time)).getText().toString();
        list.getChildAt(2).performClick();
        SporePlantReportDetailsActivity screen = startedActivity(SporePlantReportDetailsActivity.class);
        assertEquals("孢子实时图", text(screen, R.id.tv_title_name));
        // The pager opens at index 2, the tile that was tapped.
        assertEquals(2, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        // The pager keeps several fragments alive, so the page is chosen by its sampling-time text
        // and not by its position.
        View page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && ("采样时间：" + time).equals(
                        ((TextView) f.getView().findViewById(R.id.tv_sampling_time)).getText().toString()))
                .findFirst().get().getView();
        ImageView picture = page.findViewById(R.id.img_worm_report);
        waitUntil("picture", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        screenshot(screen.getWindow().getDecorView(), "spore_image_detail");
        // Tapping the picture opens a dialog, which is closed again before the export.
        picture.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.btn_download).performClick();
        // Downloading starts an activity for result, and pick answers it.
        waitUntil("picker", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        String[] title = new String[1];
        String pdf = pdf(pick(screen, title));
        assertTrue(title[0], title[0].startsWith("孢子捕捉仪-01_"));
        assertTrue(pdf, pdf.contains("设备名称：孢子捕捉仪-01") && pdf.contains("采样时间：" + time));
    }
}
