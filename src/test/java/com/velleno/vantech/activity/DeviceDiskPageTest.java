/*
 * Opens the disk page and compares the single disk row it builds with the camera's /Disk document.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;

public class DeviceDiskPageTest extends DeviceConfigPageTest {

    @Test
    public void loadShowsTheCameraDisk() throws Exception {
        final DeviceConfigActivity page = start("tag_disk");
        final TableLayout table = (TableLayout) page.findViewById(R.id.dev_disk_layout);
        waitFor(() -> table.getChildCount() == 2); // header and the camera's one disk
        TableRow row = (TableRow) table.getChildAt(1);
        String doc = camera().docs.handle("GET", "/Disk", "");
        // Divides AvailableCapacity by 1024 and keeps one decimal: 30000 / 102.4 = 292.97 rounds
        // to 293, and 293 / 10 gives 29.3.
        String free = String.valueOf(Math.round(Double.parseDouble(doc.replaceAll("(?s).*<AvailableCapacity>(\\d+)<.*", "$1")) / 102.4) / 10.0);
        // Expected cells of the row, in the order they appear.
        String[] want = {"1", "SD", "Read and write", "29.7", free};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i], ((TextView) row.getChildAt(i)).getText().toString());
        }
    }
}
