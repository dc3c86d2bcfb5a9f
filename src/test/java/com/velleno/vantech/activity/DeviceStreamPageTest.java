/*
 * Reads and edits the main stream on the stream page, saves it, and checks the camera's stream
 * document and a reopened page. It then switches to the sub stream. A second test switches tabs
 * and back, then picks another resolution. waitLoaded uses the main stream's 1920*1080 as the sign
 * of a finished load.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceStreamPageTest extends DeviceConfigPageTest {

    private static Spinner spinner(DeviceConfigActivity page, int id) {
        return (Spinner) page.findViewById(id);
    }

    private static void waitLoaded(final DeviceConfigActivity page) throws Exception {
        waitFor(() -> "1920*1080".equals(spinner(page, R.id.frag_dev_stream_resolution).getSelectedItem()));
    }

    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_stream");
        waitLoaded(page);
        assertEquals("25", spinner(page, R.id.frag_dev_stream_frame).getSelectedItem());
        assertEquals("VBR", spinner(page, R.id.frag_dev_stream_bitrate_ctl).getSelectedItem());
        // Position 14 shows 15 frames, which the camera document stores as 1500, that is, frames
        // times 100.
        spinner(page, R.id.frag_dev_stream_frame).setSelection(14);
        // Position 1 of bitrate control is CBR, as the reload shows.
        spinner(page, R.id.frag_dev_stream_bitrate_ctl).setSelection(1);
        // Position 6 of the preset list is 3072, the bitrate stored in the document.
        spinner(page, R.id.frag_dev_stream_bitrate_pre).setSelection(6);
        waitFor(() -> true);
        page.findViewById(R.id.frag_dev_stream_apply).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        String doc = camera().docs.handle("GET", "/Streams/1/1", "");
        assertTrue(doc, doc.contains("<FrameRate>1500</FrameRate>") && doc.contains("<Bitrate>3072</Bitrate>"));

        final DeviceConfigActivity again = start("tag_stream");
        waitLoaded(again);
        assertEquals("15", spinner(again, R.id.frag_dev_stream_frame).getSelectedItem());
        assertEquals("CBR", spinner(again, R.id.frag_dev_stream_bitrate_ctl).getSelectedItem());
        assertEquals("3072", spinner(again, R.id.frag_dev_stream_bitrate_pre).getSelectedItem());
        // The sub stream tab loads its own resolution, 640*360.
        again.findViewById(R.id.frag_dev_stream_btn_sub).performClick();
        waitFor(() -> "640*360".equals(spinner(again, R.id.frag_dev_stream_resolution).getSelectedItem()));
    }

    /** Back on the main stream, another resolution brings its own frame rates. */
    @Test
    public void framesFollowTheResolutionAfterATabSwitch() throws Exception {
        final DeviceConfigActivity page = start("tag_stream");
        waitLoaded(page);
        page.findViewById(R.id.frag_dev_stream_btn_sub).performClick();
        waitFor(() -> "640*360".equals(spinner(page, R.id.frag_dev_stream_resolution).getSelectedItem()));
        // Going back to the main tab loads the main stream again, so waitLoaded applies once more.
        page.findViewById(R.id.frag_dev_stream_btn_main).performClick();
        waitLoaded(page);
        spinner(page, R.id.frag_dev_stream_resolution).setSelection(1);
        waitFor(() -> "1280*720".equals(spinner(page, R.id.frag_dev_stream_resolution).getSelectedItem()));
        // The 1280*720 resolution offers 30 frame rates, so the frame spinner is refilled for the
        // new resolution and not kept from the earlier tab.
        assertEquals(30, spinner(page, R.id.frag_dev_stream_frame).getCount());
    }
}
