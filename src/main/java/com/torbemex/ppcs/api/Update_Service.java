/*
 * Follows a device's cloud firmware upgrade by polling the device over a command channel and
 * reporting progress through toasts and one reused notification. onStart reads the device id,
 * passport and step; step "one" polls download status every 2 s, step "two" polls the upgrade
 * result. Replies arrive as broadcasts handled by the receiver that onCreate registers, which
 * keeps only the current device and branches on which response the XML holds. Download status 2
 * stops status polling, sends the start-upgrade PUT, and result polling begins once the device
 * accepts it. Result status 0 then stops result polling.
 */
package com.torbemex.ppcs.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vantech.model.xmlconfig.UPDATE_STATUS;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.util.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Update_Service extends Service {


    private static final String TAG = "Update_Service";
    /**
     * The GET constants are request-line prefixes; the passport is appended when a request is
     * sent. The *_XML constants are substrings that identify each reply.
     */
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String GET_RESULT_XML = "UpgradeStatus";
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private Timer resultTimer;
    private Timer statusTimer;

    /**
     * Set by the latest onStart and read by the timer tasks on their timer threads.
     */
    private String passport;
    private String step;
    private String did;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        regFilter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // a sticky restart delivers no intent
        if (intent == null) {
            return;
        }
        // Each start overwrites these, so polling already running switches to the new device and
        // passport.
        did = intent.getStringExtra("did");
        passport = intent.getStringExtra("passport");
        step = intent.getStringExtra("step");

        if ("one".equals(step)) {
            // Cancelling the old timer keeps one status poll at a time; the first query goes out
            // after 2 s.
            if (statusTimer != null) statusTimer.cancel();
            statusTimer = new Timer();
            statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
        } else if ("two".equals(step)) {
            if (resultTimer != null) resultTimer.cancel();
            resultTimer = new Timer();

            // First result query after 15 s, then every 3 s.
            resultTimer.schedule(new ResultTask(), 15000, 3000);
            sendNotification(getString(R.string.dev_cloud_upgrade_set),"");
        }


    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, filter);
    }

    /**
     * Handles every device reply to the commands this service sends, on the main thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");

                    String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    String did = intent.getStringExtra("deviceId");
                    // Replies without XML, or from any device other than the one being upgraded,
                    // are ignored.
                    if (xmlInfo != null && did != null && did.equals(Update_Service.this.did)) {
                        // Order matters: "Status" is also a substring of "ResponseStatus" and
                        // "UpgradeStatus", so the download-status branch only gets replies that
                        // contain neither.
                        if (xmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            // Status code 0 means the device accepted the upgrade PUT; result
                            // polling then starts after 30 s and repeats every 3 s.
                            if (response.requestURL.contains(PUT_UPGRADE_XML)) {
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrade_set));
                                    resultTimer = new Timer();
                                    resultTimer.schedule(new ResultTask(), 30000, 3000);
                                    sendNotification(getString(R.string.dev_cloud_upgrade_set),"");
                                } else {
                                    sendNotification(getString(R.string.param_error),"");
                                    // All notifications share id 1111, so this version-error
                                    // notice replaces the param_error one posted just above.
                                    if (response.statusCode.equals("18034")) {
                                        ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_version_error));
                                        sendNotification(getString(R.string.dev_cloud_version_error),"");
                                    }

                                }
                            } else if (response.statusCode.equals("18015")) {
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_net_error));
                                sendNotification(getString(R.string.dev_cloud_net_error),"");
                                if (statusTimer != null) statusTimer.cancel(); // none when started at step two
                            } else if (response.statusCode.equals("18013")) {
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_conflict));
                                sendNotification(getString(R.string.dev_cloud_conflict),"");
                                if (statusTimer != null) statusTimer.cancel();
                            } else if (response.statusCode.startsWith("180")) {
                                String tip = getString(R.string.dev_cloud_tip_exception);
                                Toast.makeText(Update_Service.this, String.format(tip, response.statusCode), Toast.LENGTH_LONG).show();
                                sendNotification(String.format(tip, response.statusCode),"");
                                if (statusTimer != null) statusTimer.cancel();
                            }
                        } else if (xmlInfo.contains(GET_RESULT_XML)) {
                            UPDATE_RESULT result = XmlUtils.parseUpdateResult(HttpUtils.getResponseXML(http));
                            // Only HTTP 200 replies count. Result status "0" is treated as success
                            // and ends result polling.
                            if (200 == HttpUtils.getResponseCode(http)) {
                                if (result != null) {
                                    if ("0".equals(result.Status)) {
                                        resultTimer.cancel();
                                        ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrad_suc));
                                        sendNotification(getString(R.string.dev_cloud_upgrad_suc),"  "+result.FirmwareName);

                                    }
                                }
                            }
                        } else if (xmlInfo.contains(GET_DOWNSTATE_XML)) {
                            if (200 == HttpUtils.getResponseCode(http)) {
                                UPDATE_STATUS status = XmlUtils.parseUpdateStatus(HttpUtils.getResponseXML(http));
                                if (status.Status.equals("1")) {
                                    // Float division, rounded to one decimal: 1234 of 5000 gives
                                    // 24.68, then round(246.8) = 247, then 24.7.
                                    float percent = ((float) Integer.parseInt(status.SentSize) / Integer.parseInt(status.TotalSize)) * 100;
                                    percent = Math.round(10 * percent) / 10f;
                                    sendNotification(getString(R.string.dev_cloud_downing),percent+"");
                                } else if (status.Status.equals("0")) {

                                } else if (status.Status.equals("2")) {
                                    sendNotification(getString(R.string.dev_cloud_download),"");
                                    statusTimer.cancel();
                                    // The command is the request line, a blank line, then the XML
                                    // body carrying the passport.
                                    final String cmd = PUT_UPGRADE + "\r\n" + "\r\n" + getUpdateStartXml(passport);
                                    DevicesManage.getInstance().cmd902(did, cmd, PUT_UPGRADE + TAG);
                                } else if (status.Status.equals("3")) {
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_download_fail));
                                    sendNotification(getString(R.string.dev_cloud_download_fail),getString(R.string.dev_cloud_tip_exception_2));
                                    statusTimer.cancel();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering and cancelling the timers means no polls or reply handling run after
        // destruction.
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (statusTimer != null) statusTimer.cancel();
        if (resultTimer != null) resultTimer.cancel();
    }


    /**
     * Runs on the result timer's thread and sends the upgrade-result query for the current device
     * and passport.
     */
    class ResultTask extends TimerTask {

        @Override
        public void run() {
            String cmd = GET_RESULT + passport;
            DevicesManage.getInstance().cmd902(did, cmd + " HTTP/1.1", GET_RESULT + TAG);
        }
    }

    /**
     * Runs on the status timer's thread and sends the download-status query for the current device
     * and passport.
     */
    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            String cmd = GET_DOWNSTATE + passport;
            DevicesManage.getInstance().cmd902(did, cmd + " HTTP/1.1", GET_DOWNSTATE + TAG);
        }
    }

    /**
     * %1$s is replaced by the passport; a null passport is formatted as the text "null".
     */
    private String getUpdateStartXml(String strPass) {
        String str =
                "<Action>\n" +
                        "<Passport>%1$s</Passport>\n" +
                        "</Action>\n";
        return String.format(str, strPass);
    }

    /**
     * Fixed id 1111 means each call replaces the last notification; tapping it brings MainActivity
     * to the top.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1111 /* ID of notification */, notificationBuilder.build());
    }
}
