/*
 * Checks that the PTZ speed page marks the stored speed and that choosing speed 8 closes the page
 * and writes it to the default shared preferences. It then checks that a reopened page marks 8.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DevicePTZSpeedPageTest extends DeviceConfigPageTest {

    @Test
    public void loadChangeSaveReload() throws Exception {
        DeviceConfigActivity page = start("tag_ptz");
        // No wait is needed, because the page marks speed 5 right after start, without any camera
        // answer.
        assertEquals(View.VISIBLE, page.findViewById(R.id.dev_set_ptz_speed_5_iv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.dev_set_ptz_speed_8_iv).getVisibility());
        page.findViewById(R.id.dev_set_ptz_speed_8).performClick();
        // Choosing a speed closes the page at once.
        assertTrue(page.isFinishing());
        // the live view's PTZ commands read the same setting
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("ptz_speed", 5));

        DeviceConfigActivity again = start("tag_ptz");
        assertEquals(View.VISIBLE, again.findViewById(R.id.dev_set_ptz_speed_8_iv).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.dev_set_ptz_speed_5_iv).getVisibility());
    }
}
