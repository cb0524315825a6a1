package com.norvotia.fbwormmonitor.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The manifest's application: it hands the application context, the notification manager and the
 * device's ANDROID_ID (sent as loginSign when the token is refreshed) to code that has no context.
 */
public class WormApplication extends Application {
    private static Context mContext;
    private static NotificationManager notificationManager;
    public static String ANDROID_ID;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Context getmContext() {
        return mContext;
    }

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Keeps the open activities; destroyed ones are dropped as new ones come.
     */
    public void addActivity(Activity activity) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isDestroyed()) {
                iterator.remove();
            }
        }
        activities.add(activity);
    }
}
