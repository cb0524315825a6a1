package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.model.LoginModel;
import com.norvotia.fbwormmonitor.util.ActivityCollector;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in platform of stubs/server, reset before each
 * test. Requests run on RxJava's threads and answer on the main looper, which the helpers here
 * turn until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    public static final String USER = "admin";
    public static final String PASSWORD = "123456";

    protected StandInServer server;

    @Before
    public void resetServer() {
        server = StandInServer.get();
        server.reset();
        server.clearRequests();
        // Each test starts as a fresh app process, with no screen left open by the one before.
        ActivityCollector.activities.clear();
        // A phone always has an ANDROID_ID; Robolectric's is empty until one is set.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        WormApplication.ANDROID_ID = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the query behind the progress dialog is answered, so that a later query's answer
     * is not replaced by this one arriving after it.
     */
    protected static void waitForAnswer() {
        waitUntil("the answer", () -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return progress == null || !progress.isShowing();
        });
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in with the seeded account through the app's own LoginModel. */
    protected static void signIn() {
        LoginBean[] result = new LoginBean[1];
        new LoginModel().login(USER, PASSWORD, new LoginModel.InfoHint() {
            @Override
            public void successInfo(LoginBean bean) {
                result[0] = bean;
            }

            @Override
            public void failInfo(String error) {
                fail("sign-in failed: " + error);
            }
        });
        waitUntil("sign-in", () -> result[0] != null);
    }

    /** The activity the app asked to start next, started as the system would; fails if none. */
    protected static <T extends Activity> T startedActivity(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The requests the app sent to a path ending in this text, oldest first. */
    protected List<StandInServer.Recorded> sent(String path) {
        List<StandInServer.Recorded> sent = new ArrayList<>();
        for (StandInServer.Recorded r : server.requests()) {
            if (r.path().endsWith(path)) {
                sent.add(r);
            }
        }
        return sent;
    }

    /** Picks an entry of a screen's top menu. */
    protected static void menu(Activity screen, int item) {
        screen.findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The rows of a list, laid out on a tall page so that every row is drawn. */
    protected static List<View> rows(View root, int list) {
        RecyclerView view = root.findViewById(list);
        int width = view.getWidth() > 0 ? view.getWidth() : 360;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 8000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) out.add(view.getChildAt(i));
        view.requestLayout();
        return out;
    }

    /** The number of items a list holds. */
    protected static int rows(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Chooses seven days on a picture grid once its first day's answer is in, and waits until the pictures are drawn. */
    protected static RecyclerView weekOfPictures(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitForAnswer();
        screen.findViewById(R.id.radiobutton_seven_day).performClick();
        waitUntil("a week of pictures", () -> rows(grid) >= 7 && grid.getChildCount() >= 4);
        // Glide has fetched each shown picture from the platform.
        waitUntil("pictures", () -> ((ImageView) grid.getChildAt(3).findViewById(R.id.img_worm_report)).getDrawable() != null);
        return grid;
    }

    /** Shows a tab of a history screen's bottom navigation and gives its view. */
    protected static View tab(FragmentActivity screen, int item, int index) {
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(item);
        waitUntil("tab", () -> screen.getSupportFragmentManager().getFragments().size() > index);
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /**
     * Plays the system's file picker: checks the ACTION_CREATE_DOCUMENT the screen asked for,
     * hands back a file Uri as the picker would, and returns that file and the suggested name.
     */
    protected static File pick(Activity activity, String[] title) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.getAction());
        assertEquals("application/pdf", asked.getType());
        title[0] = asked.getStringExtra(Intent.EXTRA_TITLE);
        File file = File.createTempFile("export", ".pdf");
        file.deleteOnExit();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** Waits for the "saved" dialog and gives the text of the PDF's pages. */
    protected static String pdf(File file) throws Exception {
        waitUntil("pdf saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("PDF已保存"));
        return pdfPages(file);
    }

    /** The text of every page of a PDF the app wrote, a line break after each page. */
    protected static String pdfPages(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Draws the view into target/screens/<name>.png. */
    protected static File screenshot(View root, String name) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
