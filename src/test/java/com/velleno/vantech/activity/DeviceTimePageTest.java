/*
 * Checks the time page of the device configuration screen. Values typed into the clock, the NTP
 * switch and the NTP server are saved to the camera and read back by a fresh page. Syncing to the
 * phone's time brings the camera clock within five seconds of the test's clock, and unparseable
 * time text is refused. load waits until both the system time and NTP server fields hold text, so
 * edits and assertions act on loaded values.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceTimePageTest extends DeviceConfigPageTest {

    private static TextView field(DeviceConfigActivity page, int id) {
        return (TextView) page.findViewById(id);
    }

    private DeviceConfigActivity load() throws Exception {
        final DeviceConfigActivity page = start("tag_time");
        waitFor(() -> field(page, R.id.dev_time_system).length() > 0 && field(page, R.id.dev_time_ntp_server).length() > 0);
        return page;
    }

    @Test
    public void loadChangeSaveReload() throws Exception {
        DeviceConfigActivity page = load();
        field(page, R.id.dev_time_system).setText("2031-05-06 07:08:09");
        ((CompoundButton) page.findViewById(R.id.dev_time_ntp_enable)).setChecked(true);
        field(page, R.id.dev_time_ntp_server).setText("time.example.org");
        page.findViewById(R.id.dev_time_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        DeviceConfigActivity again = load();
        // The camera clock keeps running after the save, so the reloaded value is compared only
        // down to the tens digit of the minutes, which allows about a minute of slack.
        assertTrue(field(again, R.id.dev_time_system).getText().toString().startsWith("2031-05-06 07:0"));
        assertTrue(((CompoundButton) again.findViewById(R.id.dev_time_ntp_enable)).isChecked());
        assertEquals("time.example.org", field(again, R.id.dev_time_ntp_server).getText().toString());

        // the phone's time puts the camera's clock back
        ShadowToast.reset();
        again.findViewById(R.id.dev_time_sync).performClick();
        again.findViewById(R.id.dev_time_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Math.abs(camera().now() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void refusedSave() throws Exception {
        DeviceConfigActivity page = load();
        // skew is the camera clock's offset from the test's clock before the refused save; the
        // final check shows that offset moved by under a second, so no time was written.
        long skew = camera().now() - System.currentTimeMillis();
        field(page, R.id.dev_time_system).setText("tomorrow at noon");
        page.findViewById(R.id.dev_time_save).performClick();
        waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Math.abs(camera().now() - System.currentTimeMillis() - skew) < 1000);
    }
}
