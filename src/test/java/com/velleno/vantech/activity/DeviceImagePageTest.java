/*
 * Moves the contrast slider on the image page and releases it to trigger the save. It then checks
 * the camera's image document and a reopened page. The live monitor must first show the
 * 640-pixel-wide picture.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DeviceImagePageTest extends DeviceConfigPageTest {

    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_image");
        // Contrast 50 is the camera's value before the change, and its appearance marks the end of
        // the load.
        waitFor(() -> "50".equals(((TextView) page.findViewById(R.id.live_contrast_tv)).getText().toString()));
        final Monitor monitor = (Monitor) page.findViewById(R.id.dev_image_monitor);
        waitFor(() -> monitor.m_width == 640); // the live picture (quality 5) reaches the monitor
        SeekBar contrast = (SeekBar) page.findViewById(R.id.live_sb_contrast);
        contrast.setProgress(72);
        shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast); // the user lets go
        // Two seconds of looper time let any delayed work posted by the release run before the
        // toast is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera().docs.handle("GET", "/Images/1", "").contains("<Contrast>72</Contrast>"));

        final DeviceConfigActivity again = start("tag_image");
        waitFor(() -> "72".equals(((TextView) again.findViewById(R.id.live_contrast_tv)).getText().toString()));
        // Both the label and the slider position come from the reloaded document.
        assertEquals(72, ((SeekBar) again.findViewById(R.id.live_sb_contrast)).getProgress());
    }
}
