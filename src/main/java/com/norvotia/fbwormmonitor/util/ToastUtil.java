package com.norvotia.fbwormmonitor.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvotia.fbwormmonitor.app.WormApplication;

public class ToastUtil {
    /**
     * Shows a short toast with the application context, on the main thread.
     */
    public static void setToast(String text) {
        Runnable show = () -> Toast.makeText(WormApplication.getmContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
