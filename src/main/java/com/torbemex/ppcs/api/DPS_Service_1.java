/*
 * Keeps a long-running connection to a push-notification server through the native DPS library and
 * waits on it in a background thread. Each message it receives becomes an alarm record, appended
 * to a per-account file, and a system notification that opens MainActivity. onCreate initialises
 * the library, takes a partial wake lock, loads the token and starts the receive thread.
 * onStartCommand starts a new thread if the old one has stopped, and puts the service in the
 * foreground. The volatile RUN_THREAD flag and the last start intent gIntent are shared between
 * the lifecycle callbacks and the thread, and a repeating alarm is armed around each blocking
 * receive call.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.activity.SubDeviceActivity;
import com.velleno.vantech.util.Base64Util;
import com.velleno.vantech.util.FileOperation;

import java.util.Arrays;

import org.json.JSONObject;

public class DPS_Service_1 extends Service {
    public static volatile Boolean reInitFlag = false;
    /**
     * Loop condition of the receive thread. The thread clears it when it exits or gets code -12,
     * and onDestroy clears it; onStartCommand sets it when it starts a replacement thread.
     */
    volatile Boolean RUN_THREAD = false;
    Thread readthread;
    /**
     * An empty token means no token is stored yet; the thread then re-reads preferences once a
     * second until one appears.
     */
    String DPS_token;
    /**
     * Last intent given to onStartCommand, possibly null; notification tap intents are built on
     * this same object.
     */
    Intent gIntent;
    private PowerManager.WakeLock wakeLock = null;
    int count = 0;
    /**
     * Sequence number of the last alarm record, reloaded from the alarm file before each message
     * and incremented once per parsed message.
     */
    int maxAlarmCount = 0;

    /**
     * Returns the library's status code; the thread logs it, and neither caller acts on it.
     */
    public int DPS_Init() {
        String dps_server = "203.0.113.10";
        int dps_port = 32750;
        String dps_key = "DPS_KEY_PLACEHOLDER";
        return com.torbemex.ppcs_api.DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);
    }

    /**
     * Runs until RUN_THREAD is cleared, an error code -12 arrives or an exception escapes the
     * inner message handling; it de-initialises the library on the way out.
     */
    private Runnable DPS_RecvNotify = new Runnable() {

        @Override
        public void run() {
            Log.e("recv", "thread.start");
            try {
                byte[] Buf = new byte[1408];
                int[] Size = new int[1];
                int ret;
                // De-initialising first lets the thread start from a fresh library state, even
                // though onCreate or an earlier thread has already initialised it.
                com.torbemex.ppcs_api.DPS_API.DPS_DeInitialize();
                ret = DPS_Init();

                Log.e("recv", "Thread - Init: " + ret);

                while (RUN_THREAD) {
                    // Size[0] goes in as the buffer capacity and, as the copyOf below shows, comes
                    // back as the message length, so both are reset before every call.
                    Arrays.fill(Buf, (byte) 0);
                    Size[0] = 1408;
                    if (DPS_token.length() == 0) {
                        SharedPreferences settings = getSharedPreferences("P6SPro", Context.MODE_PRIVATE);
                        DPS_token = settings.getString("DPS_TOKEN", "");
                        Log.e("recv", "Thread - Token length: " + DPS_token.length());
                        if (DPS_token.length() == 0) {
                            Thread.sleep(1000);
                            continue;
                        }
                    }
                    // The alarm first fires 60 s after the call begins and then repeats every 5
                    // min until it is cancelled right after the call returns; 86400000 ms is a
                    // 24-hour receive timeout.
                    SetAlarmTimer();
                    ret = com.torbemex.ppcs_api.DPS_API.DPS_RecvNotify(DPS_token, Buf, Size, 86400000);
                    CancelAlarmTimer();

                    Log.e("recv", ret + "");

                    // -12 stops the loop; -1, -8 and -7 re-initialise and then wait 20 s; any
                    // other negative code retries at once.
                    if (ret < 0) {
                        if (ret == -12) {
                            RUN_THREAD = false;
                        } else if (ret == -1 || ret == -8 || ret == -7) {
                            // re-initialize and retry later
                            com.torbemex.ppcs_api.DPS_API.DPS_DeInitialize();
                            DPS_Init();
                            Thread.sleep(20000);
                        }
                        continue;

                    }


                    // The first '&' field of the file's last line holds the last sequence number,
                    // so a last line "7&..." makes the next record 8. A non-numeric field throws
                    // to the outer catch, which ends the thread.
                    String str = FileOperation.lastLine(DPS_Service_1.this, FileOperation.AlarmFile + PreferenceManager
                            .getDefaultSharedPreferences(DPS_Service_1.this).getString("account", "") + ".txt");
                    if (str != null && str.length() > 0) {
                        maxAlarmCount = Integer.parseInt(str.split("&")[0]);

                    }
                    // Decoded with the platform default charset and cut to the length the library
                    // reported.
                    String recvStr = new String(Arrays.copyOf(Buf, Size[0]));
                    Log.e("dev_", recvStr);
                    try {
                        // The message needs content, title and custom_content, the last being a
                        // JSON string whose payload field is Base64.
                        JSONObject data = new JSONObject(recvStr);
                        String content = data.getString("content");
                        String title = data.getString("title");
                        JSONObject payloadObj = new JSONObject(data.getString("custom_content"));

                        byte[] bytes = Base64Util.decode(payloadObj.getString("payload").getBytes());
                        String payload = new String(bytes);
                        Log.e("dev_", payload);
                        // strInfo has the form show&time&did&channel; for "Cam1&&XYZ&2" the text
                        // becomes "Cam1" and the title "[XYZ] " plus the server's title. The -1
                        // limit keeps empty fields, so index 2 exists even when channel is empty.
                        String strInfo = getInfo(content, payload);
                        content = strInfo.split("&")[0];
                        String titleContent = "[" + strInfo.split("&", -1)[2] + "] " + title;

                        // Records are stored as sequence&show&time&did&channel, which is the
                        // layout the last-line read above expects.
                        maxAlarmCount++;
                        writeToFile(maxAlarmCount + "&" + strInfo);


                        // The id comes from the low 32 bits of the clock, so each alarm gets its
                        // own notification instead of replacing the last one.
                        int notifyID = (int) System.currentTimeMillis();
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                                .NOTIFICATION_SERVICE);
                        Notification notification = new Notification.Builder(getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(titleContent)
                                .setContentText(content).setSound(alarmSound).build();

                        Intent intent;
                        // When gIntent exists, that same object is mutated here each time, the
                        // same object onStartCommand also mutates.
                        if (gIntent != null) {
                            intent = gIntent;
                        } else {
                            intent = new Intent();
                            intent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
                            intent.setPackage(getPackageName());
                        }
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setClass(DPS_Service_1.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent contextIntent = PendingIntent.getActivity(DPS_Service_1.this, 0, intent, 0);
                        notification.contentIntent = contextIntent;
                        notificationManager.notify(notifyID, notification);
                    } catch (Exception e4) {
                        // A malformed message is only logged; the loop goes on to the next
                        // receive.
                        Log.e("DPS", "Error json parser:" + e4.toString());
                    }
                }
                RUN_THREAD = false;

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                RUN_THREAD = false;
            }

            com.torbemex.ppcs_api.DPS_API.DPS_DeInitialize();
        }
    };

    /**
     * The intent matches the one SetAlarmTimer uses; PendingIntent matching ignores extras, so
     * this cancels that alarm.
     */
    private void CancelAlarmTimer() {
        Intent intent = new Intent(this, Alarm_Receiver.class);
        final PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
    }

    /**
     * Cancelling first ensures only one repeating alarm exists. ELAPSED_REALTIME_WAKEUP wakes the
     * device even in sleep.
     */
    public void SetAlarmTimer() {
        // code for alarm
        Intent intent = new Intent(this, Alarm_Receiver.class);
        intent.putExtra("msg", "timer");
        final PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000,
                300 * 1000, pintent);

    }

    /**
     * The wake lock taken here is held until onDestroy. The thread re-initialises the library
     * itself after de-initialising it.
     */
    @Override
    public void onCreate() {
        DPS_Init();
        acquireWakeLock();
        Log.v("DPS_Service", "onCreate_serviceeeee");
        DPS_token = getSharedPreferences(SubDeviceActivity.gAPP_Name, Context.MODE_PRIVATE).getString("DPS_TOKEN", "");
        RUN_THREAD = true;


        readthread = new Thread(DPS_RecvNotify);
        Log.v("DPS_Service", "onCreate - readthread.start");
        readthread.start();
        super.onCreate();
    }

    // set APP resident
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY means the system may restart the service with a null intent, and the else
        // branch below handles that.
        Log.e("DPS_Service", " is onStartCommand   intent = " + intent + "   RUN_THREAD=" + RUN_THREAD);


        gIntent = intent;
        // A thread that is still running keeps going; a new thread is only started after the last
        // one has cleared RUN_THREAD.
        if (RUN_THREAD == false) {
            RUN_THREAD = true;

            readthread = new Thread(DPS_RecvNotify);
            Log.e("DPS_Service", "readthread  is start ");
            readthread.start();

        }

        PackageManager pm = this.getApplication().getPackageManager();
        ApplicationInfo appInfo = this.getApplication().getApplicationInfo();
        this.getApplication().getApplicationInfo().loadIcon(this.getPackageManager());

        // Both branches build the same foreground notification. Only the base intent differs: the
        // delivered one, or a new one with the START_SERVICE action and this package.
        if (intent != null) {
            Intent LaunchIntent = intent;
            LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            LaunchIntent.setClass(this, MainActivity.class);
            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Notification.Builder builder = new Notification.Builder(this);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, LaunchIntent, 0);
            builder.setContentIntent(contentIntent);

            builder.setSmallIcon(appInfo.icon);
            builder.setContentTitle(appInfo.loadLabel(pm).toString());
            builder.setContentText(getString(R.string.push_sample));
            Notification notification = builder.build();
            this.startForeground(R.mipmap.ic_launcher, notification);
        } else {
            Intent LaunchIntent = new Intent();
            LaunchIntent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
            LaunchIntent.setPackage(getPackageName());
            LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            LaunchIntent.setClass(this, MainActivity.class);
            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Notification.Builder builder = new Notification.Builder(this);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, LaunchIntent, 0);
            builder.setContentIntent(contentIntent);

            builder.setSmallIcon(appInfo.icon);
            builder.setContentTitle(appInfo.loadLabel(pm).toString());
            builder.setContentText(getString(R.string.push_sample));
            Notification notification = builder.build();
            this.startForeground(R.mipmap.ic_launcher, notification);
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // interrupt ends a Thread.sleep in the loop. A thread blocked in the native receive call
        // only stops once that call returns and RUN_THREAD is read.
        RUN_THREAD = false;
        readthread.interrupt();
        readthread = null;

        releaseWakeLock();
        // After teardown a START_SERVICE intent for this package is sent, asking for the service
        // to be started again.
        Intent mIntent = new Intent();
        mIntent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
        mIntent.setPackage(getPackageName());
        startService(mIntent);

        super.onDestroy();
    }

    private void acquireWakeLock() {
        // The lock is created and acquired only once, with no timeout, so it stays held until
        // releaseWakeLock.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass()
                    .getCanonicalName());
            if (null != wakeLock) {
                Log.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // release wakelock
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            Log.i("PM", "call releaseWakeLock");
            wakeLock.release();
            // Clearing the field lets a later acquireWakeLock create a new lock.
            wakeLock = null;
        }
    }


    /**
     * Same per-account file path the receive thread reads its last line from.
     */
    private void writeToFile(String data) {
        FileOperation.writeToFile(DPS_Service_1.this, FileOperation.AlarmFile + PreferenceManager
                .getDefaultSharedPreferences(DPS_Service_1.this).getString("account", "") + ".txt", data);

    }

    /**
     * Builds show&time&did&channel from content c and payload s; any missing part stays empty. A c
     * shorter than 20 characters throws, and the caller's catch drops that message.
     */
    private String getInfo(String c, String s) {
        String show = "";
        String time = "";
        String did = "";
        String channel = "";

        if (c != null && c.length() > 0) {
            // Skips 20 characters, takes the text up to the first ']' and drops its first
            // character, so "[Cam1]..." at position 20 gives "Cam1".
            String showTemp = c.substring(20, c.length());
            String strName = showTemp.split("]")[0];
            if (strName != null) {
                show += strName.substring(1, strName.length());
            }
        }

        if (s != null && s.length() > 0) {
            if (s.contains("CH=")) {
                // The channel runs from after "CH=" to the next '#' or the end; "ET=100#CH=2"
                // gives channel "2".
                int chIndex = s.indexOf("CH=");
                int chEnd = s.indexOf("#", chIndex);
                String ch = s.substring(chIndex + 3, chEnd < 0 ? s.length() : chEnd);
                channel = ch;
                show += " " + getString(R.string.dev_ircut_channel_show) + ch + " " + getString(R.string.push_have_a)
                        + " ";
            }

            if (s.contains("ET=")) {
                int etIndex = s.indexOf("ET=");
                // The event code ends where "#CH=" starts, so a payload with "ET=" but no "#CH="
                // throws here.
                int chIndex = s.indexOf("#CH=");
                String et = s.substring(etIndex + 3, chIndex);
                show += getEventName(et) + " " + getString(R.string.event);
            }

            if (s.contains("TM=")) {
                int tmIndex = s.indexOf("TM=");
                // Fifteen characters after "TM=" are read as four-digit year, month, day, one
                // skipped separator, then hour, minute and second, and rewritten as Y-M-D h:m:s.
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
                // The device id is taken as exactly 19 characters after "DID=".
                did = s.substring(didIndex + 4, didIndex + 23);
            }
        }
        return show + "&" + time + "&" + did + "&" + channel;
    }

    /**
     * Maps codes 0–7, 100–104 and 500 to localised labels; any other code gives an empty string.
     */
    private String getEventName(String event) {
        return "0".equals(event) ? getString(R.string.push_Device_Offline) : "1".equals(event) ? getString(R
                .string.push_Device_Online) : "2".equals(event) ? getString(R.string.push_Device_Disk_Error) : "3"
                .equals(event) ? getString(R.string.push_Device_Disk_Full) : "4".equals(event) ? getString(R.string
                .push_Device_Illeagal_Access) : "5".equals(event) ? getString(R.string
                .push_Device_Restore_to_default) : "6".equals(event) ? getString(R.string.push_Encode_Error)
                : "7".equals(event) ? getString(R.string.push_IP_Conflict) : "100".equals(event) ? getString(R.string.push_Motion) : "101".equals(event) ? getString(R.string.push_Video_Lost) : "102".equals(event) ? getString(R.string.push_Line_cross) : "103".equals(event) ? getString(R.string.push_Video_Exception) : "104".equals(event) ? getString(R.string.push_Alarm_In) : "500".equals(event) ? getString(R.string.push_System_message) : "";

    }
}
