/*
 * Hosts DeviceHVRFragment in a bare FragmentActivity, clicks its expandable menu, and reads each
 * launched intent from the host's Robolectric shadow. A broadcast then adds the channel manager
 * entry, and ChannelsManager is driven against a four-channel recorder. The channel count set on
 * the first FList entry is put back in finally, because the other page tests read that same entry.
 * The picker test starts HVRChannelsActivity directly with its extras and checks the result it
 * returns.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velleno.vantech.R;
import com.velleno.vantech.fragment.DeviceHVRFragment;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recorder menu in a plain host, the channel manager it opens, and the channel picker of the channel pages. */
public class DeviceHVRPageTest extends DeviceConfigPageTest {

    /** Opens the entry (group, child) with only its group expanded; returns the started intent. */
    private static Intent pick(FragmentActivity host, ExpandableListView menu, int group, int child) {
        // Collapsing all six groups first fixes the flat layout: each group above the opened one
        // is a single header row, and the children follow the opened group's own header. For
        // example, group 2, child 0 gives position 2 + 1 + 0 = 3.
        for (int g = 0; g < 6; g++) menu.collapseGroup(g);
        menu.expandGroup(group);
        menu.performItemClick(null, group + 1 + child, 0);
        // Idling the main looper runs whatever the click posted before the next started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertPage(Intent intent, String tag) {
        // Every menu entry opens DeviceConfigActivity with a page tag and the recorder's list
        // position 0.
        assertEquals(DeviceConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tag, intent.getStringExtra("tag"));
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void menuOpensPagesAndChannelManager() throws Exception {
        // Four channels make the manager's count extra and its list meaningful; the finally block
        // sets the entry back to one channel.
        FList.getInstance().get(0).setChannelSize(4);
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            DeviceHVRFragment hvr = new DeviceHVRFragment();
            hvr.setPosition(0);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hvr).commitNow();
            ExpandableListView menu = hvr.getView().findViewById(R.id.ex_hvr_config);
            assertPage(pick(host, menu, 0, 0), "tag_osd");
            assertPage(pick(host, menu, 0, 3), "tag_record");
            assertPage(pick(host, menu, 1, 0), "tag_info");
            assertPage(pick(host, menu, 1, 1), "tag_time");
            assertPage(pick(host, menu, 2, 0), "tag_net");
            assertPage(pick(host, menu, 3, 0), "tag_exception");
            assertPage(pick(host, menu, 4, 0), "tag_disk");
            assertPage(pick(host, menu, 5, 0), "tag_system");

            menu.expandGroup(0); // the channel manager entry comes first once the recorder is known to have one
            // The broadcast with result "ok" makes the fragment offer the channel manager entry,
            // and idling the looper delivers it.
            host.sendBroadcast(new Intent(DeviceHVRFragment.INTENT_CHANNEL_MANAGER).putExtra("result", "ok"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            menu.performItemClick(null, 5, 0); // the open group shows all five
            // Position 5 is now the recording entry, because the manager entry pushed the earlier
            // children down by one and child 3 became child 4.
            assertPage(shadowOf(host).getNextStartedActivity(), "tag_record");
            assertPage(pick(host, menu, 0, 1), "tag_osd");
            Intent manager = pick(host, menu, 0, 0);
            assertEquals(ChannelsManager.class.getName(), manager.getComponent().getClassName());
            assertEquals(DID, manager.getStringExtra("did"));
            // The count travels as a string, taken from setChannelSize(4) above.
            assertEquals("4", manager.getStringExtra("channel_count"));

            // the channel manager: four channels off, switch channel 2 on, it stays on when opened again
            final ChannelsManager channels = Robolectric.buildActivity(ChannelsManager.class, manager).setup().get();
            final ListView rows = channels.findViewById(R.id.channels_manager_lv);
            waitFor(() -> rows.getAdapter().getCount() == 4);
            // Each row reads as the channel number, two spaces and the state, so row 1 is channel
            // 2.
            assertEquals("2  Disabled", rows.getAdapter().getItem(1));
            // Clicking a row switches that channel and saves it to the camera straight away, as
            // the toast confirms.
            rows.performItemClick(null, 1, 1);
            waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
            // A fresh ChannelsManager started with the same intent reloads from the camera, so the
            // enabled state comes from the device and not from the first screen.
            final ListView again = Robolectric.buildActivity(ChannelsManager.class, manager).setup().get()
                    .findViewById(R.id.channels_manager_lv);
            waitFor(() -> again.getAdapter().getCount() == 4);
            assertEquals("2  Enabled", again.getAdapter().getItem(1));
            // Channel 1 stays disabled, which shows that only the clicked row changed.
            assertEquals("1  Disabled", again.getAdapter().getItem(0));
        } finally {
            FList.getInstance().get(0).setChannelSize(1);
        }
    }

    @Test
    public void channelPicker() {
        // The picker takes the channel count as a string and the marked row as a zero-based int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HVRChannelsActivity.class)
                .putExtra("channelSize", "4").putExtra("index", 2);
        HVRChannelsActivity picker = Robolectric.buildActivity(HVRChannelsActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.hvr_lv);
        assertEquals(4, list.getAdapter().getCount());
        // Only the row given by index shows the check mark; the others keep it INVISIBLE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_lv_sub_iv).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_lv_sub_iv).getVisibility());
        // Clicking row 3 finishes the picker with RESULT_OK and channel 4, so the result is the
        // row position plus one.
        list.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra("channel", 0));
    }
}
