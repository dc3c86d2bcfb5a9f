/*
 * Drives the main screen's device list under Robolectric. Each test starts MainActivity, adds
 * devices through the add dialog, then polls the rendered rows until the expected status text
 * appears. The helpers share no fields. They reach the devices through the FList singleton, whose
 * contents outlive a start() within a test, so a later start shows the devices kept earlier.
 * Status arrives from camera sessions as work posted to the main looper, so every check goes
 * through waitFor, which idles the looper before each look at a row.
 */
package com.velleno.vantech.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.MainActivity;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubcam.Cameras;

/** The device list on the main screen, against the camera stand-in (a P2P ID and a p6s---host:port device). */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * A plain ID is connected directly, while the "p6s---" one is logged in by host and port, the
     * split LiveViewFiles.record makes on that prefix. DROPS is the camera the offline test
     * switches off.
     */
    private static final String P2P = "TESTS-000201-ABCDE", RECORDER = "TESTS-000202-ABCDE", P6S = "p6s---cam2.example:8000",
            DROPS = "TESTS-000203-ABCDE";

    /**
     * Counts up to 10 s of real time. Each round it runs the due looper tasks and sleeps 20 ms,
     * since the condition depends on work other threads post there. On timeout it fails the test
     * instead of hanging.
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
     * Runs whatever the new activity posted at startup, so the list adapter is filled before a
     * test reads it.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Fills the add (or edit) dialog and presses OK. */
    private static AlertDialog fill(String did, String user, String password) {
        // The latest dialog is the one the add or edit tap just opened. A null did leaves the ID
        // field as the edit dialog filled it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (did != null) ((EditText) dialog.findViewById(R.id.et_device_id)).setText(did);
        ((EditText) dialog.findViewById(R.id.et_device_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_device_password)).setText(password);
        // OK does not always close the dialog. With an empty ID it stays up, which is why the
        // dialog is returned for the caller to check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Asks the adapter for a freshly bound view instead of an on-screen child, so the text
     * reflects the current data even before the ListView lays out again. The position is the
     * device's index in FList, which assumes the adapter lists devices in FList's order.
     */
    private static View row(MainActivity main, String did) {
        ListView list = main.findViewById(R.id.lv_device);
        return list.getAdapter().getView(FList.getInstance().list().indexOf(FList.getInstance().getDeviceInfoById(did)), null, list);
    }

    /**
     * Returns the row's state text, such as "Online" or "Wrong user or password".
     */
    private static String state(MainActivity main, String did) {
        return ((TextView) row(main, did).findViewById(R.id.tv_item_device_state)).getText().toString();
    }

    @Test
    public void addedDevicesShowOnlineSurviveRestartAndDelete() throws Exception {
        final MainActivity main = start();
        main.findViewById(R.id.tv_device_add).performClick();
        // An empty ID is rejected: the same dialog remains open and the device_id_empty toast is
        // shown.
        AlertDialog dialog = fill("", "admin", "admin");
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.device_id_empty), ShadowToast.getTextOfLatestToast());
        fill(P2P, "admin", "admin");
        assertFalse(dialog.isShowing());
        main.findViewById(R.id.tv_device_add).performClick();
        fill(P6S, "admin", "admin");
        // Both devices connect at once, so the poll waits until both rows read Online.
        waitFor(() -> "Online".equals(state(main, P2P)) && "Online".equals(state(main, P6S)));

        final MainActivity again = start(); // the app started anew reads the list it kept
        assertEquals(2, FList.getInstance().size());
        waitFor(() -> "Online".equals(state(again, P2P)) && "Online".equals(state(again, P6S)));

        // Delete asks for confirmation first. Idling after OK lets the adapter refresh before its
        // count is read.
        row(again, P2P).findViewById(R.id.tv_item_device_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_device)).getAdapter().getCount());
        assertEquals(P6S, FList.getInstance().get(0).getDid());
        // A third start checks that the deletion was kept in the stored list, not just removed
        // from the view.
        start();
        assertEquals(1, FList.getInstance().size());
    }

    @Test
    public void aCameraThatDropsOffShowsOfflineWhenTheListShowsAgain() throws Exception {
        final MainActivity main = start();
        main.findViewById(R.id.tv_device_add).performClick();
        fill(DROPS, "admin", "admin");
        main.findViewById(R.id.tv_device_add).performClick();
        fill(P6S, "admin", "admin");
        waitFor(() -> "Online".equals(state(main, DROPS)) && "Online".equals(state(main, P6S)));
        Cameras.setOnline(DROPS, false); // its sessions close
        // Leaving for item 5 and coming back to item 1 makes the list show again, and that is when
        // the dropped camera's state is expected to change.
        main.switchItem(5); // another page and back
        shadowOf(Looper.getMainLooper()).idle();
        main.switchItem(1);
        // Any text other than Online passes for the dropped camera, while the other camera must
        // still read Online.
        waitFor(() -> !"Online".equals(state(main, DROPS)));
        assertEquals("Online", state(main, P6S));
    }

    @Test
    public void wrongPasswordThenEdited() throws Exception {
        final MainActivity main = start();
        main.findViewById(R.id.tv_device_add).performClick();
        fill(P2P, "admin", "wrong");
        waitFor(() -> "Wrong user or password".equals(state(main, P2P)));
        row(main, P2P).findViewById(R.id.tv_item_device_edit).performClick();
        // The edit dialog already holds the ID, so only the credentials are retyped.
        fill(null, "admin", "admin");
        waitFor(() -> "Online".equals(state(main, P2P)));
        // The new password is stored in the device's FList entry, not only used for the reconnect.
        assertEquals("admin", FList.getInstance().getDeviceInfoById(P2P).getPassWord());
    }

    @Test
    public void settingsOfCameraAndRecorderAndLive() throws Exception {
        final MainActivity main = start();
        main.findViewById(R.id.tv_device_add).performClick();
        fill(P2P, "admin", "admin");
        waitFor(() -> "Online".equals(state(main, P2P)));
        row(main, P2P).findViewById(R.id.tv_item_device_set).performClick();
        // Item 1 of the settings list opens DeviceConfigActivity. The extras checked are the time
        // tag, the ID, position 0 (the only device) and the ipc flag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tag_time", intent.getStringExtra("tag"));
        assertEquals(P2P, intent.getStringExtra("did"));
        assertEquals(0, intent.getIntExtra("position", -1));
        assertTrue(intent.getBooleanExtra("ipc", false));

        // a recorder (four channels): its menu opens on the list, with channel management as it answers 1100
        Cameras.get(RECORDER).channels = 4;
        main.findViewById(R.id.tv_device_add).performClick();
        fill(RECORDER, "admin", "admin");
        // Waiting for four channels ensures the recorder has answered before its settings tap.
        // Unlike the camera above, whose settings opened a dialog, the tap then opens the panel on
        // the page.
        waitFor(() -> FList.getInstance().getDeviceInfoById(RECORDER).getChannelSize() == 4);
        row(main, RECORDER).findViewById(R.id.tv_item_device_set).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_device_hvr).getVisibility());
        final ExpandableListView menu = main.findViewById(R.id.ex_hvr_config);
        // The five entries of group 0 appear only once the recorder answers, so they are polled
        // for.
        waitFor(() -> menu.getExpandableListAdapter().getChildrenCount(0) == 5);
        main.findViewById(R.id.iv_device_menu).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fl_device_hvr).getVisibility());

        // Live from the recorder's row moves MainActivity to position 2 and ends device-management
        // mode, leaving the REALTIME fragment visible.
        row(main, RECORDER).findViewById(R.id.tv_item_device_live).performClick();
        waitFor(() -> main.mLastPosition == 2 && !FList.isDeviceMenegment());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REALTIME").isVisible());
    }
}
