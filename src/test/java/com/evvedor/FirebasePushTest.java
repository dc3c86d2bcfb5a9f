/*
 * Robolectric tests that feed MyFirebaseMessagingService a data message and check what it records:
 * the last line of the per-account alarm file and the posted notification. Each test first stores
 * serviceArea 2 and account u1 in default preferences, because the file name is built from the
 * account. The payload is Base64 text of #-separated key=value fields, and the body carries two
 * bracketed tags followed by an event phrase.
 */
package com.evvedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.velleno.vantech.util.FileOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {

    /** In service area 2 (as the login screen stores it) a data message appends its alarm line and notifies. */
    @Test
    public void dataMessageWritesAlarmAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("serviceArea", 2).putString("account", "u1").commit();
        // Seeds an existing line numbered 41, so the new entry can be checked for the next number,
        // 42.
        FileOperation.writeToFile(app, FileOperation.AlarmFile + "u1.txt", "41&old&&&");
        Map<String, String> data = new HashMap<String, String>();
        data.put("payload", Base64.encodeToString("ET=104#CH=2#TM=20240105T101530#DID=PUSHCAM-000001-ABCD".getBytes(), Base64.NO_WRAP));
        data.put("body", "[P6S][Garage] alarm input");
        // Calls the service directly with a message that has data but no notification part.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));

        String text = "Garage Channel 2 has a Alarm input event";
        // Expected line: number & sentence & time & DID & channel. The compact TM value is
        // rewritten with dashes and colons, and the second bracket tag names the source in the
        // sentence.
        assertEquals("42&" + text + "&2024-01-05 10:15:30&PUSHCAM-000001-ABCD&2", FileOperation.lastLine(app, FileOperation.AlarmFile + "u1.txt"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The title is the DID in square brackets, and the text is the same sentence written to
        // the file.
        assertEquals("[PUSHCAM-000001-ABCD]", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A channel of two digits is read whole, and a time that ends the payload is read too. */
    @Test
    public void channelTenAndUpWithTheTimeLast() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("serviceArea", 2).putString("account", "u1").commit();
        Map<String, String> data = new HashMap<String, String>();
        // There is no DID field here, and TM comes last with no trailing #.
        data.put("payload", Base64.encodeToString("ET=104#CH=12#TM=20240105T101530".getBytes(), Base64.NO_WRAP));
        data.put("body", "[P6S][Garage] alarm input");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));

        // With no seeded line, the entry is numbered 1 and its DID slot is empty. Channel 12
        // appears whole in both the sentence and the last field.
        assertEquals("1&Garage Channel 12 has a Alarm input event&2024-01-05 10:15:30&&12", FileOperation.lastLine(app, FileOperation.AlarmFile + "u1.txt"));
    }
}
