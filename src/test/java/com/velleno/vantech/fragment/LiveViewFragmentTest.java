/*
 * Exercises live view end to end under Robolectric. openLive adds a device through the device
 * page's dialog, waits for status 1, and jumps to the live page through MenuFragment. watch then
 * taps a window, completes the single-channel picker and waits until that window has decoded a
 * frame. The pickers run as separately built activities from the intent MainActivity started.
 * Their result is handed back by hand, followed by OK on the next dialog. Windows are reached as
 * Monitor views by MONITOR_ID plus position, and the screen controller is kept so the rotation
 * test can change configuration on the same activity.
 */
package com.velleno.vantech.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.AddMoreChannelActivity;
import com.velleno.vantech.activity.AddSingleChannelActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.util.MediaManager;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubcam.Cameras;
import stubcam.Marker;

/** Live view on the main screen as a user reaches it: the device added on the device page, the menu's live entry, the channel pickers. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {
    /**
     * Set by openLive and used by the rotation test to send configuration changes to that
     * activity.
     */
    private ActivityController<MainActivity> screen;
    /**
     * The p6s ID is logged in by host and port. Each test sets the recorder's channel count on its
     * Cameras entry before the recorder connects.
     */
    private static final String P2P = "TESTL-000301-ABCDE", RECORDER = "TESTL-000302-ABCDE", P6S = "p6s---cam1.example:8000";

    /**
     * Same 10 s poll as elsewhere, but idle() runs only tasks already due and does not advance
     * looper time, so delayed tasks keep waiting.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** The main screen with the device added on its device page (online), switched to the live page. */
    private MainActivity openLive(String did) throws Exception {
        // lastClickTime is static and outlives a test. Setting it to -1000 puts the last tap well
        // before the restarted clock, so the first tap here is not taken as a double.
        java.lang.reflect.Field last = com.velleno.vantech.util.DoubleClickAble.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000); // the tap guard keeps the previous test's last tap, while the clock starts anew
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.tv_device_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_device_id)).setText(did);
        ((EditText) dialog.findViewById(R.id.et_device_user)).setText("admin");
        ((EditText) dialog.findViewById(R.id.et_device_password)).setText("admin");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Status 1 is the online state, and the live page is opened only after it is reached.
        waitFor(() -> FList.getInstance().getDeviceInfoById(did).getStatus() == 1);
        ((MenuFragment) main.getSupportFragmentManager().findFragmentByTag("MENU")).jump2PlayItem();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Live view with the device's first channel picked for a window, once its picture shows there. */
    private MainActivity watch(String did, int window) throws Exception {
        // Channel 0 is the picker's first row. m_yuvDatas becomes non-null once a frame is decoded
        // into that window.
        MainActivity main = openLive(did);
        tapWindow(main, window);
        pick(main, AddSingleChannelActivity.class, 0);
        waitFor(() -> monitor(main, window).m_yuvDatas != null);
        return main;
    }

    /**
     * Window ids are MONITOR_ID plus position, so the last of nine windows is MONITOR_ID + 8.
     */
    private static Monitor monitor(MainActivity main, int position) {
        return (Monitor) main.findViewById(MonitorView.MONITOR_ID + position);
    }

    private static void click(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms are dropped
        main.findViewById(id).performClick();
    }

    /** Hands the picker the fragment started to the user, who ticks the rows (and confirms); its result goes back, on mobile data OK'd. */
    private static void pick(MainActivity main, Class<? extends Activity> picker, int... rows) {
        // The fragment starts the picker for a result, so the request is taken from the shadow's
        // queue and checked, and the picker is built from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView list = screen.findViewById(R.id.add_channel_lv);
        for (int row : rows) {
            // No row view is passed; the list's listener receives only the position.
            list.performItemClick(null, row, row);
        }
        // Only the multi-channel picker needs its confirm button pressed before its result is
        // read.
        if (picker == AddMoreChannelActivity.class) {
            screen.findViewById(R.id.iv_right_back).performClick();
        }
        // Results are not routed between separately built activities, so the picker's code and
        // data are delivered to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A tap on a window (a single tap, not a double one) opens the picker for it. */
    private static void tapWindow(MainActivity main, int position) {
        // A down and up 50 ms apart at one point form a tap. The second of idling afterwards lets
        // the tap be handled as a single one.
        long t = SystemClock.uptimeMillis();
        monitor(main, position).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        monitor(main, position).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aChannelPickedForAWindowPlaysThroughQualitySplitAndIrCut() throws Exception {
        MainActivity main = watch(P2P, 1);
        // Default quality gives 640 wide frames and High gives 1280.
        assertEquals(640, monitor(main, 1).m_width);

        click(main, R.id.ll_quality);
        click(main, R.id.tv_quality_high);
        waitFor(() -> monitor(main, 1).m_width == 1280);

        // nine windows, built anew: the channel goes on in the first one
        click(main, R.id.liveview_page_nine_img);
        // A window at position 8 exists only once the nine-window layout is built.
        assertTrue(main.findViewById(MonitorView.MONITOR_ID + 8) != null);
        assertEquals(P2P, monitor(main, 0).getDID());
        waitFor(() -> monitor(main, 0).m_yuvDatas != null);

        // the camera's night mode shows, the user's choice reaches the camera
        click(main, R.id.ll_port_ircut);
        int chosen = ContextCompat.getColor(main, R.color.colorPrimary);
        // The current mode's row is colored colorPrimary. Normal turning that color shows the
        // camera's answer has arrived.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_ircut_normal)).getCurrentTextColor() == chosen);
        click(main, R.id.tv_ircut_color);
        // The choice is checked on the camera side, by reading the IrCutFilter document it now
        // serves.
        waitFor(() -> Cameras.get(P2P).docs.handle("GET", "/Images/1/IrCutFilter", "").contains("<Mode>color</Mode>"));

        // the phone turned: full screen with the landscape controls, and back
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        // The same instance means the rotation is handled in place rather than by recreating the
        // activity. The header hides in landscape.
        assertTrue(screen.get() == main && main.findViewById(R.id.layout_header).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.land_hscroll_bottom).getVisibility());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.configurationChange(turned);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_header).getVisibility());
    }

    @Test
    public void aNightModeTappedBeforeTheCameraAnswersIsLeftAlone() throws Exception {
        MainActivity main = watch(P2P, 0);
        synchronized (Cameras.get(P2P)) { // the camera holds back its night mode until after the tap
            click(main, R.id.ll_port_ircut);
            click(main, R.id.tv_ircut_color);
        }
        // There is no assertion. The test passes if the late answer, run after both taps, raises
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aQualityAnswerAskedBeforeTheChoiceDoesNotUndoIt() throws Exception {
        MainActivity main = watch(P2P, 0);
        synchronized (Cameras.get(P2P)) { // the camera answers the bar's quality query only after the user chose High
            click(main, R.id.ll_quality);
            click(main, R.id.tv_quality_high);
        }
        // A width of 1280 after the late answer shows High was kept. Switching to low afterwards
        // must still take effect.
        waitFor(() -> monitor(main, 0).m_width == 1280);
        click(main, R.id.tv_quality_low);
        waitFor(() -> monitor(main, 0).m_width == 640);
    }

    /** With digital zoom on, a double tap zooms in step by step while the screen goes on. */
    @Test
    public void aDoubleTapZoomsWithoutHoldingTheScreen() throws Exception {
        MainActivity main = watch(P2P, 0);
        // Turns digital zoom on before the double tap.
        click(main, R.id.ll_zoom_out);
        Monitor window = monitor(main, 0);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The second down must return within 300 ms, so dispatch cannot block while the zoom
        // steps.
        long before = System.currentTimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(System.currentTimeMillis() - before < 300);
        window.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        // m_rate reaches 25 through zoom steps that run after the touch handling has returned.
        waitFor(() -> window.glRenderer.m_rate == 25);
    }

    @Test
    public void aChannelInALaterWindowKeepsPlayingInFewerWindows() throws Exception {
        MainActivity main = openLive(P2P);
        click(main, R.id.liveview_page_nine_img);
        tapWindow(main, 5);
        pick(main, AddSingleChannelActivity.class, 0);
        waitFor(() -> monitor(main, 5).m_yuvDatas != null);
        click(main, R.id.liveview_page_four_img);
        assertEquals(P2P, monitor(main, 0).getDID());
        // Clearing the frame makes the wait prove that new frames reach window 0 after the switch.
        monitor(main, 0).m_yuvDatas = null;
        waitFor(() -> monitor(main, 0).m_yuvDatas != null);
    }

    @Test
    public void aRecordersChannelsPickedTogetherPlayPageByPage() throws Exception {
        Cameras.get(RECORDER).channels = 6;
        MainActivity main = openLive(RECORDER);
        waitFor(() -> FList.getInstance().getDeviceInfoById(RECORDER).getChannelSize() == 6);
        click(main, R.id.iv_right_back);
        // All six channels are ticked at once. With four windows per page, window 4 is hidden and
        // the indicator reads 1/2.
        pick(main, AddMoreChannelActivity.class, 0, 1, 2, 3, 4, 5);
        waitFor(() -> monitor(main, 3).m_yuvDatas != null);
        assertEquals("1/2", ((TextView) main.findViewById(R.id.liveview_pageindicator)).getText().toString());
        assertEquals(View.GONE, monitor(main, 4).getVisibility());

        long t = SystemClock.uptimeMillis(); // a swipe to the left: the next page
        // The finger moves from x=300 to x=10 at one height, a 290 px swipe to the left.
        monitor(main, 0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        monitor(main, 0).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        monitor(main, 0).dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100, 0));
        assertEquals("2/2", ((TextView) main.findViewById(R.id.liveview_pageindicator)).getText().toString());
        assertEquals(View.GONE, monitor(main, 0).getVisibility());
        assertEquals(5, monitor(main, 5).getMchannel());
        waitFor(() -> monitor(main, 5).m_yuvDatas != null);
        assertNull(monitor(main, 0).m_yuvDatas); // the first page's streams are closed
    }

    @Test
    public void aSnapshotAndARecordingLeaveFilesWithTheStreamsPictures() throws Exception {
        // An empty card means exactly one snapshot and one recording are counted below.
        LiveViewFiles.mountEmptyCard();
        MainActivity main = watch(P6S, 1);

        // another page and back: the channel plays again, in the window shown (the first of those kept)
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("MENU");
        // Each page jump is preceded by a second of idling, so the previous work has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.jump2DeviceFragmentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.jump2PlayItem();
        waitFor(() -> monitor(main, 0).m_yuvDatas != null);
        assertEquals(View.VISIBLE, monitor(main, 0).getVisibility());

        click(main, R.id.ll_capture);
        File[] shots = new File(MediaManager.SCREEN_SHOT_PATH).listFiles();
        assertEquals(1, shots.length);
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        // The snapshot is decoded back from the file, and its size must match the stream's 640 by
        // 360.
        assertEquals(640, shot.getWidth());
        assertEquals(360, shot.getHeight());

        click(main, R.id.ll_record);
        waitFor(() -> main.findViewById(MonitorView.IMAGE_ID).getVisibility() == View.VISIBLE);
        Thread.sleep(3000); // a second tap within 3 s is ignored
        click(main, R.id.ll_record);
        // Only one recording is expected, in the record directory, with the .prv ending.
        File[] videos = new File(MediaManager.RECORD_VIDEO_PATH).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".prv"));
        // The file grows while data is flushed, so the test waits until it passes 10000 bytes
        // before reading it.
        waitFor(() -> videos[0].length() > 10000);
        byte[] video = Files.readAllBytes(videos[0].toPath());
        int at = indexOf(video, new byte[] { 0, 0, 0, 1, 'C', 'A', 'M', 'V' }); // a picture of the camera's stream
        assertTrue(at > 0);
        // Marker.read parses from the found offset. Its first two values must equal 640 and 360.
        int[] frame = Marker.read(Arrays.copyOfRange(video, at, video.length), video.length - at);
        assertNotNull(frame);
        assertArrayEquals(new int[] { 640, 360 }, Arrays.copyOf(frame, 2));
    }

    /**
     * Returns the first offset where part occurs, or -1, by comparing each slice of part's length.
     * For example, {1,2} in {0,1,2} gives 1.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(part, Arrays.copyOfRange(data, i, i + part.length))) {
                return i;
            }
        }
        return -1;
    }
}
