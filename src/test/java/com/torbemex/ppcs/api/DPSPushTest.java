/*
 * Tests the push path under Robolectric. Subscribing a device from SubDeviceActivity starts
 * DPS_Service, and the test then builds that service by hand from the same intent. Alarms sent
 * through PushServer reach the service and are checked in three places: the toast shadow, the
 * notification manager shadow and the per-account files that FileOperation writes. waitFor runs
 * the main looper between polls, so work posted from other threads is seen only while it waits.
 */
package com.torbemex.ppcs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.activity.SubDeviceActivity;
import com.velleno.vantech.util.FileOperation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubpush.PushServer;

@RunWith(RobolectricTestRunner.class)
public class DPSPushTest {
    private static final String DID = "PUSHCAM-000001-ABCD";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set inside the waitFor lambda, because a lambda cannot assign a local; it holds the service
     * intent that the subscription started.
     */
    private Intent started;

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper before each check so that posted
     * callbacks run; on timeout it fails the test instead of returning.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Matches on the EXTRA_TITLE string only and returns the first match, or null when no posted
     * notification has that title.
     */
    private Notification shown(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Subscribing a device starts the push service; a malformed notification only shows a toast, the next alarm shows
     * as a notification whose tap opens the main screen; when destroyed, the service asks to be started again by name.
     */
    @Test
    public void alarmShowsAndOpensMainScreen() throws Exception {
        PushServer push = PushServer.start();
        // Committed before the activity starts, since the files read below are named after this
        // account, u1.txt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", "u1").commit();
        Robolectric.buildActivity(SubDeviceActivity.class, new Intent(app, SubDeviceActivity.class).putExtra("did", DID)).setup();
        waitFor(() -> (started = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DID, FileOperation.lastLine(app, FileOperation.SubFile + "u1.txt"));
        // Built from the captured intent so that the service gets the same extras the subscription
        // put in it.
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class, started).create().startCommand(0, 1);

        push.alarm(DID, "not json");
        waitFor(() -> "Parameter error".equals(ShadowToast.getTextOfLatestToast()));
        // The payload is Base64 without line breaks, and its fields are separated by #; CH=1
        // becomes Channel 1 in the text, and TM is stored below with dashes and colons.
        String payload = Base64.encodeToString(("ET=100#CH=1#TM=20240105T101530#DID=" + DID).getBytes(), Base64.NO_WRAP);
        push.alarm(DID, new JSONObject().put("title", "Alarm").put("content", "[P6S][Front door] motion")
                .put("custom_content", new JSONObject().put("payload", payload).toString()).toString());
        waitFor(() -> shown("[" + DID + "] Alarm") != null);
        // Front door is taken from the second bracket of the content, not from the title.
        String text = "Front door Channel 1 has a Motion detection event";
        assertEquals(text, shown("[" + DID + "] Alarm").extras.getString(Notification.EXTRA_TEXT));
        // The stored alarm line joins its fields with &: a leading 1, the text, the reformatted
        // time, the device id and a trailing 1.
        assertEquals("1&" + text + "&2024-01-05 10:15:30&" + DID + "&1", FileOperation.lastLine(app, FileOperation.AlarmFile + "u1.txt"));

        shown("[" + DID + "] Alarm").contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        service.destroy();
        // getNextStartedService consumes its queue, and the subscription's start was already taken
        // while waiting, so this entry is the start requested on destroy.
        assertEquals(DPS_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
