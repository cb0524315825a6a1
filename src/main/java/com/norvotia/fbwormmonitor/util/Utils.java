/*
 * Shows one-button message dialogs titled as an error or a hint, closes a PDF an export left open,
 * and reports the screen size in pixels.
 */
package com.norvotia.fbwormmonitor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.norvotia.fbwormmonitor.R;

public class Utils {
    public static void errorDialog(Activity activity, String message) {
        showDialog(activity, activity.getString(R.string.error_title), message);
    }

    public static void successDialog(Activity activity, String message) {
        showDialog(activity, activity.getString(R.string.hint), message);
    }

    private static void showDialog(Activity activity, String title, String message) {
        // A finishing activity's window can no longer host a dialog, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        // The button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    /** Closes a PDF that an export left open when it failed; one already closed stays as it is. */
    public static void closePdf(PdfDocument pdf) {
        if (pdf != null && !pdf.isClosed()) {
            try {
                pdf.close();
            } catch (RuntimeException e) {
                // The close error is only printed, so the caller's own failure handling carries
                // on.
                e.printStackTrace();
            }
        }
    }

    public static int getScreenWidth(Context context) {
        // Pixels for the current configuration, so width and height swap when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
