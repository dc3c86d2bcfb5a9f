/*
 * Drives the settings page the way a user does: side-menu item 5 of a freshly set-up MainActivity,
 * then taps on its entries. Each tap moves the Robolectric clock one second ahead so the app's
 * double-tap guard lets it through, then runs the main looper. The screen it starts is taken from
 * the application's started-activity queue and built for real, so the help list, about screen and
 * PTZ screen can each be checked. The language tests rely on the choice rebuilding MainActivity,
 * so main and page are read again after each choice.
 */
package com.velleno.vantech.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.AboutActivity;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.activity.HelpAssetsActivity;
import com.velleno.vantech.activity.HelpInformation;
import com.velleno.vantech.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

/** The settings page as the side menu's item 5 shows it in MainActivity, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Counts setups in this JVM, so each test starts one hour later than the one before, e.g. the
     * third at 3 h, well past any tap the second made just after 2 h.
     */
    private static int runs;
    /**
     * Kept so main can be read again after the language choice replaces the screen.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private View page;

    @Before
    public void openSettings() {
        // the double-tap guard keeps the last tap's time across tests while the clock starts again in each
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
        // setup() runs create, start and resume, so the side menu exists before menu(5) taps it.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        menu(5);
        // The fragment's view is only there once menu() has idled the looper and the transaction
        // has been committed.
        page = main.getSupportFragmentManager().findFragmentByTag("SET").getView();
    }

    /** A choice in the language list rebuilds the main screen, on the settings page again. */
    private void rebuilt() {
        shadowOf(Looper.getMainLooper()).idle();
        main = screen.get();
        page = main.getSupportFragmentManager().findFragmentByTag("SET").getView();
    }

    private void menu(int item) {
        // One second also clears the half second in which a second tap is ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((ListView) main.findViewById(R.id.listview_left_menu)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view once the double-tap guard lets it through; returns the screen it starts, if any. */
    private Intent tap(View parent, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no screen; start() cannot take that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks the target class first, so a tap that opens the wrong screen fails with both
        // class names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String openHelp(int topic) {
        HelpAssetsActivity help = start(HelpAssetsActivity.class, tap(page, R.id.tv_setting_help));
        // The topic id is looked up in the whole window of the help screen, so it can be any view
        // it lays out.
        HelpInformation info = start(HelpInformation.class, tap(help.getWindow().getDecorView(), topic));
        return shadowOf((WebView) info.findViewById(R.id.activity_webview)).getLastLoadedUrl();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        DeviceConfigActivity ptz = start(DeviceConfigActivity.class, tap(page, R.id.tv_setting_ptz));
        assertNotNull(ptz.findViewById(R.id.dev_set_ptz_speed_1));
        AboutActivity about = start(AboutActivity.class, tap(page, R.id.tv_setting_about));
        // Only the prefix is checked, so the test holds whatever version the build carries.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("Version V"));

        // the help list opens the topic's bundled page
        String url = openHelp(R.id.live);
        assertEquals("file:///android_asset/html_en/02-live.html", url);
        // The asset path is the URL's part after android_asset, so this checks the page the web
        // view was pointed at is bundled.
        try (InputStream in = main.getAssets().open("html_en/02-live.html")) {
            // The \A delimiter makes the whole stream a single token, so next() reads the entire
            // file.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Live view</h1>"));
        }

        // the demo center shows in place of the entries, its page named in the code (nothing fetched here)
        tap(page, R.id.tv_setting_demo);
        // Robolectric's phone is on mobile data: the page asks first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // page is not read again here or below: these checks are on the view held since setup.
        assertEquals(View.GONE, page.findViewById(R.id.ll_setting).getVisibility());
        WebView demo = (WebView) page.findViewById(R.id.fl_setting_demo).findViewById(R.id.activity_webview);
        // Only the URL handed to the web view is checked; the shadow loads nothing.
        assertEquals("http://vendor.example/en/zbapp", shadowOf(demo).getLastLoadedUrl());
        // leaving the page puts the entries back
        menu(1);
        menu(5);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_setting).getVisibility());
        // Coming back must also have emptied the demo container, not just shown the entries again.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.fl_setting_demo)).getChildCount());
    }

    @Test
    public void languageChoiceIsKeptAndPicksTheHelpPages() throws Exception {
        tap(page, R.id.tv_setting_language);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Before any choice the first row carries the check mark.
        assertEquals(View.VISIBLE, checkMark(list, 0));
        list.getListView().performItemClick(null, 1, 1);
        rebuilt();
        // The choice is stored in the default shared preferences under "language", with the tag of
        // row 1.
        assertEquals("zh-CN", PreferenceManager.getDefaultSharedPreferences(main).getString("language", null));

        tap(page, R.id.tv_setting_language);
        list = ShadowAlertDialog.getLatestAlertDialog();
        // A row view is built fresh from the adapter, so its mark reflects the stored choice, not
        // a recycled view.
        assertEquals(View.INVISIBLE, checkMark(list, 0));
        assertEquals(View.VISIBLE, checkMark(list, 1));
        // The help pages are taken from the folder of the chosen language.
        assertEquals("file:///android_asset/html_zh/01-announce.html", openHelp(R.id.announce));
    }

    @Test
    public void languageChoiceChangesThePageWords() {
        // Row 1 and then row 0, so both switches are checked and the test ends in the first
        // language.
        for (int row : new int[] { 1, 0 }) {
            tap(page, R.id.tv_setting_language);
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
            rebuilt();
            String words = "";
            for (int id : new int[] { R.id.tv_top_title, R.id.tv_setting_language, R.id.tv_setting_ptz, R.id.tv_setting_help, R.id.tv_setting_about, R.id.tv_setting_demo }) {
                words += ((TextView) page.findViewById(id)).getText() + "|";
            }
            // Joining with "|" lets one assertion compare all six labels in their order.
            assertEquals(row == 1 ? "设置|语言|云台速度|帮助|关于|演示中心|" : "Settings|Language|PTZ speed|Help|About|Demo center|", words);
        }
    }

    private static int checkMark(AlertDialog list, int row) {
        ListAdapter rows = list.getListView().getAdapter();
        // A null convertView makes the adapter inflate a new row.
        return rows.getView(row, null, list.getListView()).findViewById(R.id.iv_language_check).getVisibility();
    }
}
