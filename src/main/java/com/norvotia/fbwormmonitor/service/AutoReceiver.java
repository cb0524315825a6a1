/*
 * Runs one alarm check per broadcast. If alarm notifications are on and the current time is inside
 * the stored window, a background thread requests the device list from the server using the stored
 * token. The reply text, or null on a network failure, is posted to a Handler. The Handler cancels
 * the app's notifications, parses the reply and calls showNotification once for each alarming node
 * or factor. After starting the check, onReceive always books the next exact alarm two minutes
 * ahead at this receiver, so checks repeat until cancelAlarmTimer cancels that pending intent.
 */
package com.norvotia.fbwormmonitor.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.api.ApiConfig;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseHttpResult;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SpUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AutoReceiver extends BroadcastReceiver {
    /**
     * Rebuilt on each onReceive with 30000 ms connect, read and write limits.
     */
    private OkHttpClient mOkHttpClient;
    private Thread timerTask;
    private boolean running = false;
    /**
     * Taken from the application; the Handler cancels through it and showNotification posts
     * through it.
     */
    NotificationManager notificationManager = WormApplication.getNotificationManager();
    private NotificationManager manager;
    /**
     * Notification id, advanced after each post so every alarm of one reply gets its own entry
     * instead of replacing the last.
     */
    private int id = 0;
    /**
     * Alarm notifications use this value with "_id" appended as their channel id.
     */
    private String CHANNEL_ID = "CLOUDCONTROL";
    //是否报警
    private boolean isAlarm = false;
    /**
     * Replaced by the broadcast's context in onReceive, and then used by showNotification for
     * intents, strings and the sound URI.
     */
    Context context = WormApplication.getmContext();

    //校验通知一次，不管是否有报警，每次两分钟
    @Override
    public void onReceive(Context context, Intent arg1) {
        // Kept in the field because showNotification runs later, on the Handler, after this method
        // has returned.
        this.context = context;
        //操作，最新数据
        //2.获取最新报警数据
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).build();

        // The thread only reads preferences and enqueues the call; OkHttp runs the request on its
        // own threads, so the reply is handed to the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Outside the window, or with notifications off, no request is sent and no
                // notification changes, but setAlarmTime below still runs, so the check comes back
                // two minutes later.
                if (!isShow()) {
                    return;
                }
                // The groupId parameter is sent empty; the token header falls back to an empty
                // string when none is stored.
                Request request = new
                        Request.Builder()
                        .url(ApiConfig.BASE_URL + "UserDevice/allDevicesAddrList?groupId=")
                        .addHeader("token", (String) SpUtils.get("token", ""))
                        .build();

                Call call = mOkHttpClient.newCall(request);
                //入队列
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A null obj makes the Handler skip parsing; it still cancels the current
                        // notifications first.
                        Message message = handler.obtainMessage();
                        message.obj = null;

                        handler.sendMessage(message);


                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches the Handler; a body that does not parse as the
                        // expected JSON gives null data there.
                        String result = response.body().string();

                        Message message = handler.obtainMessage();
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();

        // Re-armed on every broadcast, before the request completes. The action must equal the one
        // later passed to cancelAlarmTimer, because the PendingIntent match includes the action.
        setAlarmTime(context, "自定义action");

    }

    /**
     * Request code shared by setAlarmTime and cancelAlarmTimer so both resolve to the same
     * PendingIntent.
     */
    private static final int NOTIFICATION_FLAG = 1;

    /**
     * Books one exact alarm 2 * 60 * 1000 = 120000 ms from now on the elapsed-realtime clock,
     * waking the device. Because the same PendingIntent is reused, a new call replaces the pending
     * alarm rather than adding one. Below API 19 neither branch runs and nothing is booked.
     */
    public void setAlarmTime(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_FLAG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        /**Android6.0版本之后使用新的API  setExactAndAllowWhileIdle,否则使用老的API setExact*/
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 this variant also fires while the device is idle in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2 * 60 * 1000, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2 * 60 * 1000, pendingIntent);
        }
    }


    /** The real-time data of a poll's reply, or null when the reply cannot be read. */
    static List<RealTimeDataBean> realTimeData(String result) {
        // The TypeToken keeps the generic element type, so Gson builds RealTimeDataBean objects
        // rather than maps. NotificationService uses this parser too.
        Type type = new TypeToken<BaseHttpResult<List<RealTimeDataBean>>>() {
        }.getType();
        BaseHttpResult<List<RealTimeDataBean>> baseHttpResult = null;
        try {
            // A malformed reply throws a JsonParseException subtype, which is logged here; the
            // wrapper then stays null.
            baseHttpResult = new Gson().fromJson(result, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // A null wrapper gives null; a wrapper with no data also gives null, and callers test for
        // both before looping.
        return baseHttpResult != null ? baseHttpResult.getData() : null;
    }

    /**
     * Built when the receiver object is constructed, so it handles messages on that thread's
     * Looper. Returning false lets Handler.handleMessage run afterwards as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;

            // Reset for each reply, so showNotification posts only after this loop has found an
            // alarm.
            isAlarm = false;
            if (notificationManager != null) {
                // Clears every notification this app has posted, including the previous check's
                // alarms, before posting this reply's. A failed request therefore leaves the tray
                // empty.
                notificationManager.cancelAll();
            }
            if (result != null) {

                List<RealTimeDataBean> dataBeanList = realTimeData(result);

                if (dataBeanList != null) {
                    // For each device, first its terms' node data and then its factors are walked;
                    // every alarm found posts a separate notification.
                    for (RealTimeDataBean realTimeDataBean : dataBeanList) {

                        if (realTimeDataBean.getTerms() != null) {
                            for (TermBean termBean : realTimeDataBean.getTerms()) {
                                if (termBean.getNodedata() != null) {
                                    for (TermBean.NodedataBean nodedataBean : termBean.getNodedata()) {
                                        if (nodedataBean.isAlarm()) {
                                            //拿到报警内容
                                            isAlarm = true;
                                            // Type 1 opens DeviceItemInfoActivity on API 26 and
                                            // above.
                                            showNotification(realTimeDataBean.getDeviceAddr(), realTimeDataBean.getDevName() + "\n" + nodedataBean.getAlarmMsg(), 1);
                                            //发送通知

                                        }
                                    }
                                }
                            }
                        }

                        if (realTimeDataBean.getFactors() != null) {
                            for (FactorItemBean factorItemBean : realTimeDataBean.getFactors()) {
                                //过滤离线和自动状态 不报警
                                if (factorItemBean.getStatus() == 0 && Integer.parseInt(factorItemBean.getAlarming()) >= 4) {
                                    isAlarm = true;
                                    showNotification(realTimeDataBean.getDeviceAddr(), realTimeDataBean.getDevName() + "\n" + factorItemBean.getFactorName() + ":离线 ", 5);
                                } else {
                                    // A factor is skipped when its status is 0 or its alarming
                                    // code is "0"; e.g. status 1 and "2" goes on to post.
                                    if (factorItemBean.getStatus() == 0 || "0".equals(factorItemBean.getAlarming())) {
                                        continue;
                                    }
                                    //拿到报警内容
                                    isAlarm = true;
                                    // The factor's own value text is preferred. For factor type
                                    // "2" with no value, code "2" selects one fixed text and "4"
                                    // or "6" another.
                                    String alarmValue = factorItemBean.getAlarmingValue();
                                    if (TextUtils.isEmpty(alarmValue)
                                            && "2".equals(factorItemBean.getFactorType()) //电器
                                    ) {
                                        if (("2").equals(factorItemBean.getAlarming())) {
                                            alarmValue = "电量过低";
                                        } else if (("4").equals(factorItemBean.getAlarming()) || ("6").equals(factorItemBean.getAlarming())) {
                                            alarmValue = "设备离线";
                                        }
                                    }

                                    //发送通知
                                    showNotification(realTimeDataBean.getDeviceAddr(), realTimeDataBean.getDevName() + "\n" + factorItemBean.getFactorName() + ": " + alarmValue, 5);
                                }
                            }
                        }
                    }
                }


            }


            // Not consuming the message leaves it to Handler.handleMessage, which does nothing by
            // default.
            return false;
        }

    });


    /**
     * Posts a single alarm; tittle holds the device name and message joined by a newline. Below
     * API 26 a tap always opens DeviceItemInfoActivity; from API 26, type 5 opens
     * IrrigateItemInfoActivity and any other type opens DeviceItemInfoActivity.
     */
    public void showNotification(String deviceAddr, String tittle, int type) {
        if (!isAlarm) {
            return;
        }
        if (Build.VERSION.SDK_INT < 26) {
            if (isAlarm) {
                Intent intent = new Intent(context, DeviceItemInfoActivity.class);
                intent.putExtra("deviceAddress", deviceAddr);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userId", (String) SpUtils.get("userName", ""));
                // The random request code, 1 to 1000, keeps most alarms from sharing a
                // PendingIntent, since FLAG_UPDATE_CURRENT would overwrite a shared one's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 1000) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.app_icon)//小图标一定要设置，这里如果分不清application和activity的icon。它会融合app的icon和你set的icon：所以你看到一个奇怪的图标  
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setTicker(context.getString(R.string.alarm))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentText(tittle)
                        .setGroupSummary(false)
                        .setGroup("group")
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm))
                        .build();
                notificationManager.notify(id, notification);
                // Steps the id by one, e.g. 7 becomes 8; at Integer.MAX_VALUE - 1 the increment
                // reaches MAX_VALUE and the modulo wraps it to 0.
                id = ++id % Integer.MAX_VALUE;
            }


        } else {
            // Called for every alarm; creating a channel whose id already exists does not make a
            // second channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID + "_id",
                    "title", NotificationManager.IMPORTANCE_DEFAULT);//id  title
            notificationManager.createNotificationChannel(mChannel);
            if (isAlarm) {
                Intent alarmIntent = new Intent();
                if (type == 5) {
                    alarmIntent.setClass(context, IrrigateItemInfoActivity.class);
                } else {
                    alarmIntent.setClass(context, DeviceItemInfoActivity.class);
                }

                alarmIntent.putExtra("deviceAddress", deviceAddr);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                alarmIntent.putExtra("userId", (String) SpUtils.get("userName", ""));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 1000) + 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID + "_id")
                        .setSmallIcon(R.mipmap.app_icon)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setTicker(context.getString(R.string.alarm))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(tittle)
                        .setGroupSummary(false)
                        .setGroup("group")

                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm))
                        .build();
                // Set on the built object so a tap dismisses the notification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
