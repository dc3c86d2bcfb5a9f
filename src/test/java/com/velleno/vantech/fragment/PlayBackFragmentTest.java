package com.velleno.vantech.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.TimeUtils;
import com.velleno.vantech.view.RuleView;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubcam.Camera;
import stubcam.Cameras;

/** Remote playback as a user reaches it: the device added on the device page, the playback page from the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackFragmentTest {
    private static final String P2P = "TESTS-000301-ABCDE", P6S = "p6s---cam2.example:8000";

    @Before
    public void forgetLastTap() throws Exception {
        // the tap guard keeps the previous test's last tap time, while the clock starts anew
        Field last = DoubleClickAble.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** A tap after the half second in which a second one is ignored. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Adds the device, opens the playback page, picks the device's channel 0 and today in the picker the page opens with
     * the given button, checks the picker's record-day marks and plays; returns the page once frames show.
     */
    private static PlayBackFragment play(String did, int button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_device_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_device_id)).setText(did);
        ((EditText) dialog.findViewById(R.id.et_device_user)).setText("admin");
        ((EditText) dialog.findViewById(R.id.et_device_password)).setText("admin");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> FList.getInstance().getDeviceInfoById(did).getChannelSize() > 0);
        ListView menu = main.findViewById(R.id.listview_left_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        PlayBackFragment page = (PlayBackFragment) main.getSupportFragmentManager().findFragmentByTag("REMOTE");

        click(page.getView().findViewById(button));
        AddSingleChannelByPlayBackActivity picker = Robolectric.buildActivity(AddSingleChannelByPlayBackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) picker.findViewById(R.id.lv_playback_channel)).performItemClick(null, 0, 0);
        CalendarView calendar = picker.findViewById(R.id.calendarview);
        waitFor(() -> calendar.mRecordTimeInfo.nDayBits.equals(recordDays(did)));
        click(picker.findViewById(R.id.bt_next_play));
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // on mobile data: go on
        Monitor monitor = page.getView().findViewById(R.id.single_monitor);
        waitFor(() -> monitor.m_yuvDatas != null && recorded(did, shownTime(page)));
        return page;
    }

    private static Camera camera(String did) {
        return Cameras.get(did.replace("p6s---", ""));
    }

    /** The days of this month the camera holds recordings for. */
    private static Set<Integer> recordDays(String did) {
        Set<Integer> days = new HashSet<Integer>();
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        for (long[] r : camera(did).recordings()) {
            c.setTimeInMillis(r[0]);
            if (c.get(Calendar.MONTH) == month) {
                days.add(c.get(Calendar.DAY_OF_MONTH));
            }
        }
        return days;
    }

    private static boolean recorded(String did, long time) {
        for (long[] r : camera(did).recordings()) {
            if (r[0] / 1000 * 1000 <= time && time <= r[1]) {
                return true;
            }
        }
        return false;
    }

    private static long shownTime(PlayBackFragment page) {
        return TimeUtils.string2long(((TextView) page.getView().findViewById(R.id.tv_play_back_time)).getText().toString());
    }

    /** Waits until the shown time has moved on from what it is now. */
    private static void waitForTimeToMove(PlayBackFragment page) throws Exception {
        long time = shownTime(page);
        waitFor(() -> shownTime(page) > time);
    }

    @Test
    public void p2pMonthMarksPlaySeek() throws Exception {
        PlayBackFragment page = play(P2P, R.id.iv_right_back);
        waitForTimeToMove(page);

        // a drag of the time line 1 px to the left seeks 14400 s / width later (45 s on 320 px), within the recording
        RuleView rule = page.getView().findViewById(R.id.remote_ruleview);
        rule.draw(new Canvas(Bitmap.createBitmap(rule.getWidth(), rule.getHeight(), Bitmap.Config.ARGB_8888)));
        long target = shownTime(page) + 14400000L / rule.mViewWidth;
        long t = SystemClock.uptimeMillis();
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 99, 10, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 99, 10, 0));
        waitFor(() -> shownTime(page) > target);
        waitForTimeToMove(page);
    }

    @Test
    public void p6sMonthsAndPause() throws Exception {
        PlayBackFragment page = play(P6S, R.id.iv_add_monitor);
        Monitor monitor = page.getView().findViewById(R.id.single_monitor);
        click(page.getView().findViewById(R.id.ll_remote_playback_controlbar_play));
        Thread.sleep(300); // a picture being decoded still shows
        byte[] paused = monitor.m_yuvDatas.clone();
        Thread.sleep(1500);
        assertArrayEquals(paused, monitor.m_yuvDatas);
        click(page.getView().findViewById(R.id.ll_remote_playback_controlbar_play));
        waitForTimeToMove(page);

        // the page's own calendar marks the days too; months before October are asked for with two digits
        click(page.getView().findViewById(R.id.tv_play_back_time));
        CalendarView calendar = page.calendarView;
        waitFor(() -> calendar.mRecordTimeInfo.nDayBits.equals(recordDays(P6S)));
        Dialog loading = ShadowDialog.getLatestDialog();
        while (calendar.getCurrentMonth() >= 10) {
            click(((View) calendar.getParent()).findViewById(R.id.iv_previous_month));
            waitFor(() -> !loading.isShowing());
        }
        assertFalse(ShadowToast.showedToast(page.getString(R.string.no_record_history)));
    }
}
