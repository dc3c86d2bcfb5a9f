/*
 * Changes the image mode on the mirror page, saves it, and checks that a reopened page shows the
 * new mode.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceMirrorPageTest extends DeviceConfigPageTest {

    /** Loads mode 0 (command 210), saves mirror and flip (211), and the page opened again shows it. */
    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_mirror");
        // The load dialog closing means the mode command has been answered, so the spinner holds
        // the camera's mode 0.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        final Spinner mode = (Spinner) page.findViewById(R.id.dev_mirror_mode);
        assertEquals(0, mode.getSelectedItemPosition());
        mode.setSelection(3);
        page.findViewById(R.id.dev_mirror_save).performClick();
        // The mode save ends with its own toast text rather than "Saved".
        waitFor(() -> "Image mode changed".equals(ShadowToast.getTextOfLatestToast()));

        final DeviceConfigActivity again = start("tag_mirror");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Position 3 comes back from the camera, not from the closed page.
        assertEquals(3, ((Spinner) again.findViewById(R.id.dev_mirror_mode)).getSelectedItemPosition());
    }
}
