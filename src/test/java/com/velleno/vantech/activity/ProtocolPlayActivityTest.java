/*
 * Tests the local recording player on files written by LiveViewFiles.record, on an empty card
 * mounted before each test. open finds the recording's thumbnail by its name suffix in the
 * screenshot folder and starts the player with the video path and that image as extras. It keeps
 * the controller so the first test can take the player through teardown. The first test plays a
 * recording to its end, then exports it, first into a blocked path and then successfully, and
 * deletes it. The second checks that a seek on a p6s--- recording jumps past the seconds in
 * between rather than walking through them.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velleno.vantech.fragment.LiveViewFiles.click;
import static com.velleno.vantech.fragment.LiveViewFiles.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.fragment.LiveViewFiles;
import com.velleno.vantech.util.MediaManager;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The local player on recordings made as live view makes them, started as the files list starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPlayActivityTest {

    @Before
    public void card() {
        LiveViewFiles.mountEmptyCard();
    }

    private ActivityController<ProtocolPlayActivity> controller;

    ProtocolPlayActivity open(String record) {
        String name = new File(record).getName();
        String thumbnail = null;
        // If several files match, the last one listed wins; if none match, the IMAGE_URL extra is
        // null.
        for (String f : new File(MediaManager.SCREEN_SHOT_PATH).list()) {
            if (f.endsWith("video_" + name + ".jpg")) {
                thumbnail = MediaManager.SCREEN_SHOT_PATH + f;
            }
        }
        Intent intent = new Intent(MyApplication.app, ProtocolPlayActivity.class)
                .putExtra("VIDEO_URL", MediaManager.RECORD_VIDEO_PATH + name).putExtra("IMAGE_URL", thumbnail);
        controller = Robolectric.buildActivity(ProtocolPlayActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void recordingPlaysToTheEndAndIsExportedAndDeleted() throws Exception {
        String record = LiveViewFiles.record("TESTF-000002-PLAYS", false, 4);
        final ProtocolPlayActivity player = open(record);
        // seconds() parses the count label into whole seconds.
        int total = seconds(player, R.id.count_time);
        assertTrue("length " + total, total >= 3);
        final SeekBar seek = player.findViewById(R.id.seekBar);
        final Monitor monitor = player.findViewById(R.id.single_monitor);
        final View play = player.findViewById(R.id.playBtn);

        click(play);
        waitFor(() -> monitor.m_yuvDatas != null);
        click(player.findViewById(R.id.audioBtn));
        assertTrue(player.findViewById(R.id.audioBtn).isSelected());
        click(player.findViewById(R.id.screenShotBtn));
        // The count covers every file in the screenshot folder, including anything the recording
        // wrote there before the shot.
        assertEquals(2, new File(MediaManager.SCREEN_SHOT_PATH).list().length);
        click(play);
        assertEquals(2, DevicesManage.getInstance().isLocalPlaying("TESTF-000002-PLAYS"));
        click(play);
        // frames reach the end: the time line reaches the last second, then the finish resets it
        final int[] furthest = { 0 };
        // The highest progress seen is kept, since the finish resets the bar before the play image
        // shows.
        waitFor(() -> {
            furthest[0] = Math.max(furthest[0], seek.getProgress());
            return player.findViewById(R.id.id_image_Play).getVisibility() == View.VISIBLE;
        });
        // With total 4, for example, the furthest point must be 3 or 4.
        assertTrue(furthest[0] + " of " + total, furthest[0] >= total - 1 && furthest[0] <= total);
        assertEquals(0, seconds(player, R.id.curr_time));

        File exported = new File(MediaManager.ALBUM_PATH + new File(record).getName());
        exported.mkdirs(); // a folder where the copy would go: it can't be written
        click(player.findViewById(R.id.ll_export_photo));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Export failed".equals(ShadowToast.getTextOfLatestToast()));
        exported.delete();
        click(player.findViewById(R.id.ll_export_photo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the copy runs off the main thread
        waitFor(() -> "Exported".equals(ShadowToast.getTextOfLatestToast()));
        // Equal lengths show the whole file was copied.
        assertEquals(new File(record).length(), new File(MediaManager.ALBUM_PATH + new File(record).getName()).length());
        click(player.findViewById(R.id.ll_del_photo));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(record).exists());
        assertTrue(player.isFinishing());
        // Pause, stop and destroy run the player's teardown, after which it must be gone from the
        // listener map.
        controller.pause().stop().destroy();
        // The listener map is private, so reflection reads it from the P2PNewDev singleton.
        Field listeners = P2PNewDev.class.getDeclaredField("m_avListeners");
        listeners.setAccessible(true);
        assertFalse(((Map<?, ?>) listeners.get(P2PNewDev.getInstance())).containsValue(player));
    }

    @Test
    public void p6sRecordingSeeksOverTheSecondsBetween() throws Exception {
        String record = LiveViewFiles.record("p6s---cam1.example:8000", false, 6);
        final ProtocolPlayActivity player = open(record);
        final int total = seconds(player, R.id.count_time);
        assertTrue("length " + total, total >= 5);
        final SeekBar seek = player.findViewById(R.id.seekBar);
        final Monitor monitor = player.findViewById(R.id.single_monitor);
        click(player.findViewById(R.id.playBtn));
        waitFor(() -> monitor.m_yuvDatas != null);
        // the user drags the time line near the end
        player.onStartTrackingTouch(seek);
        Thread.sleep(300);
        // from is the point playback had reached when the drag began.
        final int from = seek.getProgress();
        seek.setProgress(total - 1);
        player.onStopTrackingTouch(seek);
        final boolean[] between = { false };
        waitFor(() -> {
            // Set if progress is ever seen more than a second past from and before the target;
            // with from 1 and total 6, a reading of 3 or 4 would set it.
            between[0] |= seek.getProgress() > from + 1 && seek.getProgress() < total - 1;
            return player.findViewById(R.id.id_image_Play).getVisibility() == View.VISIBLE;
        });
        assertFalse(between[0]);
    }

    static int seconds(ProtocolPlayActivity player, int id) {
        String[] t = ((TextView) player.findViewById(id)).getText().toString().split(":");
        // Parses h:mm:ss, so 00:01:05 gives 65; a label with fewer than three parts throws.
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }
}
