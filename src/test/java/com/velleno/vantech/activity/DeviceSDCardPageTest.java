/*
 * Formats the card from the SD card page after the confirm dialog, then follows the page's
 * repeated reloads until the card is ready and fully free. It then checks the title bar refresh on
 * a reopened page.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DeviceSDCardPageTest extends DeviceConfigPageTest {

    private static String text(DeviceConfigActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void loadFormatReload() throws Exception {
        final DeviceConfigActivity page = start("tag_sdcard");
        // The total of 29.7 marks the end of the load.
        waitFor(() -> "29.7".equals(text(page, R.id.frag_sdcard_total_tv)));
        assertEquals("Read and write", text(page, R.id.frag_sdcard_status_tv));
        page.findViewById(R.id.frag_sdcard_format).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "SD card formatted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera().actions.contains("format"));
        // After the format, the stub camera holds no recordings.
        assertTrue(camera().recordings().isEmpty());
        // the page reloads each second (looper clock) while the card formats, until it is ready again: all of it free
        waitFor(() -> {
            // Each check moves the looper clock by 100 ms, so the once-a-second reload can run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Read and write".equals(text(page, R.id.frag_sdcard_status_tv)) && "29.7".equals(text(page, R.id.frag_sdcard_free_tv));
        });

        final DeviceConfigActivity again = start("tag_sdcard");
        waitFor(() -> "29.7".equals(text(again, R.id.frag_sdcard_free_tv)));
        again.findViewById(R.id.iv_right_back).performClick(); // the title bar's refresh
        // The refresh shows a progress dialog at once, and its closing marks the reloaded answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Read and write", text(again, R.id.frag_sdcard_status_tv));
    }
}
