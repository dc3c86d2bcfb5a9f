/*
 * Runs as a started, foreground service whose worker thread blocks in DPS_API.DPS_RecvNotify with
 * a token from shared preferences. The thread turns each received JSON message into a system
 * notification and appends a numbered line to a per-account alarm file. onCreate and
 * onStartCommand can both start the thread, and the volatile RUN_THREAD flag keeps a second one
 * from starting. onStartCommand also posts the foreground notification and keeps a launch intent
 * in gIntent, which the thread reuses. Each blocking receive is wrapped by setting and cancelling
 * an AlarmManager timer to Alarm_Receiver. A partial wake lock is held from creation to
 * destruction, and onDestroy starts the service again.
 */
package com.torbemex.ppcs.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torbemex.ppcs_api.DPS_API;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.SubDeviceActivity;
import com.velleno.vantech.util.Base64Util;
import com.velleno.vantech.util.FileOperation;
import com.velleno.vantech.util.ToastUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class DPS_Service extends Service {
    /**
     * Shared by the worker thread and the service callbacks: true while a worker should loop.
     * onStartCommand checks it so that a second thread is not started, and the thread clears it on
     * code -12 or on any exception.
     */
    volatile Boolean RUN_THREAD = false;
    Thread readthread;
    private PowerManager.WakeLock wakeLock = null;
    String DPS_token;
    int maxAlarmCount = 0;
    /**
     * Launch intent copied from the last start command, or null when that command carried none.
     * The worker thread reuses and changes this same object for alarm notifications.
     */
    Intent gIntent;
    /**
     * Guards the first DPS_Init of the thread; onDestroy clears it.
     */
    boolean isInit = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public DPS_Service() {
    }

    private Runnable DPS_RecvNotify = new Runnable() {
        public void run() {
            try {
                Log.e("recv", "thread.start");

                if (!isInit) {
                    DPS_Init();
                    isInit = true;
                }

                // Fixed 1408-byte buffer. Size[0] is reset to that capacity before each receive
                // and afterwards holds the received length, which is used to cut the JSON string.
                byte Buf[] = new byte[1408];
                int Size[] = new int[1];

                // Deinitializes and initializes again whatever isInit says, so each thread start
                // reinitializes the library, even after an earlier thread ended.
                DPS_API.DPS_DeInitialize();
                int ret = DPS_Init();

                Log.e("recv", "Thread - Init: " + ret);

                while (RUN_THREAD) {
                    Arrays.fill(Buf, (byte) 0);
                    Size[0] = Buf.length;

                    // onStartCommand starts the thread even without a token, so this polls every 2
                    // seconds until one appears. It reads the preferences named P6SPro, while
                    // onCreate and onStartCommand read the file named by
                    // SubDeviceActivity.gAPP_Name.
                    if (DPS_token.length() == 0) {
                        SharedPreferences settings = getSharedPreferences("P6SPro", 0);
                        DPS_token = settings.getString("DPS_TOKEN", "");
                        if (DPS_token.length() == 0) {
                            Thread.sleep(2000);
                            continue;
                        }
                    }

                    // Arms the Alarm_Receiver timer before the blocking receive and cancels it
                    // afterwards, so it fires only while the thread waits: first after 60 s, then
                    // every 5 minutes.
                    SetAlarmTimer();

                    // Blocks with a timeout argument of 24*60*60*1000 = 86,400,000. On return, Buf
                    // holds the message and Size[0] its byte count.
                    ret = DPS_API.DPS_RecvNotify(DPS_token, Buf, Size, 24*60*60*1000);

                    CancelAlarmTimer();

                    if (ret < 0) {

                        // Code -12 ends the loop, and -1, -8 and -7 reinitialize and back off for
                        // 20 s. Any other negative code loops straight back into a new receive.
                        if (ret == -12) {
                            RUN_THREAD = false;
                        } else if (ret == -1 || ret == -8 || ret == -7) {
                            DPS_API.DPS_DeInitialize();
                            DPS_Init();
                            Thread.sleep(20000);
                        }

                    } else {
                        // The file's last line starts with the running count, so numbering carries
                        // over: a last line "41&..." makes this message number 42. A non-numeric
                        // first field throws outside the inner try, and the outer catch then stops
                        // the thread.
                        String str = FileOperation.lastLine(DPS_Service.this, FileOperation.AlarmFile + PreferenceManager.getDefaultSharedPreferences(DPS_Service.this).getString("account", "") + ".txt");
                        if (str != null && str.length() > 0) {
                            maxAlarmCount = Integer.parseInt(str.split("&")[0]);
                        }
                        // Decodes with the platform default charset. The text must be a JSON
                        // object with content, title and custom_content, whose own JSON holds a
                        // Base64 payload. A missing key or bad encoding lands in the catch below,
                        // which shows a toast and drops only this message.
                        String recvStr = new String(Arrays.copyOf(Buf, Size[0]));
                        try {
                            JSONObject data = new JSONObject(recvStr);
                            String content = data.getString("content");
                            String title = data.getString("title");
                            JSONObject payloadObj = new JSONObject(data.getString("custom_content"));
                            byte[] bytes = Base64Util.decode(payloadObj.getString("payload").getBytes());
                            String payload = new String(bytes);
                            String strInfo = getInfo(content, payload);
                            // strInfo is show&time&did&channel. The limit -1 on the next split
                            // keeps trailing empty fields, so index 2 (did) exists even when did
                            // and channel are empty: "Cam1&&&" splits into four parts.
                            content = strInfo.split("&")[0];
                            title = "[" + strInfo.split("&", -1)[2] + "] " + title;
                            maxAlarmCount++;
                            // Appends "count&show&time&did&channel", the layout read back at the
                            // top of this branch.
                            writeToFile(maxAlarmCount + "&" + strInfo);
                            int notifyID = (int) System.currentTimeMillis(); // 这个id不能重复，否则之前的通知会被覆盖，只会留下一个最新的通知
                            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification = new Notification.Builder(getApplicationContext())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setSound(alarmUri)
                                    .build();

                            Intent intent;
                            // Reusing gIntent adds the launcher category, class and flags to the
                            // same object onStartCommand sets up, with the same values.
                            if (gIntent != null) {
                                intent = gIntent;
                            }
                            else{
                                intent = new Intent();
                                intent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
                                intent.setPackage(getPackageName());
                            }

                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setClass(DPS_Service.this, com.velleno.vantech.activity.MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Uses request code 0 and flags 0. When a matching PendingIntent
                            // already exists, Android returns that one with its original extras.
                            PendingIntent contextIntent = PendingIntent.getActivity(DPS_Service.this, 0, intent, 0);
                            notification.contentIntent = contextIntent;
                            notificationManager.notify(notifyID, notification);

                        } catch (Exception e) {
                            ToastUtil.showToast(DPS_Service.this, getString(R.string.param_error));
                            Log.e("DPS", "Error json parser:" + e.toString());
                        }
                    }
                }

                RUN_THREAD = false;
            } catch (Exception e) {
                e.printStackTrace();
                RUN_THREAD = false;
            }
            DPS_API.DPS_DeInitialize();
        }
    };

    /**
     * Returns the DPS_API.DPS_Initialize result. Only the second call at thread start logs it; the
     * other calls ignore it.
     */
    public int DPS_Init() {
        String dps_server = "203.0.113.10";
        int dps_port = 32750;
        String dps_key = "YOUR_DPS_KEY";

        return DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);
    }

    /**
     * The intent here has no extras, but Intent.filterEquals ignores extras, so it matches the
     * timer PendingIntent that SetAlarmTimer creates with request code 0.
     */
    private void CancelAlarmTimer() {
        Intent intent = new Intent(this, Alarm_Receiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pintent);
    }

    public void SetAlarmTimer() {
        Intent intent = new Intent(this, Alarm_Receiver.class);
        intent.putExtra("msg", "timer");
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling first replaces any alarm left from an earlier receive, so only one repeating
        // timer exists.
        manager.cancel(pintent);

        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first firing is at now + 60,000 ms, then every 5*60*1000 = 300,000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, 5 * 60 * 1000, pintent);
    }

    @Override
    public void onCreate() {
        // The wake lock is taken before any thread starts and is held until onDestroy.
        acquireWakeLock();

        DPS_token = getSharedPreferences(SubDeviceActivity.gAPP_Name, Context.MODE_PRIVATE).getString("DPS_TOKEN", "");

        // Without a token, no thread starts here. onStartCommand, which runs after onCreate,
        // starts one anyway and lets it wait for the token.
        if (DPS_token.length() > 0) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);

            Log.v("DPS_Service", "onCreate - readthread.start");
            readthread.start();
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("DPS_Service", " is onStartCommand   intent = " + intent + "   RUN_THREAD=" + RUN_THREAD);
        DPS_token = getSharedPreferences(SubDeviceActivity.gAPP_Name, Context.MODE_PRIVATE).getString("DPS_TOKEN", "");

        if (DPS_token.length() >= 0) {
            // Copies the start intent rather than keeping it. A null intent, as after a
            // START_STICKY restart, leaves gIntent null and selects the default launch intent
            // below.
            gIntent = (intent != null) ? buildLaunchIntent(intent) : null;
            // A RUN_THREAD already set by onCreate keeps the first start command from starting a
            // second thread.
            if (!RUN_THREAD) {
                RUN_THREAD = true;
                readthread = new Thread(DPS_RecvNotify);

                Log.e("DPS_Service", "readthread  is start ");

                readthread.start();

            }

            PackageManager pm = getApplication().getPackageManager();
            ApplicationInfo appInfo = getApplication().getApplicationInfo();
            Drawable drawable = getApplication().getApplicationInfo().loadIcon(getPackageManager());
            // Both branches post the same foreground notification, which opens MainActivity. They
            // differ only in whether the intent carries the start command's action and extras.
            if (gIntent != null) {
                Intent LaunchIntent = gIntent;
                LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                LaunchIntent.setClass(this, com.velleno.vantech.activity.MainActivity.class);
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Notification.Builder builder = new Notification.Builder(this);
                PendingIntent contentIntent = PendingIntent.getActivity(this,0, LaunchIntent, 0);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(appInfo.icon);
                builder.setContentTitle(appInfo.loadLabel(pm).toString());
                builder.setContentText(getString(R.string.push_sample)); //通知的内容
                Notification notification = builder.build();
                startForeground(R.mipmap.ic_launcher, notification); //将服务置于前台运行
            } else {

                Intent LaunchIntent = new Intent();
                LaunchIntent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
                LaunchIntent.setPackage(getPackageName());
                LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                LaunchIntent.setClass(this, com.velleno.vantech.activity.MainActivity.class);
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Notification.Builder builder = new Notification.Builder(this);
                PendingIntent contentIntent = PendingIntent.getActivity(this,0, LaunchIntent, 0);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(appInfo.icon);
                builder.setContentTitle(appInfo.loadLabel(pm).toString());
                builder.setContentText(getString(R.string.push_sample)); //通知的内容
                Notification notification = builder.build();
                startForeground(R.mipmap.ic_launcher, notification); //将服务置于前台运行

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent unless starts are pending.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Clearing the flag ends the loop after the current receive. interrupt breaks a
        // Thread.sleep, whose InterruptedException reaches the outer catch and the final
        // DeInitialize.
        RUN_THREAD = false;
        readthread.interrupt();
        readthread = null;

        releaseWakeLock();

        isInit = false;

        // Requests a new start right after teardown, once by class and once by the package-scoped
        // start action.
        startService(new Intent(this, DPS_Service.class));

        Intent mIntent = new Intent();
        mIntent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
        mIntent.setPackage(getPackageName());
        startService(mIntent);

        super.onDestroy();
    }

    //申请设备电源锁防止设备休眠
    private void acquireWakeLock() {
        // The null check makes repeat calls do nothing. PARTIAL_WAKE_LOCK keeps the CPU running,
        // and acquire without a timeout holds it until releaseWakeLock, which nulls the field so
        // that a later call creates a new lock.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                Log.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // isHeld prevents releasing a lock that is not held, which would throw.
        if (null != wakeLock && wakeLock.isHeld()) {
            Log.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Builds a fresh intent, so later setClass and addCategory calls never touch the one the
     * system delivered. The action falls back to the service start action, and all extras are
     * copied.
     */
    private Intent buildLaunchIntent(Intent source) {
        Intent launchIntent = new Intent();
        String action = source.getAction();
        launchIntent.setAction(action != null ? action : "com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
        launchIntent.setPackage(getPackageName());
        Bundle extras = source.getExtras();
        if (extras != null) {
            launchIntent.putExtras(extras);
        }
        return launchIntent;
    }

    private void writeToFile(String data) {
        // Writes to AlarmFile + account + ".txt", the same per-account path the worker reads the
        // count from. An empty account gives AlarmFile + ".txt".
        FileOperation.writeToFile(this, FileOperation.AlarmFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt", data);
    }

    /**
     * 获取信息
     */
    private String getInfo(String c, String s) {
        String show = "";
        String time = "";
        String did = "";
        String channel = "";

        if (c != null && c.length() > 0) {
            // Takes the second bracketed name. For c = "[A][Cam1] motion", firstIndex is 2,
            // showTemp is "[Cam1] motion", the split gives "[Cam1" and substring(1) leaves "Cam1".
            // With no "]", indexOf gives -1 and the whole string is used.
            int firstIndex = c.indexOf("]");
            String showTemp = c.substring(firstIndex + 1, c.length());
            String strName = showTemp.split("]")[0];
            if (strName != null) {
                show += strName.substring(1, strName.length());
            }
        }
        if (s != null && s.length() > 0) {
            if (s.contains("CH=")) {
                int chIndex = s.indexOf("CH=");
                // The channel runs up to the next "#" or the end of the payload.
                int chEnd = s.indexOf("#", chIndex);
                String ch = s.substring(chIndex + 3, chEnd < 0 ? s.length() : chEnd);
                // For s = "ET=100#CH=2#TM=...", ch is "2".
                channel = ch;
                show = show + " " + getString(R.string.dev_ircut_channel_show) + ch + " " + getString(R.string.push_have_a) + " ";
            }

            if (s.contains("ET=")) {

                int etIndex = s.indexOf("ET=");
                int chIndex = s.indexOf("#CH=");
                // The event code must be followed by "#CH=". For "ET=100#CH=2", et is "100".
                // Without it the end index is -1, and substring throws into the caller's catch.
                String et = s.substring(etIndex + 3, chIndex);
                show += getEventName(et);
                show = show + " " + getString(R.string.event);
            }

            if (s.contains("TM=")) {

                int tmIndex = s.indexOf("TM=");
                // Needs the whole 15-character value; a shorter one is skipped. The value is
                // yyyyMMdd, one separator, HHmmss, reformatted to "yyyy-MM-dd HH:mm:ss".
                if (s.length() >= tmIndex + 18) {
                    time = s.substring(tmIndex + 3, tmIndex + 18);

                    String Y = time.substring(0, 4);
                    String M = time.substring(4, 6);
                    String D = time.substring(6, 8);
                    String h = time.substring(9, 11);
                    String m = time.substring(11, 13);
                    String se = time.substring(13, 15);
                    time = Y + "-" + M + "-" + D + " " + h + ":" + m + ":" + se;
                }
            }
            if (s.contains("DID=")) {
                int didIndex = s.indexOf("DID=");
                // Takes exactly 19 characters after "DID=". A shorter id throws into the caller's
                // catch.
                did = s.substring(didIndex + 4, didIndex + 23);
            }
        }
        // Always four &-separated fields in fixed order, with missing ones left as empty strings.
        return show + "&" + time + "&" + did + "&" + channel;
    }

    /**
     * Maps codes 0-7, 100-104 and 500 to localized text. Any other code, null included, returns an
     * empty string, so the show text then ends with only the R.string.event word.
     */
    private String getEventName(String event) {
        {
            if ("0".equals(event))
                return getString(R.string.push_Device_Offline);
            if ("1".equals(event))
                return getString(R.string.push_Device_Online);
            if ("2".equals(event))
                return getString(R.string.push_Device_Disk_Error);
            if ("3".equals(event))
                return getString(R.string.push_Device_Disk_Full);
            if ("4".equals(event))
                return getString(R.string.push_Device_Illeagal_Access);
            if ("5".equals(event))
                return getString(R.string.push_Device_Restore_to_default);
            if ("6".equals(event))
                return getString(R.string.push_Encode_Error);
            if ("7".equals(event))
                return getString(R.string.push_IP_Conflict);


            if ("100".equals(event))
                return getString(R.string.push_Motion);
            if ("101".equals(event))
                return getString(R.string.push_Video_Lost);
            if ("102".equals(event))
                return getString(R.string.push_Line_cross);
            if ("103".equals(event))
                return getString(R.string.push_Video_Exception);
            if ("104".equals(event))
                return getString(R.string.push_Alarm_In);

            if ("500".equals(event))
                return getString(R.string.push_System_message);
            else return "";
        }
    }
}
