package com.norvotia.fbwormmonitor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, oldest first: a LoginActivity at index 0 means the session is gone.
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
