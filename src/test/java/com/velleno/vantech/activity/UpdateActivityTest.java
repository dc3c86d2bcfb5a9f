/*
 * Runs the firmware cloud upgrade from the device information page against the base class's
 * camera. open starts the info page for a device id, waits for its upgrade button, clicks it and
 * builds UpdateActivity from the intent the page started. List rows carry UPDATE_FIRMWARE entries.
 * upgrade clicks a row's start button, and step reads the operate flag of a step in the latest
 * dialog's step list. One test follows the install to the new version, one hands it to the
 * background service and waits for its success notification, and one checks a p6s--- device
 * listing all versions and refusing an older one.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbemex.ppcs.api.Update_Service;
import com.velleno.vantech.R;
import com.velleno.vantech.model.xmlconfig.UPDATE_FIRMWARE;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The firmware cloud upgrade, opened from the device information page. */
public class UpdateActivityTest extends DeviceConfigPageTest {

    private UpdateActivity open(String did) throws Exception {
        final DeviceConfigActivity info = start("tag_info", did);
        waitFor(() -> info.findViewById(R.id.frag_dev_info_upgrade).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.frag_dev_info_upgrade).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(UpdateActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    private static String version(ListView list, int i) {
        return ((UPDATE_FIRMWARE) list.getAdapter().getItem(i)).Version;
    }

    private static void upgrade(ListView list, int i) {
        // The adapter makes a new row view and its start button is clicked, so the click works
        // whether or not the row is laid out.
        list.getAdapter().getView(i, null, list).findViewById(R.id.item_update_start).performClick();
    }

    private static boolean step(int i) {
        ListView steps = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_lv);
        // False while the latest dialog has no step list, so polling can begin before the update
        // dialog appears.
        return steps != null && ((UpdateActivity.StepBean) steps.getAdapter().getItem(i)).operate;
    }

    /** Downloads the newer firmware, installs it and closes; the device then reports the new version. */
    @Test
    public void upgradeRunsToNewVersion() throws Exception {
        final UpdateActivity update = open(DID);
        ListView list = update.findViewById(R.id.acti_update_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1.1.0", version(list, 0));
        upgrade(list, 0);
        waitFor(() -> step(2), 60000); // the result is asked for 30 s after the install starts
        // Three more seconds of looper time let the delayed close of the page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(update.isFinishing());
        final DeviceConfigActivity info = start("tag_info");
        waitFor(() -> "1.1.0".equals(((TextView) info.findViewById(R.id.frag_dev_info_firmware)).getText().toString()));
    }

    /** Sent to the background while the install runs, the service polls on until it has ended and says so. */
    @Test
    public void upgradeFinishesInTheBackground() throws Exception {
        final UpdateActivity update = open(DID);
        upgrade((ListView) update.findViewById(R.id.acti_update_lv), 0);
        waitFor(() -> step(1), 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_background).performClick();
        // The background button started the service; Robolectric only records started services, so
        // it is built from that intent and given a start command here.
        ServiceController<Update_Service> service = Robolectric.buildService(Update_Service.class,
                shadowOf(update).getNextStartedService()).create().startCommand(0, 1);
        final String done = update.getString(R.string.dev_cloud_upgrad_suc);
        final NotificationManager notes = (NotificationManager) update.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            waitFor(() -> shadowOf(notes).getAllNotifications().stream()
                    .anyMatch(n -> done.equals(n.extras.getString(Notification.EXTRA_TITLE))), 60000);
        } finally {
            // The service is destroyed even on time-out so it stops running.
            service.destroy();
            camera().upgrade.version = "1.0.0"; // for the other tests
        }
    }

    /** A p6s--- device: all versions listed, an older one refused after its download. */
    @Test
    public void p6sAllVersionsAndRefusedUpgrade() throws Exception {
        addP6s();
        final UpdateActivity update = open(P6S);
        final ListView list = update.findViewById(R.id.acti_update_lv);
        update.findViewById(R.id.dev_update_more).performClick();
        // Waits for the fuller list to arrive, after which the more button is hidden.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("1.0.0", version(list, 0));
        assertEquals(View.GONE, update.findViewById(R.id.dev_update_more).getVisibility());
        upgrade(list, 0);
        waitFor(() -> "This firmware version cannot be installed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isFinishing());
    }
}
