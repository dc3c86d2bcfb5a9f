/*
 * Exercises the motion alarm page: the test opens DeviceConfigActivity on tag_move, drives its
 * views and dialogs, then reads what the camera holds through held. Some tests change the camera's
 * documents with a PUT before the page opens, so the page loads that state. Each save is checked
 * twice: on the camera's stored XML, and again by reopening the page and seeing the values come
 * back. The device list and the camera channel count are shared between tests, so the channel test
 * restores both.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.velleno.vantech.R;
import com.velleno.vantech.model.xmlconfig.MOVE;
import com.velleno.vantech.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.vantech.model.xmlconfig.PutXMLString;
import com.velleno.vantech.util.XmlUtils;
import com.velleno.vantech.view.CustomNewRectView;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DeviceAlarmMovePageTest extends DeviceConfigPageTest {

    /**
     * Keeps only the text after the XML declaration's ?>, so the XmlUtils parsers get the root
     * element.
     */
    private String held(String path) {
        String doc = camera().docs.handle("GET", path, "");
        return doc.substring(doc.indexOf("?>") + 2);
    }

    /** Mail on, Monday by schedule, the whole area; then the page closes and opens again with them. */
    @Test
    public void loadChangeSaveReload() throws Exception {
        final DeviceConfigActivity page = start("tag_move");
        waitFor(() -> page.findViewById(R.id.dev_alarm_move_push).getVisibility() == View.VISIBLE); // last load step
        assertEquals(View.VISIBLE, page.findViewById(R.id.dev_alarm_move_snap_iv).getVisibility());
        // Mail starts off, so the click below turns it on.
        assertEquals(View.GONE, page.findViewById(R.id.dev_alarm_move_email_iv).getVisibility());
        page.findViewById(R.id.dev_alarm_move_email).performClick();
        ((Spinner) page.findViewById(R.id.alarm_move_time_sp)).setSelection(1);
        ((GridView) page.findViewById(R.id.frag_record_gv_week)).performItemClick(null, 2, 2); // Mon
        page.findViewById(R.id.dev_alarm_move_area).performClick();
        // The area button opens a dialog, which is fetched from the shadow as the latest one
        // shown.
        Dialog area = ShadowDialog.getLatestDialog();
        area.findViewById(R.id.dialog_move_all).performClick();
        area.findViewById(R.id.dialog_move_sure).performClick();
        page.findViewById(R.id.dev_alarm_save).performClick();
        // The page finishes itself after a successful save; the camera is read only after both
        // happen.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()) && page.isFinishing());

        MOVE move = XmlUtils.parseMove(held("/Pictures/1/Motion"));
        assertTrue(move.mail && !move.allday && move.snapshot);
        assertEquals("111111111111111111111111111111111111111111111111", move.timeBlock_1);
        assertEquals("000000000000000000000000000000000000000000000000", move.timeBlock_2);
        // The region list read back keeps the values in the camera's document.
        assertEquals("703", move.regionList.get(0).BottomRightX);
        MOVE_REGIONSV2 regions = XmlUtils.parseMoveRegionsV2(held("/Pictures/1/Motion/RegionsV2"));
        assertEquals("1111111111111111", regions.RegionX_11);
        // the Motion document sent carries the region list it was given
        assertEquals("575", XmlUtils.parseMove(PutXMLString.getAlarmMoveXml(move)).regionList.get(0).BottomRightY);

        // A fresh page loads from the camera again, so these checks show that the saved values
        // survived.
        final DeviceConfigActivity again = start("tag_move");
        waitFor(() -> again.findViewById(R.id.dev_alarm_move_push).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dev_alarm_move_email_iv).getVisibility());
        assertEquals(1, ((Spinner) again.findViewById(R.id.alarm_move_time_sp)).getSelectedItemPosition());
        again.findViewById(R.id.dev_alarm_move_area).performClick();
        final CustomNewRectView grid = (CustomNewRectView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_move_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the grid gets the cells 500 ms after it shows
        assertEquals(192, grid.getDateSet().size());
    }

    /** A Monday the camera sends empty: a cell tapped at 10:00 is saved at 10:00, the hours before it off. */
    @Test
    public void aCellKeepsItsHourInAnEmptyDay() throws Exception {
        // Stored before the page opens, so the page loads Monday as an empty block.
        camera().docs.handle("PUT", "/Pictures/1/Motion", "<Motion><Schedule><AllDay>false</AllDay><TimeBlockList><TimeBlock_1></TimeBlock_1></TimeBlockList></Schedule></Motion>");
        final DeviceConfigActivity page = start("tag_move");
        waitFor(() -> page.findViewById(R.id.dev_alarm_move_push).getVisibility() == View.VISIBLE);
        GridView cells = (GridView) page.findViewById(R.id.frag_record_gv);
        // Position 10*8+2 = 82 is row 10, column 2 of an eight-wide grid; column 2 is the Monday
        // column used above.
        cells.getAdapter().getView(10 * 8 + 2, null, cells).findViewById(R.id.item_gv_record_iv).performClick();
        page.findViewById(R.id.dev_alarm_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // A day's block has two characters per hour, 48 in all, so the cell at 10:00 gives 20
        // zeros and then 11.
        assertEquals("00000000000000000000" + "11", XmlUtils.parseMove(held("/Pictures/1/Motion")).timeBlock_1);
    }

    /** On a recorder's second channel, the area editor shows that channel's picture. */
    @Test
    public void areaEditorPlaysThePagesChannel() throws Exception {
        // The device list entry and the camera are both set to two channels, so the page and the
        // camera agree.
        FList.getInstance().get(0).setChannelSize(2);
        camera().channels = 2;
        try {
            final DeviceConfigActivity page = start("tag_move");
            waitFor(() -> page.findViewById(R.id.dev_alarm_move_push).getVisibility() == View.VISIBLE);
            page.findViewById(R.id.iv_right_back).performClick();
            Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
            // The picker is answered with channel 2, which the monitor below reports as 1.
            shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("channel", 2));
            page.findViewById(R.id.dev_alarm_move_area).performClick();
            final Monitor monitor = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_move_monitor);
            // Waits until the monitor has received picture data.
            waitFor(() -> monitor.m_yuvDatas != null);
            assertEquals(1, monitor.getMchannel());
        } finally {
            // Both are shared by later tests, so they go back to one channel even if an assert
            // fails.
            FList.getInstance().get(0).setChannelSize(1);
            camera().channels = 1;
        }
    }

    /** A save that doesn't open the area editor keeps the area the camera holds. */
    @Test
    public void saveKeepsArea() throws Exception {
        // Seeds a region row that the page never sees edited, so any change to it would come from
        // the save.
        camera().docs.handle("PUT", "/Pictures/1/Motion/RegionsV2", "<MotionRegionListV2><RegionX_3>0000111100001111</RegionX_3></MotionRegionListV2>");
        final DeviceConfigActivity page = start("tag_move");
        waitFor(() -> page.findViewById(R.id.dev_alarm_move_push).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.dev_alarm_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()) && page.isFinishing());
        assertEquals("0000111100001111", XmlUtils.parseMoveRegionsV2(held("/Pictures/1/Motion/RegionsV2")).RegionX_3);
    }
}
