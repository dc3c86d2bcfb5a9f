/*
 * Robolectric tests of boot handling: each sends BOOT_COMPLETED, drains the main looper and
 * inspects the next started service. With a DPS_TOKEN saved in the gAPP_Name preferences,
 * Deamon_Service starts and in turn starts DPS_Service; without the token, nothing starts.
 */
package com.torbemex.ppcs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velleno.vantech.activity.SubDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's BOOT_COMPLETED, sent to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued receivers so that any service they start is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private String service(Intent intent) {
        // Resolves the intent through the manifest, so the class name is found whether the intent
        // is explicit or implicit.
        return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    /** A saved token: the daemon starts, and it starts the push service. */
    @Test
    public void withTokenStartsPushService() {
        app.getSharedPreferences(SubDeviceActivity.gAPP_Name, 0).edit().putString("DPS_TOKEN", "t1").commit();
        Intent deamon = boot();
        assertEquals(Deamon_Service.class.getName(), service(deamon));
        // Runs the daemon's start command with the boot intent. The service it starts in turn is
        // then read as the next started service.
        Robolectric.buildService(Deamon_Service.class, deamon).create().startCommand(0, 1);
        assertEquals("com.torbemex.ppcs.api.DPS_Service", service(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void withoutTokenStartsNothing() {
        assertNull(boot());
    }
}