// id 是通知的编号  
                notificationManager.notify(id, notification);

                id = ++id % Integer.MAX_VALUE;
            }


        }


    }

    //是否开启报警通知且处于通知时间段内
    private boolean isShow() {
        // On by default; when the user has switched it off, the time window is not read at all.
        boolean show = (boolean) SpUtils.get("IS_OPEN_ALARM_NOTIFICATION", true);
        if (!show) {
            return false;
        }
        //从记录中拿到屏蔽通知时间
        String strBegin = SpUtils.getString(WormApplication.getmContext(), "NOTIFICATION_BEGIN_TIME", "08:00");
        // Times are stored as hour and minute strings, default 08:00 to 16:00; splitting "08:00"
        // gives 8 and 0 for DateUtil.
        String[] arrBegin = strBegin.split(":");
        String strEnd = SpUtils.getString(WormApplication.getmContext(), "NOTIFICATION_END_TIME", "16:00");
        String[] arrEnd = strEnd.split(":");
        boolean isShow = DateUtil.atTheCurrentTime(Integer.parseInt(arrBegin[0]), Integer.parseInt(arrBegin[1]), Integer.parseInt(arrEnd[0]), Integer.parseInt(arrEnd[1]));

        return isShow;
    }


    //close的时候,cancel对应广播 定时
    public static void cancelAlarmTimer(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, AutoReceiver.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFICATION_FLAG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
