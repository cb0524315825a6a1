/*
 * Converts dp to pixels, reads the app's version name, and checks email and phone-number text.
 */
package com.norvotia.fbwormmonitor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.norvotia.fbwormmonitor.activity.LoginActivity;

import java.util.regex.Pattern;

public class SystemUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static int dip2px(int dp) {
        // Uses the system's display metrics rather than a context's; adding 0.5 rounds to the
        // nearest pixel, so 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name when the package manager does not know the app.
            return "";
        }
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * The phone-number rule the login screen holds.
     */
    public static boolean isMobile(String phone) {
        // A null phone is rejected before the login screen's rule is called.
        return phone != null && LoginActivity.validatePhoneNumber(phone);
    }
}
