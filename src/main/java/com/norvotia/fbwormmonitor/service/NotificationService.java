/*
 * Runs a background loop, once started, that polls the device list at most once a minute while
 * alarm notifications are on and inside the stored time window. On API 26 and above it first
 * enters the foreground with an ongoing notification whose channel name and text come from the
 * start intent's extras. Each reply goes to a Handler, which parses it with
 * AutoReceiver.realTimeData and calls showNotification once per alarming node or factor. The start
 * intent is kept because later notifications read its "title" and "alarm" extras, and onDestroy
 * clears running to end the loop.
 */
package com.norvotia.fbwormmonitor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.api.ApiConfig;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SpUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通知栏服务
 */
public class NotificationService extends Service {

    /**
     * Rebuilt on every onStartCommand with 30000 ms connect, read and write limits.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * The loop thread; it ends when running turns false or when it is interrupted during its
     * sleep.
     */
    private Thread timerTask;
    /**
     * Volatile so the loop thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean running = false;
    /**
     * The latest start intent; its extras supply the channel name, ticker and content title.
     */
    private Intent sIntent;
    /**
     * Used only for the foreground channel and notification.
     */
    NotificationManager mNotificationManager;
    /**
     * Null until showNotification first runs, so the Handler skips cancelAll for replies before
     * any alarm has been posted.
     */
    NotificationManager notificationManager;
    /**
     * Set to 3 on each start, away from id 1 of the foreground notification.
     */
    private int id = 0;
    /**
     * Time of the last request in milliseconds; 0 means none has been sent yet.
     */
    private long lastTime = 0;
    private String CHANNEL_ID = "CLOUDCONTROL";
    //是否报警
    private boolean isAlarm = false;
    Notification notificationgoing;
    private Date mDate = new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onStartCommand starts the loop that tests it.
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read again later by showNotification, long after this call returns.
        sIntent = intent;
        //操作，最新数据
        id = 3;
        // Below API 26 the service neither creates a channel nor calls startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The ongoing notification gets channel "CLOUDCONTROL", separate from the
            // "CLOUDCONTROL_id" channel used for alarms.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, sIntent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT);//id  title
            mNotificationManager.createNotificationChannel(mChannel);
            notificationgoing = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setShowWhen(true)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setShowWhen(true)
                    .setContentText(sIntent.getStringExtra("running"))
                    .build();
            // Plain assignment replaces the flags the builder set, including the ongoing flag,
            // with FLAG_AUTO_CANCEL alone.
            notificationgoing.flags = Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.createNotificationChannel(mChannel);
            // Notification id 1 is held by the foreground service until stopForeground.
            startForeground(1, notificationgoing);//id  通知  
        }
        //2.获取最新报警数据
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).build();


        // Polling loop that checks once a second and sends at most one request per 60 * 1000 =
        // 60000 ms. lastTime starts at 0, so the first request goes out after the first second.
        timerTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps one second before testing the time gap, so stopping takes
                // effect within about a second.
                while (running) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread at once.
                        return;
                    }
                    if ((System.currentTimeMillis() - lastTime) < 1000 * 60) {
                        continue;
                    }
                    // While outside the window, lastTime is not updated, so when the window opens
                    // the request goes out on the next one-second pass.
                    if (!isShow()) {
                        continue;
                    }
                    // Recorded before sending, so the next request waits 60000 ms from this send
                    // rather than from the reply.
                    lastTime = System.currentTimeMillis();

                    // Same endpoint and token header as AutoReceiver; the groupId parameter is
                    // sent empty.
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
                            // A null obj makes the Handler skip parsing.
                            Message message = handler.obtainMessage();
                            message.obj = null;

                            handler.sendMessage(message);


                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Any HTTP status reaches the Handler; an unparseable body becomes
                            // null data there.
                            String result = response.body().string();

                            Message message = handler.obtainMessage();
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        });
        timerTask.start();
        // Restarted after its process is killed, the service gets this intent again (not null),
        // since the titles above and in showNotification come from its extras.
        return START_REDELIVER_INTENT;
    }


    /**
     * Built when the service object is constructed on the main thread, so replies are handled on
     * the main Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            // Reset for each reply, so showNotification posts only after this loop finds an alarm.
            isAlarm = false;
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            if (result != null) {

                // Uses the same parser as AutoReceiver: null on a bad reply or when there is no
                // data.
                List<RealTimeDataBean> dataBeanList = AutoReceiver.realTimeData(result);

                if (dataBeanList != null) {
                    for (RealTimeDataBean realTimeDataBean : dataBeanList) {
                        if (realTimeDataBean.getTerms() != null) {
                            for (TermBean termBean : realTimeDataBean.getTerms()) {
                                if (termBean.getNodedata() != null) {
                                    for (TermBean.NodedataBean nodedataBean : termBean.getNodedata()) {
                                        if (nodedataBean.isAlarm()) {
                                            //拿到报警内容
                                            isAlarm = true;
                                            showNotification(realTimeDataBean.getDeviceAddr(), realTimeDataBean.getDevName() + "\n" + nodedataBean.getAlarmMsg(), 1);
                                            //发送通知
                                        }
                                    }
                                }
                            }
                        }

                        if (realTimeDataBean.getFactors() != null) {
                            for (FactorItemBean factorItemBean : realTimeDataBean.getFactors()) {
                                // Only a code of "0" is skipped here; status is not checked, so
                                // every other code posts, e.g. code "4".
                                if ("0".equals(factorItemBean.getAlarming())) {
                                    continue;
                                }
                                //拿到报警内容
                                isAlarm = true;
                                // For factor type "2" with no value text, code "2" selects one
                                // fixed text and "4" or "6" another.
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


            // Not consuming the message lets Handler.handleMessage, a no-op by default, run too.
            return false;
        }

    });


    /**
     * From API 26 the alarm goes to channel "CLOUDCONTROL_id", named by the "title" extra; type 5
     * opens IrrigateItemInfoActivity, and any other type opens DeviceItemInfoActivity.
     */
    public void showNotification(String deviceAddr, String tittle, int type) {
        if (!isAlarm) {
            return;
        }

        // Stored in the field so the Handler can cancel these alarms when the next reply arrives.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID + "_id",
                    sIntent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT);//id  title
            notificationManager.createNotificationChannel(mChannel);
            if (isAlarm) {
                Intent actIntent = new Intent();
                if (type == 5) {
                    actIntent.setClass(this, IrrigateItemInfoActivity.class);
                } else {
                    actIntent.setClass(this, DeviceItemInfoActivity.class);
                }
                actIntent.putExtra("deviceAddress", deviceAddr);
                actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actIntent.putExtra("userId", (String) SpUtils.get("userName", ""));
                // The random request code, 1 to 1000, keeps most alarms from sharing a
                // PendingIntent whose extras FLAG_UPDATE_CURRENT would overwrite.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 1000) + 1, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID + "_id")
                        .setSmallIcon(R.mipmap.app_icon)
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setTicker(sIntent.getStringExtra("alarm"))
                        .setContentTitle(sIntent.getStringExtra("title"))
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(tittle)
                        .setGroupSummary(false)
                        .setGroup("group")
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm))
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
// id 是通知的编号  
                notificationManager.notify(id, notification);

                // Steps the id, e.g. 3 becomes 4; at Integer.MAX_VALUE - 1 the modulo wraps it to
                // 0.
                id = ++id % Integer.MAX_VALUE;
            }


        } else {
            if (isAlarm) {
                // Below API 26 every alarm opens DeviceItemInfoActivity, whatever the type.
                Intent intent = new Intent(this, DeviceItemInfoActivity.class);
                intent.putExtra("deviceAddress", deviceAddr);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userId", (String) SpUtils.get("userName", ""));
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 1000) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.app_icon)//小图标一定要设置，这里如果分不清application和activity的icon。它会融合app的icon和你set的icon：所以你看到一个奇怪的图标  
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setTicker(sIntent.getStringExtra("alarm"))
                        .setContentTitle(sIntent.getStringExtra("title"))
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentText(tittle)
                        .setGroupSummary(false)
                        .setGroup("group")
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm))
                        .build();
                notificationManager.notify(id, notification);
                id = ++id % Integer.MAX_VALUE;
            }

        }


    }

    //是否开启报警通知且处于通知时间段内
    private boolean isShow() {
        // On by default; when switched off, the stored window is never read.
        boolean show = (boolean) SpUtils.get("IS_OPEN_ALARM_NOTIFICATION", true);
        if (!show) {
            return false;
        }
        //从记录中拿到屏蔽通知时间
        String strBegin = SpUtils.getString(WormApplication.getmContext(), "NOTIFICATION_BEGIN_TIME", "08:00");
        // Stored as hour and minute strings, default 08:00 to 16:00; "16:00" splits into 16 and 0.
        String[] arrBegin = strBegin.split(":");
        String strEnd = SpUtils.getString(WormApplication.getmContext(), "NOTIFICATION_END_TIME", "16:00");
        String[] arrEnd = strEnd.split(":");
        boolean isShow = DateUtil.atTheCurrentTime(Integer.parseInt(arrBegin[0]), Integer.parseInt(arrBegin[1]), Integer.parseInt(arrEnd[0]), Integer.parseInt(arrEnd[1]));
        return isShow;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification; clearing running then lets the loop stop after its
        // current sleep.
        stopForeground(true);
        running = false;
    }
}
