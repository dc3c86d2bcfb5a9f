/*
 * Changes the camera password through the security page. A mismatch is caught on the page itself,
 * and a wrong old password is refused by the camera. The test finally sets the password back to
 * admin. Each save is checked both on the stub camera and on the first FList entry.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Also the group's refused save: the camera refuses a wrong old password, the page says so. */
public class DeviceSecurityPageTest extends DeviceConfigPageTest {

    private static void change(DeviceConfigActivity page, String old, String pwd, String again, final String toast) throws Exception {
        ((EditText) page.findViewById(R.id.frag_dev_security_old)).setText(old);
        ((EditText) page.findViewById(R.id.frag_dev_security_new)).setText(pwd);
        ((EditText) page.findViewById(R.id.frag_dev_security_confirm)).setText(again);
        // Without the reset, an earlier toast with the same text would end the wait before this
        // save has answered.
        ShadowToast.reset();
        page.findViewById(R.id.frag_dev_security_save).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeRefuseRestore() throws Exception {
        DeviceConfigActivity page = start("tag_security");
        assertEquals("admin", ((TextView) page.findViewById(R.id.frag_dev_security_user)).getText().toString());
        // The mismatch toast comes from the page itself, and the camera password stays admin.
        change(page, "admin", "s3cret", "s3cre7", "The two new passwords differ");
        change(page, "admin", "s3cret", "s3cret", "Saved");
        assertEquals("s3cret", camera().password);
        assertEquals("s3cret", FList.getInstance().get(0).getPassWord());

        page = start("tag_security");
        // The old password is now s3cret, so "admin" makes the camera refuse and nothing changes.
        change(page, "admin", "other", "other", "Saving failed");
        assertEquals("s3cret", camera().password);
        // Puts back the password the test started with.
        change(page, "s3cret", "admin", "admin", "Saved");
        assertEquals("admin", camera().password);
        assertEquals("admin", FList.getInstance().get(0).getPassWord());
    }
}
