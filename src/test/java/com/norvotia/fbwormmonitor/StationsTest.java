/*
 * Drives the app's weather and soil station screens under Robolectric and checks both what each
 * screen shows and which requests it sent to the inherited server. Each test signs in, opens a
 * station through station(), then reaches settings, node settings, history or print screens by
 * menu items, row clicks and startedActivity, using waitUntil wherever a screen fills in after a
 * request. The private helpers find views by id or by fixed child positions, and field() reads
 * private fields by reflection, so they depend on the current layout nesting and field names.
 * Request checks go through sent(...), and server.clearRequests() lets a test prove that refused
 * input sent nothing. The PDF tests pick an output file, read its text back flattened and compare
 * it with the rows shown on screen.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.activity.BluetoothPrintForDeviceActivity;
import com.norvotia.fbwormmonitor.activity.BluetoothPrintForNodeActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.DeviceNodeItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.activity.DeviceNodeItemHistoryDataActivity;
import com.norvotia.fbwormmonitor.base.VideoBaseActivity;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.fragment.DeviceItemHisDataChartFragment;
import com.norvotia.fbwormmonitor.fragment.DeviceNodeItemHisDataChartFragment;
import com.norvotia.fbwormmonitor.presenter.DeviceNodePrintHisDataPresenter;
import com.norvotia.fbwormmonitor.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/** Weather and soil stations, their nodes, settings, history and its PDF export. */
public class StationsTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps products such as 7 * DAY and the
     * differences of parsed times in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** A station's screen, opened as the Home tab and the alarm notifications open it. */
    private static DeviceItemInfoActivity station(String address) {
        // A bare Activity is built and set up only to be the launching context for
        // goDeviceNodeActivity; startedActivity then builds the station screen that call asked
        // for.
        DeviceItemInfoActivity.goDeviceNodeActivity(Robolectric.buildActivity(Activity.class).setup().get(), address);
        DeviceItemInfoActivity screen = startedActivity(DeviceItemInfoActivity.class);
        RecyclerView nodes = screen.findViewById(R.id.recycle_device_node);
        // The node list fills only after its requests are answered, so this waits for at least one
        // laid-out row; callers then use row() on positions without waiting for the list itself.
        waitUntil("the nodes", () -> nodes.getChildCount() > 0);
        return screen;
    }

    private static String text(View root, int id) {
        // The cast fails with ClassCastException if the id belongs to a non-text view, and a
        // missing id fails on the null returned by findViewById.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(Activity screen, int listId, int position) {
        return item(screen.findViewById(listId), position);
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition stays null until that row is bound and laid out; the
        // lambda cannot hand the holder out, so it is looked up a second time once present.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    private static EditText edit(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * T is decided by the caller's assignment, so a wrong target type fails with
     * ClassCastException there. The owning class is passed separately because getDeclaredField
     * sees only fields declared on that exact class, which is why mPresenter is read through
     * VideoBaseActivity.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The rows of a PanelListView table: a header row over a list, scrolled sideways together. */
    private static ListView table(Activity screen) {
        ViewGroup panel = screen.findViewById(R.id.panel_listview);
        // Returns null while the panel has no children, which waitUntil polls for; otherwise it
        // walks panel, its first child, that child's first child, and takes index 1 there, the
        // list below the header that headerTitle reads at index 0.
        return panel.getChildCount() == 0 ? null : (ListView) ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(1);
    }

    private static Fragment current(Activity screen) {
        // Returns the first fragment that is not hidden, or null when every fragment is hidden or
        // none is added; the chart tests rely on the shown page being the only visible one.
        for (Fragment f : ((AppCompatActivity) screen).getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The chart page of the shown chart fragment has loaded; returns the script Java then ran. */
    private static String chartScript(Activity screen) {
        WebView web = current(screen).getView().findViewById(R.id.web_view);
        // Checking the loaded URL first makes a chart fragment that never loaded its page fail
        // here rather than on a null script.
        assertEquals("file:///android_asset/chartline.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView renders nothing, so the page-finished callback is called by hand;
        // the fragment's client then evaluates its script, which getLastEvaluatedJavascript
        // returns.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return shadowOf(web).getLastEvaluatedJavascript();
    }


    /** Text without its spaces and line breaks, as table cells wrap it. */
    private static String flat(String text) {
        // \s covers spaces, tabs and line breaks, so "2020-01-01 00:00:00" becomes
        // "2020-01-0100:00:00", the way a wrapped PDF cell reads back.
        return text.replaceAll("\\s", "");
    }

    /** The text of the PDF the screen reports saved, without spaces and line breaks. */
    private static String savedPdfText(File pdf) throws Exception {
        // The file's text is read before the alert is checked; the expected alert message includes
        // its trailing space exactly.
        String text = pdf(pdf);
        assertEquals("PDF已保存 ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return flat(text);
    }

    @Test
    public void stationNodesShowLiveValuesUnitsAndAlarms() {
        signIn();
        DeviceItemInfoActivity screen = station("20000001");
        View air = row(screen, R.id.recycle_device_node, 0);
        // Values are read only after the first node's status has turned to the online word, since
        // before that the row can show placeholder text.
        waitUntil("the live values", () -> text(air, R.id.tv_status).equals("在线"));
        assertEquals("气象站-01", text(screen.getWindow().getDecorView(), R.id.tv_device_name));
        // Both requests must carry the station address, one for the station details and one for
        // the live values.
        assertEquals("20000001", sent("UserDevice/UserDeviceParticulars").get(0).param("deviceAddr"));
        assertEquals("20000001", sent("UserDevice/WeatherDeviceRealData").get(0).param("deviceAddr"));

        assertEquals("空气温湿度", text(air, R.id.tv_device_node_name));
        // One decimal with an optional minus: "-3.5℃" matches, "21℃" or "21.50℃" does not.
        assertTrue(text(air, R.id.tv_temp_value).matches("-?\\d+\\.\\d℃"));
        assertTrue(text(air, R.id.tv_hum_value).matches("\\d+\\.\\d%RH"));
        View co2 = row(screen, R.id.recycle_device_node, 2);
        assertEquals("报警", text(co2, R.id.tv_status));
        assertTrue(text(co2, R.id.tv_temp_value).endsWith("ppm"));
        // An alarmed node paints its value in the statusred color, compared as a resolved int
        // against the text's current color.
        assertEquals(screen.getColor(R.color.statusred), ((TextView) co2.findViewById(R.id.tv_temp_value)).getCurrentTextColor());
        // A one-value node such as CO2 hides the second value field entirely rather than leaving
        // it blank.
        assertEquals(View.GONE, co2.findViewById(R.id.tv_hum_value).getVisibility());
        assertTrue(text(row(screen, R.id.recycle_device_node, 3), R.id.tv_temp_value).matches("有雨|无雨"));
        screenshot(screen.getWindow().getDecorView(), "station_nodes");

        // polled again every minute
        server.clearRequests();
        // After clearing, one simulated minute must produce exactly one new live-value request,
        // proving the screen polls on a one-minute timer.
        advance(60_000);
        waitUntil("the next poll", () -> sent("UserDevice/WeatherDeviceRealData").size() == 1);

        // an offline station lists its nodes offline, without values
        DeviceItemInfoActivity offline = station("20000002");
        // Station 20000002 is the offline one; its first node shows the offline word and hides its
        // value field.
        View node = row(offline, R.id.recycle_device_node, 0);
        assertEquals("离线", text(node, R.id.tv_status));
        assertEquals(View.GONE, node.findViewById(R.id.tv_temp_value).getVisibility());
    }

    @Test
    public void stationOpenedForAnotherAccountLoadsNothing() {
        signIn();
        // The userId extra names an account other than the signed-in one, which the screen must
        // detect before loading.
        Intent intent = new Intent(app(), DeviceItemInfoActivity.class)
                .putExtra("deviceAddress", "20000001").putExtra("userId", "someone");
        server.clearRequests();
        // setup() runs the create, start and resume steps synchronously, so the toast and the
        // empty request list can be checked at once without waiting.
        Robolectric.buildActivity(DeviceItemInfoActivity.class, intent).setup();
        assertEquals("报警信息不在当前账号", toast());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void stationSettingsAreCheckedSavedAndReadBack() {
        signIn();
        // The settings screen is reached through the station's device_action_info menu item and
        // shows values loaded from the server.
        menu(station("20000001"), R.id.device_action_info);
        DeviceItemConfigInfoActivity config = startedActivity(DeviceItemConfigInfoActivity.class);
        View page = config.getWindow().getDecorView();
        EditText name = config.findViewById(R.id.edit_term_name_value);
        EditText data = config.findViewById(R.id.tv_data_time_interval);
        EditText offline = config.findViewById(R.id.tv_offline_time_interval);
        assertEquals("气象站-01", name.getText().toString());
        assertEquals("20000001", text(page, R.id.tv_device_address));
        assertEquals("东区示范园", text(page, R.id.tv_device_area));
        assertEquals("113.66/34.78", text(page, R.id.tv_device_location));
        assertEquals("60", data.getText().toString());
        assertEquals("30", offline.getText().toString());
        screenshot(page, "station_settings");

        // the interval fields take whole numbers from 0 only
        data.setText("");
        data.append("-");
        data.append("a");
        // Neither the minus sign nor the letter is accepted, so the field stays empty; the digits
        // then go in unchanged.
        assertEquals("", data.getText().toString());
        data.append("15");
        assertEquals("15", data.getText().toString());

        server.clearRequests();
        // A single space counts as an empty name, so the name is checked after trimming.
        name.setText(" ");
        config.findViewById(R.id.btn_save).performClick();
        assertEquals("设备名称不能为空", toast());
        name.setText("气象站-东");
        data.setText("");
        config.findViewById(R.id.btn_save).performClick();
        // The checks run in order and stop at the first failure: blank name, then empty data
        // interval, then an offline interval below 1.
        assertEquals("数据保存间隔不能为空", toast());
        data.setText("15");
        offline.setText("0");
        config.findViewById(R.id.btn_save).performClick();
        assertEquals("离线判断时间应大于等于1", toast());
        // None of the refused saves reached the server, since the requests were cleared before the
        // first attempt.
        assertTrue(server.requests().isEmpty());

        offline.setText("20");
        config.findViewById(R.id.btn_save).performClick();
        // The settings screen finishes itself once the save succeeds, so isFinishing marks the
        // save as done.
        waitUntil("the save", config::isFinishing);
        assertEquals("保存成功", toast());
        String body = sent("UserDevice/modDevice").get(0).body();
        // The intervals go out as JSON numbers without quotes, the name and address as strings;
        // passing body as the message shows it when the check fails.
        assertTrue(body, body.contains("\"deviceAddr\":\"20000001\"") && body.contains("\"deviceName\":\"气象站-东\"")
                && body.contains("\"saveDateInterval\":15") && body.contains("\"offlineInterval\":20"));

        // Reopening the station shows the new name from a fresh load, proving the change was
        // stored on the server and not only on the closed screen.
        DeviceItemInfoActivity again = station("20000001");
        assertEquals("气象站-东", text(again.getWindow().getDecorView(), R.id.tv_device_name));
        menu(again, R.id.device_action_info);
        DeviceItemConfigInfoActivity reread = startedActivity(DeviceItemConfigInfoActivity.class);
        assertEquals("15", edit(reread, R.id.tv_data_time_interval).getText().toString());
        assertEquals("20", edit(reread, R.id.tv_offline_time_interval).getText().toString());
    }

    @Test
    public void nodeChannelsAreCheckedSavedAndReadBack() {
        signIn();
        DeviceItemInfoActivity screen = station("20000001");
        // The row's menu icon opens the node's settings; row 0 is the two-channel air node with
        // temperature and humidity.
        row(screen, R.id.recycle_device_node, 0).findViewById(R.id.img_menu).performClick();
        DeviceNodeItemConfigInfoActivity config = startedActivity(DeviceNodeItemConfigInfoActivity.class);
        EditText name = config.findViewById(R.id.edit_term_name_value);
        waitUntil("the node", () -> name.getText().length() > 0);
        // The node is loaded by its termId, 1 for this node.
        assertEquals("1", sent("UserDevice/getWeatherTerm").get(0).param("termId"));
        assertEquals("空气温湿度", name.getText().toString());
        assertEquals("温度", edit(config, R.id.tv_analog1_name).getText().toString());
        assertEquals("%RH", edit(config, R.id.tv_analog2_unit).getText().toString());
        assertEquals(View.VISIBLE, config.findViewById(R.id.layout_analog1).getVisibility());
        assertEquals(View.VISIBLE, config.findViewById(R.id.layout_analog2).getVisibility());
        screenshot(config.getWindow().getDecorView(), "station_node_settings");

        server.clearRequests();
        edit(config, R.id.tv_digits).setText("");
        config.findViewById(R.id.btn_save).performClick();
        assertEquals("小数位数不能为空", toast());
        edit(config, R.id.tv_digits).setText("2");
        edit(config, R.id.tv_analog1_min).setText("40");
        config.findViewById(R.id.btn_save).performClick();
        // Analog 1's lower bound of 40 is refused against its loaded upper bound; -5 is accepted
        // afterwards.
        assertEquals("模拟量1下限应小于上限", toast());
        edit(config, R.id.tv_analog1_min).setText("-5");
        edit(config, R.id.tv_analog2_max).setText("5");
        config.findViewById(R.id.btn_save).performClick();
        // Analog 2's upper bound of 5 is refused against its lower bound, after analog 1 was made
        // valid, so each channel is checked separately.
        assertEquals("模拟量2下限应小于上限", toast());
        assertTrue(server.requests().isEmpty());

        name.setText("百叶箱温湿度");
        edit(config, R.id.tv_analog1_unit).setText("°C");
        edit(config, R.id.tv_analog2_max).setText("90");
        config.findViewById(R.id.btn_save).performClick();
        waitUntil("the save", config::isFinishing);
        assertEquals("保存成功", toast());
        String body = sent("UserDevice/modWeatherTermData").get(0).body();
        // digits, temMin and humMax go out as numbers, the unit and name as strings; the humidity
        // upper bound 90 fixes the refused value.
        assertTrue(body, body.contains("\"termId\":1") && body.contains("\"termName\":\"百叶箱温湿度\"") && body.contains("\"digits\":2")
                && body.contains("\"temTag\":\"°C\"") && body.contains("\"temMin\":-5") && body.contains("\"humMax\":90"));

        // The settings are reopened from the same station screen, which stays open below the
        // finished settings screen.
        row(screen, R.id.recycle_device_node, 0).findViewById(R.id.img_menu).performClick();
        DeviceNodeItemConfigInfoActivity reread = startedActivity(DeviceNodeItemConfigInfoActivity.class);
        waitUntil("the node", () -> edit(reread, R.id.edit_term_name_value).getText().length() > 0);
        assertEquals("百叶箱温湿度", edit(reread, R.id.edit_term_name_value).getText().toString());
        assertEquals("-5", edit(reread, R.id.tv_analog1_min).getText().toString());

        // a one-channel node shows only its first channel and saves with the hidden one as loaded
        row(screen, R.id.recycle_device_node, 1).findViewById(R.id.img_menu).performClick();
        DeviceNodeItemConfigInfoActivity light = startedActivity(DeviceNodeItemConfigInfoActivity.class);
        waitUntil("the node", () -> edit(light, R.id.edit_term_name_value).getText().length() > 0);
        assertEquals(View.GONE, light.findViewById(R.id.layout_analog2).getVisibility());
        // 150000 is accepted for the single light channel, so no fixed upper limit applies to it.
        edit(light, R.id.tv_analog1_max).setText("150000");
        light.findViewById(R.id.btn_save).performClick();
        waitUntil("the save", light::isFinishing);
        assertEquals("保存成功", toast());
        row(screen, R.id.recycle_device_node, 1).findViewById(R.id.img_menu).performClick();
        DeviceNodeItemConfigInfoActivity lightAgain = startedActivity(DeviceNodeItemConfigInfoActivity.class);
        waitUntil("the node", () -> edit(lightAgain, R.id.edit_term_name_value).getText().length() > 0);
        assertEquals("150000", edit(lightAgain, R.id.tv_analog1_max).getText().toString());
    }

    @Test
    public void stationHistoryShowsAsTableAndChartOverEachRange() {
        signIn();
        menu(station("20000001"), R.id.device_action_history);
        DeviceItemHistoryDataActivity history = startedActivity(DeviceItemHistoryDataActivity.class);
        // The table is absent until the first history answer arrives, so this waits for table() to
        // stop returning null.
        waitUntil("the table", () -> table(history) != null);
        StandInServer.Recorded asked = sent("UserDevice/WeatherDeviceHistory").get(0);
        // An empty termId asks for the whole station rather than one node.
        assertEquals("", asked.param("termId"));
        // The default range spans exactly one day: end minus start must be 86,400,000 ms.
        assertEquals(DAY, DateUtil.StringDateTime(asked.param("endTime")).getTime() - DateUtil.StringDateTime(asked.param("startTime")).getTime());
        int hours = table(history).getAdapter().getCount();
        // About one row per hour for a day, allowing one row either side of 24.
        assertTrue(hours >= 23 && hours <= 25);
        List<?> first = (List<?>) table(history).getAdapter().getItem(0);
        // Times in "yyyy-MM-dd HH:mm:ss" form sort as text in time order, so compareTo checks that
        // the first row is not before the range start.
        assertTrue(((String) first.get(0)).compareTo(asked.param("startTime")) >= 0);
        // The table shows two decimals, unlike the one decimal on the live screen; column 5 holds
        // one of the two rain words.
        assertTrue(first.get(1) + "", ((String) first.get(1)).matches("-?\\d+\\.\\d\\d"));
        assertTrue(((String) first.get(5)).matches("有雨|无雨"));
        assertEquals("温度(℃)", headerTitle(history, 1));
        screenshot(history.getWindow().getDecorView(), "station_history_table");

        history.findViewById(R.id.radiobutton_seven_day).performClick();
        // Seven days at about one row per hour give about 168 rows, over 100; a month gives about
        // 720, over 600.
        waitUntil("seven days", () -> table(history) != null && table(history).getAdapter().getCount() > 100);
        asked = sent("UserDevice/WeatherDeviceHistory").get(1);
        assertEquals(7 * DAY, DateUtil.StringDateTime(asked.param("endTime")).getTime() - DateUtil.StringDateTime(asked.param("startTime")).getTime());
        history.findViewById(R.id.radiobutton_one_month).performClick();
        waitUntil("a month", () -> table(history) != null && table(history).getAdapter().getCount() > 600);

        // a chosen range: the end must come after the beginning
        history.findViewById(R.id.radiobutton_select_data).performClick();
        // The custom-range button opens a dialog, which is the latest dialog here.
        Dialog range = ShadowDialog.getLatestDialog();
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText("2020-01-02 00:00:00");
        ((TextView) range.findViewById(R.id.tv_end_time)).setText("2020-01-01 00:00:00");
        range.findViewById(R.id.btn_sure).performClick();
        assertEquals("开始时间必须早于结束时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused range sent no request: only the one-day, seven-day and month requests exist.
        assertEquals(3, sent("UserDevice/WeatherDeviceHistory").size());
        // A one-day range from three to two days ago, formatted as the dialog expects, so its
        // table holds at most 25 rows.
        String begin = DateUtil.formatDatetime(System.currentTimeMillis() - 3 * DAY);
        String end = DateUtil.formatDatetime(System.currentTimeMillis() - 2 * DAY);
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText(begin);
        ((TextView) range.findViewById(R.id.tv_end_time)).setText(end);
        range.findViewById(R.id.btn_sure).performClick();
        waitUntil("the chosen range", () -> sent("UserDevice/WeatherDeviceHistory").size() == 4
                && table(history).getAdapter().getCount() <= 25);
        // The request's start time is exactly the text typed into the dialog.
        assertEquals(begin, sent("UserDevice/WeatherDeviceHistory").get(3).param("startTime"));

        history.findViewById(R.id.tv_his_show_type).performClick();
        waitUntil("the chart", () -> current(history) instanceof DeviceItemHisDataChartFragment && current(history).getView() != null);
        // After switching to the chart, the toggle's label changes to the word for the table view.
        assertEquals("数据表", text(history.getWindow().getDecorView(), R.id.tv_his_show_type));
        String script = chartScript(history);
        // The script opens with the chart title and then the first table row's time, so chart and
        // table come from the same data.
        assertTrue(script, script.startsWith("javascript:test('历史曲线',\"" + ((List<?>) table(history).getAdapter().getItem(0)).get(0)));
        // Series are named node name, channel and unit, and the escaped quotes show the series
        // JSON is passed inside a quoted script string.
        assertTrue(script, script.contains("空气温湿度-温度(℃)") && script.contains("二氧化碳-CO2(ppm)") && script.contains("\\\"type\\\":\\\"line\\\""));
        screenshot(history.getWindow().getDecorView(), "station_history_chart");
    }

    @Test
    public void stationHistoryClosesItsSpinnerWhenTheStationCannotBeRead() {
        signIn();
        DeviceItemInfoActivity station = station("20000001");
        // After the reset the server no longer accepts the signed-in session.
        server.reset(); // the platform has ended the session
        menu(station, R.id.device_action_history);
        startedActivity(DeviceItemHistoryDataActivity.class);
        // The latest dialog is the progress spinner the history screen shows on start.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the spinner closed", () -> !progress.isShowing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The history itself was never requested, because reading the station failed first.
        assertTrue(sent("UserDevice/WeatherDeviceHistory").isEmpty());
    }

    private static String headerTitle(Activity screen, int column) {
        // The header row is the list's sibling at index 0 under the same parent that table()
        // walks, so column indexes match the row lists' indexes.
        ViewGroup header = (ViewGroup) ((ViewGroup) table(screen).getParent()).getChildAt(0);
        return ((TextView) header.getChildAt(column)).getText().toString();
    }

    @Test
    public void stationHistoryExportsChosenChannelsToPdf() throws Exception {
        signIn();
        menu(station("20000001"), R.id.device_action_history);
        DeviceItemHistoryDataActivity history = startedActivity(DeviceItemHistoryDataActivity.class);
        waitUntil("the table", () -> table(history) != null);
        history.findViewById(R.id.img_printer).performClick();
        BluetoothPrintForDeviceActivity print = startedActivity(BluetoothPrintForDeviceActivity.class);
        waitUntil("the rows", () -> table(print) != null);
        RecyclerView channels = print.findViewById(R.id.recycle_device_node_name);
        // The print screen lists five channels to choose from.
        assertEquals(5, channels.getAdapter().getItemCount());
        assertEquals("温度(℃)", headerTitle(print, 1));
        screenshot(print.getWindow().getDecorView(), "station_print");

        // one to four channels: a fifth is refused, then the CO2 column is dropped for the rain one
        item(channels, 4).performClick();
        // A fifth pick is refused, showing that four channels start selected.
        assertEquals("最多选择4个数据项", toast());
        // Unpicking channel 3 frees a place, so channel 4 is then accepted and becomes header
        // column 4.
        item(channels, 3).performClick();
        item(channels, 4).performClick();
        waitUntil("the new columns", () -> "雨雪".equals(headerTitle(print, 4)));
        // The row count is taken after the columns change and later matched against the PDF's
        // record total.
        int rows = table(print).getAdapter().getCount();

        print.findViewById(R.id.img_share).performClick();
        String title = print.getIntent().getStringExtra("deviceName");
        String[] suggested = new String[1];
        // pick stores the name the screen suggested in suggested[0] and returns the chosen file.
        File pdf = pick(print, suggested);
        // The name is the device name, then start and end joined by "~", then ".pdf", taken from
        // the second history request, the one the print screen sent after the history screen's
        // first.
        assertEquals(title + sent("UserDevice/WeatherDeviceHistory").get(1).param("startTime") + "~"
                + sent("UserDevice/WeatherDeviceHistory").get(1).param("endTime") + ".pdf", suggested[0]);
        String text = savedPdfText(pdf);
        assertTrue(text, text.contains("气象站-01") && text.contains("设备名称") && text.contains("记录时间") && text.contains("20000001"));
        // Spaces are removed by flat, so a node name, channel label and column label read as one
        // run.
        assertTrue(text, text.contains("空气温湿度温度(℃)最大值") && text.contains("降雨雨雪最小值") && !text.contains("CO2"));
        assertTrue(text, text.contains("记录总数" + rows));
        // The first row time of the history table appears in the PDF, so both screens cover the
        // same records.
        assertTrue(text, text.contains(flat((String) ((List<?>) table(history).getAdapter().getItem(0)).get(0))));
    }

    @Test
    public void nodeHistoryShowsAsTableOrChartAndUnlocksEditing() throws Exception {
        signIn();
        // Station 30000001 is the soil station; tapping a row, not its menu icon, opens that
        // node's history.
        DeviceItemInfoActivity screen = station("30000001");
        row(screen, R.id.recycle_device_node, 0).performClick();
        DeviceNodeItemHistoryDataActivity history = startedActivity(DeviceNodeItemHistoryDataActivity.class);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        waitUntil("the rows", () -> rows.getAdapter().getItemCount() > 0);
        StandInServer.Recorded asked = sent("UserDevice/WeatherDeviceHistory").get(0);
        assertEquals("30000001", asked.param("deviceAddr"));
        // The request names both the station and the node, termId 11.
        assertEquals("11", asked.param("termId"));
        View page = history.getWindow().getDecorView();
        assertEquals("土壤温湿度(20cm)", text(page, R.id.tv_relay_name));
        assertEquals("土壤温度(℃)", text(page, R.id.tv_temp_title));
        assertEquals("土壤含水率(%)", text(page, R.id.tv_hum_title));
        // The range label shows the requested start and end joined by "~".
        assertEquals(asked.param("startTime") + "~" + asked.param("endTime"), text(page, R.id.tv_time_horizon));
        assertTrue(text(item(rows, 0), R.id.tv_temp_value).matches("-?\\d+\\.\\d\\d"));
        // The row's selection mark stays hidden while editing is locked.
        assertEquals(View.GONE, item(rows, 0).findViewById(R.id.img_selected).getVisibility());
        screenshot(page, "node_history_table");

        // a range without records
        history.findViewById(R.id.radiobutton_select_data).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((TextView) range.findViewById(R.id.tv_begin_time)).setText("2020-01-01 00:00:00");
        ((TextView) range.findViewById(R.id.tv_end_time)).setText("2020-01-02 00:00:00");
        range.findViewById(R.id.btn_sure).performClick();
        // An empty answer clears the rows, shows a toast and makes tv_empty visible.
        waitUntil("the empty answer", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals("查询数据为空", toast());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty).getVisibility());
        history.findViewById(R.id.radiobutton_seven_day).performClick();
        waitUntil("seven days", () -> rows.getAdapter().getItemCount() > 100);

        advance(2000);
        history.findViewById(R.id.tv_his_show_type).performClick();
        waitUntil("the chart", () -> current(history) instanceof DeviceNodeItemHisDataChartFragment && current(history).getView() != null);
        String script = chartScript(history);
        assertTrue(script, script.contains("土壤温度(℃)") && script.contains("土壤含水率(%)"));
        screenshot(page, "node_history_chart");

        // three taps on the title within 1.5 s unlock editing; two do not
        ShadowToast.reset();
        // Toasts are reset and time advanced so no earlier toast or tap can satisfy the checks
        // below; two taps leave no toast, the third shows the unlock message.
        advance(2000);
        history.findViewById(R.id.tv_relay_name).performClick();
        history.findViewById(R.id.tv_relay_name).performClick();
        assertNull(toast());
        history.findViewById(R.id.tv_relay_name).performClick();
        assertEquals("已开启历史数据编辑", toast());
    }

    /**
     * Shared start of both node print tests: signs in, opens the air node's history on station
     * 20000001, then its print screen, and waits until rows are both in the adapter and laid out
     * so item() and the reflected data list are usable.
     */
    private BluetoothPrintForNodeActivity nodePrint() {
        signIn();
        DeviceItemInfoActivity screen = station("20000001");
        row(screen, R.id.recycle_device_node, 0).performClick();
        DeviceNodeItemHistoryDataActivity history = startedActivity(DeviceNodeItemHistoryDataActivity.class);
        history.findViewById(R.id.img_printer).performClick();
        BluetoothPrintForNodeActivity print = startedActivity(BluetoothPrintForNodeActivity.class);
        RecyclerView rows = print.findViewById(R.id.recyclerView_his_data);
        waitUntil("the rows", () -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return print;
    }

    @Test
    public void nodeHistoryExportsToPdfWithItsChart() throws Exception {
        BluetoothPrintForNodeActivity print = nodePrint();
        RecyclerView rows = print.findViewById(R.id.recyclerView_his_data);
        RecyclerView channels = print.findViewById(R.id.recycle_device_node_name);
        // mWebView is private, so it is read by reflection; the print screen loads its own chart
        // page, test2.html.
        WebView web = field(print, BluetoothPrintForNodeActivity.class, "mWebView");
        assertEquals("file:///android_asset/test2.html", shadowOf(web).getLastLoadedUrl());
        screenshot(print.getWindow().getDecorView(), "node_print");

        // the humidity column is dropped; the last channel cannot be
        item(channels, 1).performClick();
        // Dropping channel 1 hides the humidity header and each row's humidity cell.
        assertEquals(View.GONE, print.findViewById(R.id.tv_hum_title).getVisibility());
        assertEquals(View.GONE, item(rows, 0).findViewById(R.id.tv_humidity_value).getVisibility());
        item(channels, 0).performClick();
        // With only channel 0 left, unpicking it is refused, so at least one channel always stays
        // chosen.
        assertEquals("至少选择1个数据项", toast());
        // the first row is left out
        item(rows, 0).findViewById(R.id.img_selected).performClick();
        // Deselecting one row clears the select-all mark.
        assertFalse(print.findViewById(R.id.img_select_all).isSelected());
        // All rows start selected, so the export holds every record but the first; datas index 0
        // is the row left out, index 1 one that is kept.
        int chosen = rows.getAdapter().getItemCount() - 1;
        List<DeviceNodeHisData> all = field(print, BluetoothPrintForNodeActivity.class, "datas");
        String left = all.get(0).getRecordTime(), kept = all.get(1).getRecordTime();

        // Index 1 is the print screen's own request, after the history screen's request at index
        // 0.
        StandInServer.Recorded asked = sent("UserDevice/WeatherDeviceHistory").get(1);
        print.findViewById(R.id.img_share).performClick();
        String[] suggested = new String[1];
        File pdf = pick(print, suggested);
        assertEquals("空气温湿度" + asked.param("startTime") + "~" + asked.param("endTime") + ".pdf", suggested[0]);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The script carries the start and end times and the series JSON as quoted arguments, with
        // only the chosen temperature channel.
        assertTrue(script, script.startsWith("javascript:test('历史曲线','" + asked.param("startTime") + "到" + asked.param("endTime") + "','{"));
        assertTrue(script, script.contains("温度(℃)") && !script.contains("湿度(%RH)"));

        // the page's part: it hands back the PNG of the chart it drew
        Bitmap chart = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        chart.eraseColor(0xFF1E6FD9);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chart.compress(Bitmap.CompressFormat.PNG, 100, png);
        Object page = shadowOf(web).getJavascriptInterface("pdfLineChart");
        // The interface object is called by reflection, since its class is not referenced here;
        // savedPdfText runs only after this call.
        page.getClass().getMethod("getJSPDFPngBase64", String.class)
                .invoke(page, "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        String text = savedPdfText(pdf);
        assertTrue(text, text.contains("气象站-01") && text.contains("空气温湿度") && text.contains("温度上限40"));
        assertTrue(text, text.contains("最高温度") && text.contains("平均温度") && !text.contains("湿度上限"));
        assertTrue(text, text.contains("记录总数" + chosen) && text.contains(flat(kept)) && !text.contains(flat(left)));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text for the
        // image object's "/Subtype/Image" marker.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));
    }

    @Test
    public void deletedRecordsLeaveTheServerAndTheListIsAskedAgain() throws Exception {
        BluetoothPrintForNodeActivity print = nodePrint();
        RecyclerView rows = print.findViewById(R.id.recyclerView_his_data);
        List<DeviceNodeHisData> all = field(print, BluetoothPrintForNodeActivity.class, "datas");
        int before = all.size();
        // Ids of the first two records, joined by a comma as the delete request expects.
        String ids = all.get(0).getID() + "," + all.get(1).getID();
        // mPresenter is declared on VideoBaseActivity, so field() is given that class rather than
        // the print screen's.
        DeviceNodePrintHisDataPresenter presenter = field(print, VideoBaseActivity.class, "mPresenter");
        server.clearRequests();

        presenter.delHistoryData(ids);
        // Requests were cleared just before, so exactly one new history request must follow the
        // delete and the list must shrink by two.
        waitUntil("the list again", () -> sent("UserDevice/WeatherDeviceHistory").size() == 1 && rows.getAdapter().getItemCount() == before - 2);
        assertEquals("删除成功", toast());
        assertEquals(ids, sent("appv3/data/deletehistory").get(0).param("ids"));

        // An empty id list gets a toast other than the success text, and the row count stays as it
        // was.
        presenter.delHistoryData("");
        waitUntil("the refusal", () -> !"删除成功".equals(toast()));
        assertNotNull(toast());
        assertEquals(before - 2, rows.getAdapter().getItemCount());
    }
}
