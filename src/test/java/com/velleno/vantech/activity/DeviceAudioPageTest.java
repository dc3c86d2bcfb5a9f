/*
 * Loads the audio page, changes the input level, saves it and reopens the page to check that the
 * level came back from the camera.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceAudioPageTest extends DeviceConfigPageTest {

    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_audio");
        // The codec label is filled by the load, so its text shows that the page is ready.
        waitFor(() -> "G.711ulaw".equals(((TextView) page.findViewById(R.id.dev_audio_code)).getText().toString()));
        ((SeekBar) page.findViewById(R.id.dev_audio_sb_input)).setProgress(80);
        page.findViewById(R.id.frag_audio_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        final DeviceConfigActivity again = start("tag_audio");
        waitFor(() -> "G.711ulaw".equals(((TextView) again.findViewById(R.id.dev_audio_code)).getText().toString()));
        // The reopened page reads the level from the camera, so 80 here shows that the save
        // reached it.
        assertEquals(80, ((SeekBar) again.findViewById(R.id.dev_audio_sb_input)).getProgress());
    }
}
