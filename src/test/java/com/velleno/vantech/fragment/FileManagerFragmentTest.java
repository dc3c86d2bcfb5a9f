/*
 * Tests the files page of MainActivity over real files that LiveViewFiles writes from running
 * camera streams, so names, thumbnails and paths follow the app's own scheme. Before each test the
 * card is emptied, and then the test records the files it needs. openFiles starts MainActivity,
 * taps item 4 of the left menu and returns that fragment's view. It keeps the activity in main,
 * where tapItem and the share checks read the intents it starts. grid and indexOf find thumbnails
 * in the first group of whichever list is shown, and the imported click idles the looper before
 * and after each tap. The tests walk the by-time, by-type and by-device views, opening, sharing
 * and deleting files.
 */
package com.velleno.vantech.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velleno.vantech.fragment.LiveViewFiles.click;
import static com.velleno.vantech.fragment.LiveViewFiles.idle;
import static com.velleno.vantech.fragment.LiveViewFiles.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.ImagePagerActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.activity.ProtocolPlayActivity;
import com.velleno.vantech.model.ImageStateBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The files page (menu item 4) over snapshots and recordings made as live view makes them. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerFragmentTest {
    /**
     * DID is connected directly and P6S logged in by host and port. The by-device rows show the
     * P6S device without its prefix, as cam1.example:8000.
     */
    static final String DID = "TESTF-000001-FILES", P6S = "p6s---cam1.example:8000";
    /**
     * Set by openFiles. tapItem and the share checks take the activity's next started intent from
     * it.
     */
    MainActivity main;

    /**
     * Emptying the card before each test means the counts below include only the files this test
     * records. It also resets the double-tap guard.
     */
    @Before
    public void card() {
        LiveViewFiles.mountEmptyCard();
    }

    @Test
    public void filesAreListedOpenedSharedAndDeleted() throws Exception {
        // Records 3 s with a snapshot from DID and 2 s without one from P6S, giving three
        // thumbnails: one snapshot and two recording thumbnails.
        String record = LiveViewFiles.record(DID, true, 3);
        LiveViewFiles.record(P6S, false, 2);
        View page = openFiles();

        // by time: today's group holds the snapshot and both recordings' thumbnails
        GridView grid = grid(page);
        assertEquals(3, grid.getCount());
        // The video thumbnail's name is built from the recording's file name, and that is how it
        // is told apart from the snapshot.
        int snapshot = indexOf(grid, "_imageNameDoor.jpg"), video = indexOf(grid, "video_" + new File(record).getName() + ".jpg");
        Intent opened = tapItem(grid, snapshot);
        assertEquals(ImagePagerActivity.class.getName(), opened.getComponent().getClassName());
        // The pager is built from the intent the tap started and holds one page, the single
        // snapshot.
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, opened).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        Intent play = tapItem(grid, video);
        assertEquals(ProtocolPlayActivity.class.getName(), play.getComponent().getClassName());
        // A video thumbnail opens the recording itself, passed by its path.
        assertEquals(record, play.getStringExtra("VIDEO_URL"));

        // select the recording, share it (the recording itself, as on disk), delete it
        click(page.findViewById(R.id.tv_file_edit));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_bottom).getVisibility());
        // The thumbnail's path is kept before deletion, so the test can check the thumbnail goes
        // along with the recording.
        String thumbnail = ((ImageStateBean) grid.getItemAtPosition(video)).imagePath;
        // In edit mode, a tap on the item's image selects it for the bottom bar's share and
        // delete.
        click(grid.getChildAt(video).findViewById(R.id.id_item_image));
        click(page.findViewById(R.id.ll_share_photo));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser. The actual send intent is its EXTRA_INTENT, carrying the files
        // as a stream list.
        ArrayList<Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.fromFile(new File(record))), shared);
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        click(page.findViewById(R.id.ll_del_photo));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(record).exists());
        assertFalse(new File(thumbnail).exists());
        // Two remain, the snapshot and the P6S recording's thumbnail. The grid is looked up again
        // after the list rebuilds.
        assertEquals(2, grid(page).getCount());

        // by type: the snapshot on the pictures page, the other device's recording on the recordings page
        click(page.findViewById(R.id.rb_file_by_type));
        final ViewPager types = page.findViewById(R.id.viewPager);
        // By type shows a pager of two pages, pictures first and recordings second, each holding
        // one file at this point.
        waitFor(() -> types.getChildCount() == 2);
        assertEquals(1, grid(types.getChildAt(0)).getCount());
        click(page.findViewById(R.id.ll_video));
        assertEquals(1, grid(types.getChildAt(1)).getCount());

        // by device: one row per device, a row opens that device's files
        click(page.findViewById(R.id.rb_file_by_device));
        final ListView devices = page.findViewById(R.id.list_view_video);
        waitFor(() -> devices.getChildCount() == 2);
        // The row order is not relied on, so the P6S row is found by its shown name.
        int row = "cam1.example:8000".equals(((TextView) devices.getChildAt(0).findViewById(R.id.tv_video_did)).getText().toString()) ? 0 : 1;
        devices.performItemClick(devices.getChildAt(row), row, row);
        // Gives the details panel time to open before its visibility is checked.
        idle(300);
        View details = page.findViewById(R.id.relative_videoDetails);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(1, grid(details).getCount());
        assertEquals("cam1.example:8000", ((TextView) details.findViewById(R.id.deviceName)).getText().toString());
        click(page.findViewById(R.id.iv_left_back));
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_video).getVisibility());
    }

    @Test
    public void byDeviceSharesAndDeletesAllFilesOfTheSelectedDevice() throws Exception {
        // DID contributes a snapshot and a recording, and P6S a recording only. The share for
        // DID's row must hold exactly two files, one of them the recording.
        String record = LiveViewFiles.record(DID, true, 2);
        LiveViewFiles.record(P6S, false, 2);
        View page = openFiles();
        click(page.findViewById(R.id.rb_file_by_device));
        final ListView devices = page.findViewById(R.id.list_view_video);
        waitFor(() -> devices.getChildCount() == 2);
        click(page.findViewById(R.id.tv_file_edit));
        // Unlike the p6s row, the DID row shows its ID in full.
        int row = DID.equals(((TextView) devices.getChildAt(0).findViewById(R.id.tv_video_did)).getText().toString()) ? 0 : 1;
        devices.performItemClick(devices.getChildAt(row), row, row);
        click(page.findViewById(R.id.ll_share_photo_device));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        ArrayList<Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertTrue(shared.contains(Uri.fromFile(new File(record))));
        click(page.findViewById(R.id.ll_del_photo_device));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The share list doubles as the list of what the delete should have removed.
        for (Uri uri : shared) {
            assertFalse(new File(uri.getPath()).exists());
        }
        // the other device stays, still selectable while edit mode lasts
        waitFor(() -> devices.getChildCount() == 1);
        assertEquals(View.VISIBLE, devices.getChildAt(0).findViewById(R.id.cb_delete).getVisibility());
    }

    /**
     * Idles before the menu tap so the menu list has its child views, which getChildAt(4) needs.
     */
    View openFiles() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.listview_left_menu);
        idle(600);
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        idle(600);
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[4]).getView();
    }

    /** The thumbnails of the first group of the list in view. */
    static GridView grid(View view) throws Exception {
        final ListView groups = view.findViewById(R.id.datalist);
        waitFor(() -> groups.getChildCount() > 0);
        return groups.getChildAt(0).findViewById(R.id.gridview_photos);
    }

    /**
     * Scans by path suffix. When nothing matches it fails the test with the suffix as message
     * rather than returning -1.
     */
    static int indexOf(GridView grid, String end) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ImageStateBean) grid.getItemAtPosition(i)).imagePath.endsWith(end)) {
                return i;
            }
        }
        throw new AssertionError(end);
    }

    /**
     * The 600 ms wait keeps this tap outside the 500 ms gap under which taps are dropped. The
     * returned intent is null if the tap started nothing.
     */
    Intent tapItem(GridView grid, int i) {
        idle(600);
        grid.performItemClick(grid.getChildAt(i), i, i);
        return shadowOf(main).getNextStartedActivity();
    }
}
