/*
 * Edits the OSD page's name, name position and time switch, then saves and reloads. A second test
 * opens the page for a device the stub camera never answers and leaves it at once. Each check
 * waits for the camera name before reading the other fields.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.model.DeviceInfo;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DeviceOSDPageTest extends DeviceConfigPageTest {

    private static String text(DeviceConfigActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_osd");
        waitFor(() -> "CAM".equals(text(page, R.id.frag_dev_osd_name)));
        // These are the loaded values: name CAM, time position 400, and time shown.
        assertEquals("400", text(page, R.id.frag_dev_osd_timex));
        assertTrue(((CompoundButton) page.findViewById(R.id.frag_dev_osd_time_enable)).isChecked());
        ((TextView) page.findViewById(R.id.frag_dev_osd_name)).setText("Gate");
        ((TextView) page.findViewById(R.id.frag_dev_osd_namey)).setText("480");
        ((CompoundButton) page.findViewById(R.id.frag_dev_osd_time_enable)).setChecked(false);
        page.findViewById(R.id.frag_dev_osd_apply).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        final DeviceConfigActivity again = start("tag_osd");
        waitFor(() -> "Gate".equals(text(again, R.id.frag_dev_osd_name)));
        assertEquals("480", text(again, R.id.frag_dev_osd_namey));
        // The name switch was not touched and stays on after the reload.
        assertTrue(((CompoundButton) again.findViewById(R.id.frag_dev_osd_name_enable)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.frag_dev_osd_time_enable)).isChecked());
    }

    /** The page is left while it still waits for a camera that never answers: its time-out stays quiet. */
    @Test
    public void leftWhileWaiting() {
        // The new DeviceInfo is put into FList so the page can find it by its did.
        DeviceInfo mute = new DeviceInfo();
        mute.setDid("TESTM-000009-NOANS");
        FList.getInstance().put(mute);
        // The page goes through pause, stop and destroy before any answer or time-out arrives.
        open("tag_osd", mute.getDid()).pause().stop().destroy();
        // Eleven seconds of looper time run any pending time-out after the page is gone; with no
        // assertion, the test fails only if that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
