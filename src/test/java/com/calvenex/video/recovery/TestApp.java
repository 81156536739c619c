/*
 * Fakes the device's MediaStore for Robolectric tests, and adds helpers that start activities and
 * step the main looper. Videos given to addVideo are kept in an in-memory list in the order they
 * were added. Each video's path is also registered with ShadowMediaPlayer so the app's player can
 * open it. A query on the external video URI returns every video, or only one for an "_id = N"
 * selection, with just the requested columns. Any other URI counts as a thumbnail query: it runs a
 * hook and returns an empty cursor. Every cursor is kept so a test can check that the app closed
 * it.
 */
package com.calvenex.video.recovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: starts activities the way the app does, and stands in for the device's MediaStore
 * with the videos a test adds (each also known to Robolectric's media player).
 */
public class TestApp extends ContentProvider {

    /**
     * The order matches the values addVideo stores for each video, because query finds a column's
     * value by its index here. A projection that names a column not listed gives index -1, and
     * query then throws ArrayIndexOutOfBoundsException.
     */
    static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
    /**
     * This is used with matches(), so the whole selection must have exactly this form. "_id = 2"
     * selects one video, while "_id=2" or "_id = 2 AND ..." do not match, and every video is
     * returned.
     */
    private static final Pattern ONE_ID = Pattern.compile("_id = (\\d+)");

    private final List<Object[]> videos = new ArrayList<>();
    /** Every cursor handed out, to check that the app closes them. */
    final List<Cursor> cursors = new ArrayList<>();
    /** Runs as each thumbnail query comes in. */
    Runnable onThumbnailQuery = () -> { };

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the manifest's launcher activity through the package manager and starts it. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would for a startActivity call. */
    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component: one with none throws NullPointerException
        // here. A class that is not an Activity throws ClassCastException from asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // setup() takes the activity through create, start and resume. idle(0) then runs the
        // main-looper tasks those steps posted for the current time, without moving the clock.
        idle(0);
        return controller;
    }

    /** The intents of the activities started since the last call, oldest first. */
    static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Each call removes the intent it returns, newest first, so inserting at index 0 gives
        // oldest first. A later call sees only intents started after this one.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    static List<String> startedNames() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started()) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Runs the main looper's tasks due in the next millis, in order. Unlike idleFor, this never
     * jumps to a far task behind a pending frame (as a playing media player's completion).
     */
    static void idle(long millis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // getNextScheduledTaskTime gives zero when the queue is empty, which ends the loop.
        // Otherwise tasks run one at a time while they are due by end, so a task that another task
        // posts inside the window also runs. Example: at uptime 1000, idle(100) runs the tasks due
        // up to 1100 and leaves a task due at 5000 queued.
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
            looper.runOneTask();
        }
        // The clock moves to end even when no task was due at that time, so the next call counts
        // from there.
        SystemClock.setCurrentTimeMillis(end);
    }

    static TestApp registerMediaStore() {
        return Robolectric.setupContentProvider(TestApp.class, MediaStore.AUTHORITY);
    }

    TestApp addVideo(int id, String title, long dateTaken, int durationMillis, long size) {
        String path = "/sdcard/Movies/" + title + ".mp4";
        videos.add(new Object[]{id, title, String.valueOf(dateTaken), "video/mp4", durationMillis, size, path});
        // Lets the shadow media player prepare this path with the given duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return this;
    }

    /** Takes the date off the video added last. */
    TestApp undated() {
        videos.get(videos.size() - 1)[2] = null;
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            // This runs before the cursor is returned, so a test can act in the middle of the
            // app's scan, for example by destroying its activity.
            onThumbnailQuery.run();
            return cursor; // no thumbnails on record
        }
        // A null selection becomes "", which never matches, so every video is returned.
        Matcher one = ONE_ID.matcher(selection == null ? "" : selection);
        for (Object[] video : videos) {
            // Ids are compared as strings: video 1 matches "_id = 1" but not "_id = 01".
            if (one.matches() && !video[0].toString().equals(one.group(1))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = video[Arrays.asList(COLUMNS).indexOf(projection[i])];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
