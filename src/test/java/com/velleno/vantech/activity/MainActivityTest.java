/*
 * Exercises the main screen's side menu and back key. Pages are found by the tags in
 * MainActivity.TAGS, indexed by menu position. tap idles a second before each item click and fully
 * afterwards, so the double-tap guard passes and the fragment switch has run. Logged out, the
 * account entry only starts the login screen, and the device page at position 1 stays selected.
 * Logged in through the preferences, each menu position shows its own page, hides the previous one
 * and closes the menu.
 */
package com.velleno.vantech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.velleno.vantech.R;
import com.velleno.vantech.fragment.DeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The main screen as the login screen opens it: device page first, the side menu switches pages, back asks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment page(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[position]);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets work posted during creation run before the test looks at the
        // pages.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void tap(ListView menu, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap within 500 ms is ignored
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuSwitchesPagesAndBackAsks() {
        // logged out, the account entry opens the login screen and the list stays on the device page
        MainActivity main = start();
        ListView menu = main.findViewById(R.id.listview_left_menu);
        tap(menu, 0);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logIn", false));
        assertEquals(1, menu.getCheckedItemPosition());
        assertEquals(1, main.mLastPosition);

        // The flags are committed before start, so the new MainActivity reads them as a logged-in
        // session.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isLogin", true).putString("account", "user@mail.example").commit();
        main = start();
        assertTrue(page(main, 1) instanceof DeviceFragment);
        assertTrue(page(main, 1).isVisible());

        main.toggleStatus();
        assertTrue(main.getmSlidingMenu().isMenuShowing());
        menu = main.findViewById(R.id.listview_left_menu);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals(1, menu.getCheckedItemPosition());
        int last = 1;
        // Position 1 is skipped because it is already showing; last tracks the page that must be
        // hidden at each step.
        for (int position : new int[] { 0, 2, 3, 4, 5 }) {
            tap(menu, position);
            assertTrue(page(main, position).isVisible());
            assertFalse(page(main, last).isVisible());
            assertEquals(position, menu.getCheckedItemPosition());
            assertFalse(main.getmSlidingMenu().isMenuShowing());
            last = position;
        }

        // back: first to the device page, then the question before leaving
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.mLastPosition);
        assertTrue(page(main, 1).isVisible());
        assertFalse(page(main, 5).isVisible());
        // This second back press asks instead of finishing, and the activity stays open while the
        // dialog waits for an answer.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.confirm_exit), shadowOf(ask).getMessage().toString());
        assertFalse(main.isFinishing());
    }
}
