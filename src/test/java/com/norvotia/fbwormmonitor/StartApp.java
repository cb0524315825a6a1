package com.norvotia.fbwormmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the stand-in platform, launches the manifest's
 * MAIN/LAUNCHER activity as the phone does, lets the app's own navigation run, then prints the
 * texts of the screen it shows and saves a PNG of it. It is not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in platform: " + server.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app(), launcher.activityInfo.name);
        Activity shown = start(launch);
        for (Intent next; (next = settle()) != null; ) {
            shown = start(next);
        }
        View screen = shown.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean withDialog = dialog != null && dialog.isShowing();
        System.out.println("Screen: " + shown.getClass().getSimpleName() + (withDialog ? " (with a dialog)" : ""));
        printTexts(screen);
        System.out.println("Saved " + screenshot(screen, "start").getAbsolutePath());
        if (withDialog) {
            printTexts(dialog.getWindow().getDecorView());
            System.out.println("Saved " + screenshot(dialog.getWindow().getDecorView(), "start_dialog").getAbsolutePath());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass (the splash, requests) until the app starts another screen or settles. */
    private static Intent settle() {
        for (int i = 0; i < 50; i++) {
            advance(100);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
