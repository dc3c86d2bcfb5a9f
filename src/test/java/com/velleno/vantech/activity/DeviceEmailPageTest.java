/*
 * Drives the mail page through a load, a failed test mail, edits to spinners and text fields, a
 * save, and a reopen that reads the values back. It then sends a test mail that succeeds. The
 * camera's stored document and its actions list are read directly to show that the save and the
 * test mail reached it.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceEmailPageTest extends DeviceConfigPageTest {

    private static EditText edit(DeviceConfigActivity page, int id) {
        return (EditText) page.findViewById(id);
    }

    private static Spinner spinner(DeviceConfigActivity page, int id) {
        return (Spinner) page.findViewById(id);
    }

    @Test
    public void loadChangeSaveReloadAndTestMail() throws Exception {
        final DeviceConfigActivity page = start("tag_email");
        // Port 25 appears once the load has filled the fields.
        waitFor(() -> "25".equals(edit(page, R.id.frag_dev_email_port_tv).getText().toString()));
        // Done before any server or sender is set, so the page must report a failure.
        page.findViewById(R.id.frag_dev_email_test).performClick(); // nothing to send with yet
        waitFor(() -> "Sending the test mail failed".equals(ShadowToast.getTextOfLatestToast()));
        spinner(page, R.id.frag_dev_email_set_sp).setSelection(0);
        spinner(page, R.id.frag_dev_email_encript_sp).setSelection(2);
        // Interval position 2 is stored on the camera as 300, as checked after the save.
        spinner(page, R.id.frag_dev_email_interval_sp).setSelection(2);
        edit(page, R.id.frag_dev_mail_server_tv).setText("smtp.example.com");
        edit(page, R.id.frag_dev_mail_sender_tv).setText("cam@example.com");
        edit(page, R.id.frag_dev_mail_address2).setText("me@example.com");
        // The topic holds & and <, which must survive the trip through the saved XML and come back
        // unchanged.
        edit(page, R.id.frag_dev_mail_topic_tv).setText("Door & <yard>");
        page.findViewById(R.id.frag_dev_email_apply).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The page finishes itself after a successful save.
        assertTrue(page.isFinishing());
        assertTrue(camera().docs.handle("GET", "/Network/Email", "").contains("<RefreshIntervals>300</RefreshIntervals>"));

        final DeviceConfigActivity again = start("tag_email");
        waitFor(() -> "smtp.example.com".equals(edit(again, R.id.frag_dev_mail_server_tv).getText().toString()));
        assertEquals("cam@example.com", edit(again, R.id.frag_dev_mail_sender_tv).getText().toString());
        assertEquals("Door & <yard>", edit(again, R.id.frag_dev_mail_topic_tv).getText().toString());
        // the receivers are saved in order: the only one given is receiver 1 now
        assertEquals("me@example.com", edit(again, R.id.frag_dev_mail_address1).getText().toString());
        assertEquals(0, spinner(again, R.id.frag_dev_email_set_sp).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.frag_dev_email_encript_sp).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.frag_dev_email_interval_sp).getSelectedItemPosition());
        // Sent from the reopened page, now that a server and sender are saved.
        again.findViewById(R.id.frag_dev_email_test).performClick();
        waitFor(() -> "Test mail sent".equals(ShadowToast.getTextOfLatestToast()));
        // The camera records each action path it is asked to run.
        assertTrue(camera().actions.contains("/System/SendTestEmail"));
    }
}
