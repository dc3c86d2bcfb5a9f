/*
 * Opens the information page twice: once as the recorder menu does, and once with the "ipc" extra,
 * which hides the channel count. It checks model, id, firmware and the camera clock. A second test
 * runs the information, system and network pages against a p6s device added with addP6s. Every
 * read waits for the camera's answer first.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfoPageTest extends DeviceConfigPageTest {

    private static String text(DeviceConfigActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void recorderAndCameraInfo() throws Exception {
        final DeviceConfigActivity page = start("tag_info"); // as the recorder menu opens it: no "ipc"
        waitFor(() -> "STUBCAM".equals(text(page, R.id.frag_dev_info_model)));
        assertEquals(DID, text(page, R.id.frag_dev_info_did));
        assertEquals("1.0.0", text(page, R.id.frag_dev_info_firmware));
        assertEquals("1", text(page, R.id.frag_dev_info_channels));
        assertEquals(View.VISIBLE, page.findViewById(R.id.frag_dev_info_channels_layout).getVisibility());
        // The time field starts with the camera's date in yyyyMMdd form, taken from the stub's own
        // clock rather than the test machine's.
        assertTrue(text(page, R.id.frag_dev_info_time).startsWith(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(camera().now()))));

        // Uses the same tag and position as before, plus ipc set to true; with it, the channel row
        // is GONE instead of VISIBLE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class)
                .putExtra("tag", "tag_info").putExtra("position", 0).putExtra("ipc", true);
        final DeviceConfigActivity ipc = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
        waitFor(() -> "1.0.0".equals(text(ipc, R.id.frag_dev_info_firmware)));
        assertEquals(View.GONE, ipc.findViewById(R.id.frag_dev_info_channels_layout).getVisibility());
    }

    /** A p6s--- device: the information, system and network pages show what the camera answers. */
    @Test
    public void p6sPagesLoad() throws Exception {
        addP6s();
        // P6S is passed to start in place of the default device.
        final DeviceConfigActivity info = start("tag_info", P6S);
        waitFor(() -> "1.0.0".equals(text(info, R.id.frag_dev_info_firmware)));
        assertEquals("STUBCAM", text(info, R.id.frag_dev_info_model));
        assertEquals("1", text(info, R.id.frag_dev_info_channels));

        DeviceConfigActivity system = start("tag_system", P6S); // no AP mode: no AP button
        // The progress dialog closing marks the end of the load before the AP button is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, system.findViewById(R.id.frag_dev_info_ap).getVisibility());

        final DeviceConfigActivity net = start("tag_net", P6S);
        // The MAC and address match those of the default device's network page, so the p6s device
        // reads the same stub answers.
        waitFor(() -> "00:16:00:00:00:01".equals(text(net, R.id.frag_dev_net_mac_et)));
        assertEquals("192.168.1.10", text(net, R.id.frag_dev_net_ip_et));
    }
}
