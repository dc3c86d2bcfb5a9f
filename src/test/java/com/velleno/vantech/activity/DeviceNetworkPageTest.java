/*
 * Changes the connection type and address on the network page and saves them. It then joins the
 * second Wi-Fi network from the camera's scan list through the password dialog. Finally it checks
 * a reopened page for the new address, type and selected network. Adapter items are read as
 * APListVO through ap.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.welteren.gcd10000.core.entity.APListVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceNetworkPageTest extends DeviceConfigPageTest {

    private static String text(DeviceConfigActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static APListVO ap(DeviceConfigActivity page, int i) {
        return (APListVO) ((ListView) page.findViewById(R.id.frag_dev_net_wifi_lv)).getAdapter().getItem(i);
    }

    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_net");
        // The MAC field filling in means the network document has been shown.
        waitFor(() -> "00:16:00:00:00:01".equals(text(page, R.id.frag_dev_net_mac_et)));
        assertEquals("192.168.1.10", text(page, R.id.frag_dev_net_ip_et));
        assertEquals(0, ((Spinner) page.findViewById(R.id.frag_dev_net_type_sp)).getSelectedItemPosition());
        ((Spinner) page.findViewById(R.id.frag_dev_net_type_sp)).setSelection(1);
        ((EditText) page.findViewById(R.id.frag_dev_net_ip_et)).setText("192.168.1.20");
        page.findViewById(R.id.frag_net_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // the camera is on Wi-Fi: its scan list with the network it uses marked; join another one
        waitFor(() -> ((ListView) page.findViewById(R.id.frag_dev_net_wifi_lv)).getAdapter() != null && ap(page, 0).isSelected());
        assertTrue(ap(page, 0).isSavePassword());
        assertEquals("Office", ap(page, 1).getSsid());
        // Resetting the toast stops the earlier "Saved" from satisfying the wait for the Wi-Fi
        // save.
        ShadowToast.reset();
        ListView list = page.findViewById(R.id.frag_dev_net_wifi_lv);
        list.performItemClick(null, 1, 1);
        // The click asks for the password in an AlertDialog whose view is a single EditText.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("office-pw");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        final DeviceConfigActivity again = start("tag_net");
        waitFor(() -> "192.168.1.20".equals(text(again, R.id.frag_dev_net_ip_et)));
        assertEquals(1, ((Spinner) again.findViewById(R.id.frag_dev_net_type_sp)).getSelectedItemPosition());
        waitFor(() -> ((ListView) again.findViewById(R.id.frag_dev_net_wifi_lv)).getAdapter() != null && ap(again, 1).isSelected());
        // Only one network is marked: after the join, row 0 is no longer selected.
        assertFalse(ap(again, 0).isSelected());
    }
}
