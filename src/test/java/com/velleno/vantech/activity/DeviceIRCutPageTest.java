/*
 * Loads the IR-cut page, changes night mode, motion sensitivity and the reverse setting, and saves
 * with the title bar button. It then checks both the camera's IR-cut document and its motion
 * document before opening the page again. The motion check confirms that the save changes
 * sensitivity while keeping the trigger flags and the schedule blocks the stub camera already
 * held.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.velleno.vantech.R;
import com.velleno.vantech.model.xmlconfig.MOVE;
import com.velleno.vantech.util.XmlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceIRCutPageTest extends DeviceConfigPageTest {

    private Spinner spinner(DeviceConfigActivity page, int id) {
        return (Spinner) page.findViewById(id);
    }

    /** Intelligent mode, highest motion sensitivity, reversed IR-cut; saved by the title bar's right button. */
    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_ircut");
        // The intelligent value "10" from the camera marks the end of the load; the reverse
        // spinner starts at position 1.
        waitFor(() -> "10".equals(((EditText) page.findViewById(R.id.ircut_intelli_et)).getText().toString()));
        assertEquals(1, spinner(page, R.id.ircut_reverse).getSelectedItemPosition());
        spinner(page, R.id.ircut_night_mode).setSelection(2);
        spinner(page, R.id.ircut_intelli_sharp).setSelection(4);
        // Position 0 of the reverse spinner is stored as "reverse", as the assertion on the
        // document below shows.
        spinner(page, R.id.ircut_reverse).setSelection(0);
        waitFor(() -> true);
        page.findViewById(R.id.iv_right_back).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera().docs.handle("GET", "/Images/1/IrCutFilter", "").contains("<IrCutReverse>reverse</IrCutReverse>"));
        // the page sends only Enable and Senstive of Motion: the camera keeps the triggers and the schedule
        String motion = camera().docs.handle("GET", "/Pictures/1/Motion", "");
        // The substring starts at the Motion element, so anything the stub puts before it is not
        // fed to the parser.
        MOVE move = XmlUtils.parseMove(motion.substring(motion.indexOf("<Motion")));
        assertEquals("highest", move.senstive);
        assertTrue(move.enable && move.snapshot && move.record && move.allday);
        // A 48-character block shows that the schedule kept its full length through the save.
        assertEquals(48, move.timeBlock_6.length());

        final DeviceConfigActivity again = start("tag_ircut");
        waitFor(() -> "10".equals(((EditText) again.findViewById(R.id.ircut_intelli_et)).getText().toString()));
        waitFor(() -> true);
        assertEquals(2, spinner(again, R.id.ircut_night_mode).getSelectedItemPosition());
        assertEquals(4, spinner(again, R.id.ircut_intelli_sharp).getSelectedItemPosition());
        assertEquals(0, spinner(again, R.id.ircut_reverse).getSelectedItemPosition());
    }
}
