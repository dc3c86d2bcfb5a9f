/*
 * Tests the exception alarm page, which shows one trigger at a time, chosen by a spinner, with
 * sound, mail and similar toggles. Each test reads the camera's stored /System/Exception document
 * through held to check what a save did. A refused save is set up through a static ConfigDocs
 * list.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.velleno.vantech.R;
import com.velleno.vantech.model.xmlconfig.EXCEPTION;
import com.velleno.vantech.util.HttpUtils;
import com.velleno.vantech.util.XmlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubcam.ConfigDocs;

public class DeviceExceptionPageTest extends DeviceConfigPageTest {

    /**
     * Puts a minimal 200 status line in front of the stored document, so getResponseXML can pull
     * the XML body out of a reply-shaped string.
     */
    private EXCEPTION held() {
        return XmlUtils.parseException(HttpUtils.getResponseXML("HTTP/1.0 200\r\n\r\n" + camera().docs.handle("GET", "/System/Exception", "")));
    }

    /** Loads (disk error: sound and notify on), switches to "network disconnected", turns its sound on, saves one trigger. */
    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_exception");
        waitFor(() -> page.findViewById(R.id.dev_exce_voice_iv).getVisibility() == View.VISIBLE);
        ((Spinner) page.findViewById(R.id.dev_exce_type)).setSelection(2);
        // The newly chosen trigger has its sound off, so the icon hides once the switch is drawn.
        waitFor(() -> page.findViewById(R.id.dev_exce_voice_iv).getVisibility() == View.GONE);
        page.findViewById(R.id.dev_exce_voice_layout).performClick();
        page.findViewById(R.id.dev_exce_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        EXCEPTION e = held();
        assertEquals("true", e.Brokenline_BeepAlert);
        // Saving one trigger must keep the values of the triggers that were not touched.
        assertEquals("true", e.HddError_BeepAlert); // the other triggers are kept
        assertEquals("true", e.HddFull_Mail);

        final DeviceConfigActivity again = start("tag_exception");
        waitFor(() -> again.findViewById(R.id.dev_exce_voice_iv).getVisibility() == View.VISIBLE);
        ((Spinner) again.findViewById(R.id.dev_exce_type)).setSelection(2);
        // The FTP icon hiding shows that trigger 2 has been redrawn, so the sound icon check that
        // follows reads that trigger.
        waitFor(() -> again.findViewById(R.id.dev_exce_ftp_iv).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dev_exce_voice_iv).getVisibility());
    }

    /** The camera refuses the PUT: the page says so and the camera keeps its value. */
    @Test
    public void refusedSave() throws Exception {
        // REFUSED is static and shared with later tests, so it is cleared in finally even when an
        // assert fails.
        ConfigDocs.REFUSED.add("/System/Exception");
        try {
            final DeviceConfigActivity page = start("tag_exception");
            waitFor(() -> page.findViewById(R.id.dev_exce_voice_iv).getVisibility() == View.VISIBLE);
            page.findViewById(R.id.dev_exce_email_layout).performClick();
            page.findViewById(R.id.dev_exce_save).performClick();
            waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
            // The mail toggle was clicked, but the camera's value stays false because the PUT was
            // refused.
            assertEquals("false", held().HddError_Mail);
        } finally {
            ConfigDocs.REFUSED.clear();
        }
    }
}
