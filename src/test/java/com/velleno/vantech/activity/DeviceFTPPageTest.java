/*
 * Drives the FTP settings page against the stub camera, using start, waitFor and camera() from
 * DeviceConfigPageTest. The first test fills the form, saves it, and opens the page again to see
 * the values come back. It then runs the server test and checks that a third page shows the
 * connection. The second test makes the camera refuse the FTP document and checks that neither the
 * page nor the camera changes. The page loads asynchronously, so every check of a field first
 * waits for a value that appears only after the camera has answered.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubcam.ConfigDocs;

public class DeviceFTPPageTest extends DeviceConfigPageTest {

    /**
     * Reads the text of any TextView, so the same helper serves the status label and the EditText
     * fields.
     */
    private static String text(DeviceConfigActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void set(DeviceConfigActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void loadChangeSaveReloadAndTest() throws Exception {
        final DeviceConfigActivity page = start("tag_ftp");
        // Waits for the status label as the sign that the camera's document has reached the page,
        // before any field is changed.
        waitFor(() -> "Not connected".equals(text(page, R.id.frag_dev_ftp_status_tv)));
        ((Spinner) page.findViewById(R.id.frag_dev_ftp_set_sp)).setSelection(0);
        ((Spinner) page.findViewById(R.id.frag_dev_ftp_model_sp)).setSelection(1);
        ((Spinner) page.findViewById(R.id.frag_dev_ftp_content_sp)).setSelection(2);
        set(page, R.id.frag_dev_ftp_server_et, "192.168.1.20");
        set(page, R.id.frag_dev_ftp_mane_et, "cam");
        set(page, R.id.frag_dev_ftp_pwd_et, "secret");
        set(page, R.id.frag_dev_ftp_file_et, "/alarm");
        page.findViewById(R.id.frag_dev_ftp_apply).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save closes the page, so isFinishing confirms that the apply button
        // completed its work.
        assertTrue(page.isFinishing());
        // The password is read from the stub camera's own document rather than from the page,
        // which proves it reached the device.
        assertTrue(camera().docs.handle("GET", "/Network/FTP", "").contains("<Password>secret</Password>"));

        final DeviceConfigActivity again = start("tag_ftp");
        waitFor(() -> "192.168.1.20".equals(text(again, R.id.frag_dev_ftp_server_et)));
        assertEquals("cam", text(again, R.id.frag_dev_ftp_mane_et));
        assertEquals("/alarm", text(again, R.id.frag_dev_ftp_file_et));
        assertEquals(0, ((Spinner) again.findViewById(R.id.frag_dev_ftp_set_sp)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.frag_dev_ftp_model_sp)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.frag_dev_ftp_content_sp)).getSelectedItemPosition());
        again.findViewById(R.id.frag_dev_ftp_test).performClick();
        waitFor(() -> "FTP test succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // The test button's request is recorded by the stub camera under its path in actions.
        assertTrue(camera().actions.contains("/System/SendTestFTP"));
        final DeviceConfigActivity third = start("tag_ftp"); // the camera reached the server
        waitFor(() -> "Connected".equals(text(third, R.id.frag_dev_ftp_status_tv)));
    }

    @Test
    public void refusedSaveKeepsThePageAndTheCameraValue() throws Exception {
        // REFUSED is a static, shared set, so the finally block takes the path out again and later
        // tests see a camera that accepts the document.
        ConfigDocs.REFUSED.add("/Network/FTP");
        try {
            final DeviceConfigActivity page = start("tag_ftp");
            // Waits for the loaded port, so the edit below replaces the camera's value rather than
            // an empty field.
            waitFor(() -> !text(page, R.id.frag_dev_ftp_port_et).isEmpty());
            set(page, R.id.frag_dev_ftp_port_et, "2121");
            page.findViewById(R.id.frag_dev_ftp_apply).performClick();
            waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
            // A refused save keeps the page open, the opposite of the success case, and the camera
            // document keeps its old port.
            assertFalse(page.isFinishing());
            assertFalse(camera().docs.handle("GET", "/Network/FTP", "").contains("2121"));
        } finally {
            ConfigDocs.REFUSED.remove("/Network/FTP");
        }
    }
}
