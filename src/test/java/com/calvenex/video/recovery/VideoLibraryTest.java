/*
 * Checks the video library's Home screen against TestApp's fake MediaStore, which setUp fills with
 * Beach (id 1) and Alps (id 2). Each test reaches Home as a user would: from the launcher
 * activity, through its continue-with-ads button. It then reads the grid's adapter and card views,
 * the intents the app started, its dialogs, toasts and preferences, and rows in the app's own
 * database. setUp makes AsyncTask work run inline, so the scan finishes inside openHome unless a
 * test swaps in an executor that holds it. The fields home and grid are set only by openHome, so a
 * test must call it before using them.
 */
package com.calvenex.video.recovery;

import static com.calvenex.video.recovery.TestApp.app;
import static com.calvenex.video.recovery.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenex.video.recovery.admodule.AdPleaseWaitActivity;
import com.calvenex.video.recovery.ui.videoplayer.ActivityPlayer;
import com.calvenex.video.recovery.ui.videoplayer.adapters.AdapterVideos;
import com.calvenex.video.recovery.ui.videoplayer.fragments.FragmentVideos;
import com.calvenex.video.recovery.ui.videoplayer.helpers.DatabaseClass;
import com.calvenex.video.recovery.ui.videoplayer.models.ModelVideos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    private TestApp media;
    private ActivityController<? extends Activity> home;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work at once, on the thread that submits it, so no test
        // waits on a worker thread. The results still reach the UI through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Beach has date taken 3000, 3725000 ms (1 h 2 min 5 s) and 1572864 bytes (1.5 MiB). Alps
        // has date 2000, 65000 ms and 2048 bytes (2 KiB). The card texts expected below come from
        // these numbers.
        media = TestApp.registerMediaStore()
                .addVideo(1, "Beach", 3000, 3725000, 1572864)
                .addVideo(2, "Alps", 2000, 65000, 2048);
    }

    /** Opens Home as the app does: from the launcher through "Continue with ads". */
    private AppCompatActivity openHome() throws Exception {
        TestApp.launch().get().findViewById(R.id.tv_continue_with_ads).performClick();
        // started() returns the intents started since the test began, and the first of them is
        // taken to be Home.
        home = TestApp.start(started().get(0));
        grid = home.get().findViewById(R.id.recyclerView_videosList);
        // Runs the main-looper tasks due in Home's first 100 ms, such as the results the scan
        // posts back to the UI.
        TestApp.idle(100);
        return (AppCompatActivity) home.get();
    }

    /** Opens Home with storage granted and its scan held back; returns the scan, to be run as a test chooses. */
    private Runnable openHomeWithTheScanHeld() throws Exception {
        grantStorage();
        List<Runnable> scans = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so the app's scan waits for the test.
        // scans.get(0) takes the first task submitted as the scan, and it throws if Home submitted
        // none.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        openHome();
        return scans.get(0);
    }

    private void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ModelVideos video : ((AdapterVideos) grid.getAdapter()).modelVideosList) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void homeListsVisibleVideosAndDropsRowsOfVideosGone() throws Exception {
        grantStorage();
        media.addVideo(3, "Secret", 1000, 1000, 10);
        DatabaseClass database = new DatabaseClass(app());
        // These are hidden rows for id 3, a video in the store, and id 9, which is not. The
        // history rows below likewise cover id 1, which is present, and id 8, which is gone.
        for (int id : new int[]{3, 9}) {
            database.getWritableDatabase().execSQL("INSERT INTO hidden (video_id) VALUES (?)", new Object[]{id});
        }
        database.insertHistoryData(1, "Beach", "", "1");
        database.insertHistoryData(8, "Gone", "", "1");

        openHome();
        // Secret (id 3) is hidden and left out. The rest come newest date taken first: Beach
        // (3000) before Alps (2000).
        assertEquals(Arrays.asList("Beach.mp4", "Alps.mp4"), titles());
        assertEquals(2, grid.getChildCount());
        assertEquals("Beach.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // 3725000 ms is 3725 s, shown as hours, minutes and seconds: 01:02:05.
        assertEquals("01:02:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_duration)).getText().toString());
        // 1572864 bytes is 1.5 MiB, which rounds half-even to 2. The 2048 bytes below are exactly
        // 2 KiB.
        assertEquals("2 MB", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_resolution)).getText().toString());
        assertEquals("2 KB", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_resolution)).getText().toString());

        // Opening Home dropped the rows for ids 9 and 8, whose videos are gone. It kept the hidden
        // row for 3 and the history row for 1.
        assertEquals(1, count(database.getAllHiddenData()));
        assertEquals(1, count(database.getAHiddenData(3)));
        assertEquals(1, count(database.getAllHistoryData()));
        // Covers every cursor TestApp served: the video query's and each thumbnail query's.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void theScanChangesTheGridOnTheUiThreadOnly() throws Exception {
        // The held scan runs on a separate thread, and join waits for it to finish. The grid still
        // stays empty until the main looper runs what the scan posted.
        Thread scan = new Thread(openHomeWithTheScanHeld());
        scan.start();
        scan.join();
        assertTrue(titles().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beach.mp4", "Alps.mp4"), titles());
    }

    @Test
    public void leavingHomeDuringTheScanStopsItWithItsCursorClosed() throws Exception {
        Runnable scan = openHomeWithTheScanHeld();
        // Cursor 0 belongs to the video query. The first thumbnail query creates cursor 1 and
        // destroys Home from inside the scan, so a size of 2 means no thumbnail query came after
        // it.
        media.onThumbnailQuery = () -> home.pause().stop().destroy();
        scan.run();
        // Thread.interrupted() also clears the flag, so the interrupt does not reach the rest of
        // the test run.
        Thread.interrupted(); // cancelling the scan interrupted the thread that ran it
        assertEquals(2, media.cursors.size());
        assertTrue(media.cursors.get(0).isClosed());
    }

    @Test
    public void sortByTitleOnAFreshInstallResortsAndKeepsTheChoice() throws Exception {
        grantStorage();
        AppCompatActivity activity = openHome();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the sort dialog's list is the title order.
        dialog.getListView().performItemClick(null, 0, 0);

        assertEquals(Arrays.asList("Alps.mp4", "Beach.mp4"), titles());
        // The default 3 comes back only if nothing was saved, so reading 0 shows that the choice
        // was stored.
        assertEquals(0, activity.getSharedPreferences("sortingPrefs", 0).getInt("sortBy", 3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sortByDatePutsUndatedVideosLast() throws Exception {
        grantStorage();
        media.addVideo(3, "Dunes", 0, 1000, 10).undated().addVideo(4, "Lake", 1000, 1000, 10);
        AppCompatActivity activity = openHome();
        // Before any sort is chosen, the order follows dates 3000, 2000 and 1000, with the undated
        // Dunes last.
        assertEquals(Arrays.asList("Beach.mp4", "Alps.mp4", "Lake.mp4", "Dunes.mp4"), titles());
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Item 2 sorts by ascending date: Lake (1000), Alps (2000), Beach (3000), with the undated
        // Dunes still last.
        assertEquals(Arrays.asList("Lake.mp4", "Alps.mp4", "Beach.mp4", "Dunes.mp4"), titles());
    }

    @Test
    public void tappingACardOpensThePlayerOnThatVideoThenAnAd() throws Exception {
        grantStorage();
        openHome();
        grid.getChildAt(1).performClick();
        List<Intent> intents = started();
        assertEquals(ActivityPlayer.class.getName(), intents.get(0).getComponent().getClassName());
        // Child 1 is Alps, so the "video" extra is the tapped position 1. The "array" extra
        // carries every listed video id in grid order.
        assertEquals(1, intents.get(0).getIntExtra("video", -1));
        assertEquals(Arrays.asList(1, 2), intents.get(0).getIntegerArrayListExtra("array"));
        assertEquals(AdPleaseWaitActivity.class.getName(), intents.get(1).getComponent().getClassName());
    }

    @Test
    public void shareHideAndRotate() throws Exception {
        grantStorage();
        AppCompatActivity activity = openHome();
        FragmentVideos fragment = (FragmentVideos) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        AdapterVideos adapter = (AdapterVideos) grid.getAdapter();

        // shareFile wraps the send intent in the intent it starts, which is read back through
        // EXTRA_INTENT. The stream URI puts the video's file path under the fileprovider
        // authority's videos path.
        fragment.shareFile(false, new ArrayList<>(adapter.modelVideosList.subList(0, 1)));
        Intent one = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("video/mp4", one.getType());
        assertEquals(Uri.parse("content://com.calvenex.video.recovery.fileprovider/videos/sdcard/Movies/Beach.mp4"), one.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With true and both videos, the send is multiple, and the streams keep the list's order,
        // with Alps second.
        fragment.shareFile(true, new ArrayList<>(adapter.modelVideosList));
        Intent both = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        assertEquals(Uri.parse("content://com.calvenex.video.recovery.fileprovider/videos/sdcard/Movies/Alps.mp4"), both.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1));
        assertTrue((both.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Hiding Beach removes it from both the adapter's list and its id list, which leaves Alps,
        // id 2.
        fragment.justHidden(adapter.modelVideosList.get(0));
        assertEquals(Arrays.asList("Alps.mp4"), titles());
        assertEquals(Arrays.asList(2), adapter.videoIdList);

        int portraitColumns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Doubles the screen width and marks the configuration as landscape, both on the
        // Configuration and in Robolectric's resource qualifiers, before delivering it.
        landscape.screenWidthDp = 2 * landscape.screenWidthDp;
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        home.configurationChange(landscape);
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getSpanCount() > portraitColumns);
    }

    @Test
    public void refusedPermissionToastsAndLeavesTheGridEmpty() throws Exception {
        AppCompatActivity activity = openHome();
        // No storage permission was granted, so Home asked for it. The request code of that
        // request is needed to answer it.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission was not granted. :(", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void sizesUseBinaryUnitsRoundedHalfEven() {
        assertEquals("1023 BYTE", FragmentVideos.bytesToHuman(1023));
        assertEquals("1 KB", FragmentVideos.bytesToHuman(1024));
        assertEquals("2 MB", FragmentVideos.bytesToHuman(1572864));
        // 2621440 bytes is 2.5 MiB, which rounds half-even down to 2.
        assertEquals("2 MB", FragmentVideos.bytesToHuman(2621440));
        assertEquals("1 GB", FragmentVideos.bytesToHuman(1L << 30));
        // Long.MAX_VALUE is just under 2^63 bytes, or 8 EiB, so it rounds up to 8.
        assertEquals("8 EB", FragmentVideos.bytesToHuman(Long.MAX_VALUE));
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        // Closes the cursor after counting, so these checks leave no cursor open.
        cursor.close();
        return count;
    }
}
