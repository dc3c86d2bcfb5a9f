/*
 * Marks Monday as alarm recording for the whole day, picks sub quality and saves the schedule
 * page. It then checks the camera document, plus the colours and the quality mark of a reopened
 * page.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import com.velleno.vantech.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceRecordPageTest extends DeviceConfigPageTest {

    /** The colour of a schedule cell: hour * 8 + column (1 = Sunday ... 7 = Saturday). */
    private static int cell(DeviceConfigActivity page, int hour, int column) {
        GridView grid = (GridView) page.findViewById(R.id.frag_record_gv);
        // Hour 5, column 2 (Monday) gives index 5 * 8 + 2 = 42.
        return ((ColorDrawable) grid.getAdapter().getView(hour * 8 + column, null, grid)
                .findViewById(R.id.item_gv_record_iv).getBackground()).getColor();
    }

    @Test
    public void loadChangeSaveReload() throws Exception {
        // These are the two colours the grid draws for timer hours and alarm hours.
        final int timer = 0xFF1565C0, alarm = 0xFF2E7D32;
        final DeviceConfigActivity page = start("tag_record");
        waitFor(() -> cell(page, 5, 2) == timer);
        // The alarm button chooses the type that the following week click paints.
        page.findViewById(R.id.frag_record_alarm).performClick();
        GridView week = (GridView) page.findViewById(R.id.frag_record_gv_week);
        week.performItemClick(null, 2, 2); // Monday, all day: alarm
        page.findViewById(R.id.frag_record_quality_SD_iv).performClick();
        page.findViewById(R.id.dev_record_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        String doc = camera().docs.handle("GET", "/Record/1/RecordSchedule", "");
        // Sub quality is saved as stream type sub, and Monday's block is 24 pairs of "33", one
        // pair per hour.
        assertTrue(doc, doc.contains("<StreamType>sub</StreamType>") && doc.contains("<TimeBlock_1>" + "33".repeat(24) + "<"));

        final DeviceConfigActivity again = start("tag_record");
        waitFor(() -> cell(again, 5, 2) == alarm);
        // Tuesday, in column 3, keeps the timer colour.
        assertEquals(timer, cell(again, 5, 3));
        assertEquals(R.drawable.image_choose,
                shadowOf(again.findViewById(R.id.frag_record_quality_SD_iv).getBackground()).getCreatedFromResId());
    }
}
