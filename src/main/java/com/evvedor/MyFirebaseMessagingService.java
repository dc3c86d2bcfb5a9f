/*
 * Handles incoming Firebase Cloud Messaging pushes for device alarms. onMessageReceived takes a
 * Base64 payload and a text body out of the message data. getInfo turns them into an "&"-separated
 * record of text, time, device ID and channel. That record is appended to a per-account alarm file
 * with a running sequence number, and sendNotification then posts a system notification.
 * getEventName maps the numeric event code from the payload to a localized label.
 */
package com.evvedor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.LoginActivity;
import com.velleno.vantech.util.Base64Util;
import com.velleno.vantech.util.FileOperation;
import com.velleno.vantech.util.ToastUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Sequence number of the last stored alarm. It is reloaded from the alarm file's last line
     * when that line is non-empty; otherwise it keeps its value from the previous message in this
     * service instance, which starts at 0.
     */
    private int maxAlarmCount = 0;
    private SharedPreferences session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The login screen stores the service area: 1 (China) ignores messages, 2 (world) handles them.
        if(session.getInt("serviceArea",1) != 1){
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Message data payload: " + remoteMessage.getData());

                try {
                    // The data map is flattened with toString and sliced as text. The payload is
                    // everything after "payload=" up to the first comma in the whole string, and
                    // the body is everything after "body=" up to the last "}". Any exception from
                    // these slices lands in the catch below.
                    String tmp = remoteMessage.getData().toString();
                    int startPos = tmp.indexOf("payload=");
                    int endPos = tmp.indexOf(",");
                    int startpayloadPos = tmp.indexOf("body=");
                    int EndPayloadPos = tmp.lastIndexOf("}");
                    String body = tmp.substring(startpayloadPos + 5, EndPayloadPos);
                    String payload = tmp.substring(startPos + 8, endPos);
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    payload = new String(Base64Util.decode(payload.getBytes()));

                    // getInfo returns null for a null body or one of 20 characters or fewer, so
                    // such a push is neither stored nor shown.
                    String push = getInfo(body, payload);
                    if (push == null)
                        return;

                    // The alarm file name is FileOperation.AlarmFile plus the saved account plus
                    // ".txt". The number before the first "&" of the file's last line is the last
                    // sequence number used.
                    String str = FileOperation.lastLine(this, FileOperation.AlarmFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt");
                    if(str != null && str.length() > 0)
                        maxAlarmCount = Integer.parseInt(str.split("&")[0]);
                    // For example, a last line "7&..." gives 8, and the stored line becomes
                    // "8&show&time&did&channel". A non-numeric prefix throws NumberFormatException
                    // into the catch.
                    maxAlarmCount = maxAlarmCount + 1;
                    FileOperation.writeToFile(this, FileOperation.AlarmFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt", maxAlarmCount + "&"+ push);

                    // Field 0 (show) becomes the text, and field 2 (DID) in brackets becomes the
                    // title. split keeps trailing empty fields, so field 2 exists even with no DID
                    // and no channel.
                    tmp = "[" + push.split("&", -1)[2] + "]";
                    sendNotification(tmp, push.split("&")[0]);
                } catch(Exception e) {
                    // Any failure in parsing, file access or notifying ends here with a
                    // param_error toast and a log line, and no notification is posted.
                    ToastUtil.showToast(this, getString(R.string.param_error));
                    Log.e("FCM", "Error json parser:" + e.toString());
                }
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // A notification payload is only logged; this method posts nothing for it.
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

        }
    }

    private void sendNotification(String strMessage, String messageBody) {

        Log.e("TAG", messageBody);

        // Tapping the notification opens LoginActivity. FLAG_ACTIVITY_CLEAR_TOP clears any
        // activities above an existing LoginActivity in the task.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // Casting the millisecond clock to int keeps its low 32 bits. Each push normally gets a
        // new ID and so a separate notification instead of replacing the last one; two pushes in
        // the same millisecond would share an ID.
        int notifyID = (int) System.currentTimeMillis();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(strMessage)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifyID /* ID of notification */, notificationBuilder.build());
    }

    // Builds "show&time&did&channel" from the push body and decoded payload, or null if the body is too short.
    private String getInfo(String body, String payload){
        String show = "";
        String[] strBody;
        String ch = "", Did = "";
        if(body == null || body.length() <= 20)
            return null;

        String time = "";
        // The body's first bracketed part is dropped, and the next part without its first
        // character becomes show. For example, "[DEV01234567890][Front door]" leaves "[Front
        // door]", which splits to "[Front door" and gives "Front door". If nothing follows the
        // first "]", substring(1, 0) throws.
        int nLast = body.indexOf("]");
        body = body.substring(nLast + 1, body.length());
        if(body != null)
        {
            strBody = body.split("]");
            if(strBody[0] != null) {
                show = show + strBody[0].substring(1, strBody[0].length());
            }
        }
        if(payload != null && payload.length() > 0){
            int startPos = 0, endPos = 0;
            if(payload.contains("CH="))
            {
                startPos = payload.indexOf("CH=");
                // The channel runs up to the next "#" or the end of the payload.
                int chEnd = payload.indexOf("#", startPos);
                ch = payload.substring(startPos + 3, chEnd < 0 ? payload.length() : chEnd);
                show = show + " " + getString(R.string.dev_ircut_channel_show) +  ch + " " + getString(R.string.push_have_a) + " ";
            }
            if(payload.contains("ET="))
            {
                startPos = payload.indexOf("ET=");
                endPos = payload.indexOf("#CH=");
                // The event code lies between "ET=" and "#CH=", so "ET=100#CH=2" gives "100" and
                // the Motion label. Without "#CH=", endPos is -1 and the substring throws. Because
                // the channel branch runs first, show reads: text, channel phrase, event name,
                // event label.
                String et = payload.substring(startPos + 3, endPos);
                show = show + getEventName(et) + " " + getString(R.string.event);
            }
            if(payload.contains("TM="))
            {
                startPos = payload.indexOf("TM=");
                // "TM=" must be followed by 15 characters: yyyyMMdd, one skipped character, then
                // HHmmss. For example, "TM=12345678T901234" becomes "1234-56-78 90:12:34". A
                // shorter value leaves time empty.
                if(payload.length() >= startPos + 18) {
                    time = payload.substring(startPos + 3, startPos + 18);
                    String year = time.substring(0, 4);
                    String Month = time.substring(4, 6);
                    String day = time.substring(6, 8);
                    String hour = time.substring(9, 11);
                    String minute = time.substring(11, 13);
                    String sec = time.substring(13, 15);
                    time = year + "-" + Month + "-" + day + " " + hour + ":" + minute + ":" + sec;
                }
            }
            if(payload.contains("DID=")){
                startPos = payload.indexOf("DID=");
                // The device ID is exactly the 19 characters after "DID="; a shorter remainder
                // throws.
                Did = payload.substring(startPos + 4, startPos + 23);
            }
        }
        // onMessageReceived reads this record by position: 0 is text, 1 is time, 2 is device ID
        // and 3 is channel. Fields that were never set stay empty.
        return (show + "&" + time + "&" + Did + "&" + ch);
    }

    /**
     * Known codes are 0–7, 100–104 and 500; any other code, or null, gives an empty string.
     */
    private String getEventName(String et){
        String ret = "";
        if("0".equals(et))
            ret = getString(R.string.push_Device_Offline);
        else if("1".equals(et))
            ret = getString(R.string.push_Device_Online);
        else if("2".equals(et))
            ret = getString(R.string.push_Device_Disk_Error);
        else if("3".equals(et))
            ret = getString(R.string.push_Device_Disk_Full);
        else if("4".equals(et))
            ret = getString(R.string.push_Device_Illeagal_Access);
        else if("5".equals(et))
            ret = getString(R.string.push_Device_Restore_to_default);
        else if("6".equals(et))
            ret = getString(R.string.push_Encode_Error);
        else if("7".equals(et))
            ret = getString(R.string.push_IP_Conflict);
        else if("100".equals(et))
            ret = getString(R.string.push_Motion);
        else if("101".equals(et))
            ret = getString(R.string.push_Video_Lost);
        else if("102".equals(et))
            ret = getString(R.string.push_Line_cross);
        else if("103".equals(et))
            ret = getString(R.string.push_Video_Exception);
        else if("104".equals(et))
            ret = getString(R.string.push_Alarm_In);
        else if("500".equals(et))
            ret = getString(R.string.push_System_message);
        return ret;
    }
}
