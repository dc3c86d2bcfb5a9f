/*
 * Drives the system page of the device configuration screen through its reboot, default-settings,
 * AP-mode, factory-reset and alarm-clear buttons, and checks both the toasts shown and the actions
 * the camera records. press clears the toast shadow, clicks, confirms the latest alert dialog's
 * positive button when asked, then polls for the expected toast text. load opens the page and
 * waits for its dialog to close. State carries from one load to the next: switching to AP mode
 * hides the AP button on the next load, and a factory reset shows it again.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.velleno.vantech.R;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceSystemPageTest extends DeviceConfigPageTest {

    /** Presses the button, confirms its dialog when it asks, and waits for the toast. */
    private void press(DeviceConfigActivity page, int id, boolean confirm, final String toast) throws Exception {
        // Clearing first means an identical toast left from an earlier press can't satisfy the
        // wait below.
        ShadowToast.reset();
        page.findViewById(id).performClick();
        if (confirm) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private DeviceConfigActivity load() throws Exception {
        DeviceConfigActivity page = start("tag_system");
        // Waits until the most recent dialog, shown as the page opens, is no longer showing, so
        // the visibility checks see the loaded page.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    @Test
    public void rebootResetApModeAlarmClear() throws Exception {
        DeviceConfigActivity page = load();
        assertEquals(View.VISIBLE, page.findViewById(R.id.frag_dev_info_ap).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.frag_dev_info_alarm_clear).getVisibility());
        press(page, R.id.frag_dev_info_remote_reboot, true, "The device is rebooting");
        press(page, R.id.frag_dev_info_resume_default, true, "Default settings restored");
        // The AP button acts on a single click, so no dialog is confirmed here.
        press(page, R.id.frag_dev_info_ap, false, "The device switched to AP mode");
        assertTrue(camera().actions.contains("reboot") && camera().actions.contains("default-settings"));

        page = load(); // in AP mode already: no AP button; a factory reset brings the station mode back
        assertEquals(View.GONE, page.findViewById(R.id.frag_dev_info_ap).getVisibility());
        press(page, R.id.frag_dev_info_resume_factory, true, "Factory settings restored");
        assertTrue(camera().actions.contains("factory-reset"));
        assertEquals(View.VISIBLE, load().findViewById(R.id.frag_dev_info_ap).getVisibility());

        FList.getInstance().get(0).setChannelSize(4); // a recorder: alarm clear, no factory reset
        try {
            page = start("tag_system");
            press(page, R.id.frag_dev_info_resume_factory, true, "Not supported by this device");
            press(page, R.id.frag_dev_info_alarm_clear, true, "Alarm output cleared");
            assertTrue(camera().actions.contains("/System/1/RemoteAlarmOutClear/0"));
        } finally {
            // Restores a single channel on the first listed device even when an assertion fails,
            // so later tests see the device as before.
            FList.getInstance().get(0).setChannelSize(1);
        }
    }
}
