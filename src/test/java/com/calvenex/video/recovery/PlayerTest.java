/*
 * Drives ActivityPlayer under Robolectric with two MediaStore videos, ids 1 and 2, and a
 * DatabaseClass on the test app. Each test that needs playback calls prepare, which hands a
 * prepared MediaPlayer to the listener the activity set on the VideoView. The returned path shows
 * which video was picked. The touch helpers build gestures that share one down time, and freeY
 * picks a height clear of the controls so gestures reach the video area.
 */
package com.calvenex.video.recovery;

import static com.calvenex.video.recovery.TestApp.app;
import static com.calvenex.video.recovery.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvenex.video.recovery.ui.videoplayer.ActivityPlayer;
import com.calvenex.video.recovery.ui.videoplayer.helpers.DatabaseClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String BEACH = "/sdcard/Movies/Beach.mp4";
    private static final String ALPS = "/sdcard/Movies/Alps.mp4";

    private ActivityPlayer player;
    private MediaPlayer mediaPlayer;
    private DatabaseClass database;
    private long downTime;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so work the activity hands to
        // AsyncTask is done by the time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fourth value, 600000 for Beach, is the length the player shows as 00:10:00 and saves
        // on completion; the swipe and completion checks below rely on it.
        TestApp.registerMediaStore().addVideo(1, "Beach", 2000, 600000, 1000).addVideo(2, "Alps", 1000, 120000, 1000);
        database = new DatabaseClass(app());
    }

    /** Opens the player as a library card does: a position in the list of MediaStore ids. */
    private ActivityPlayer open(int position) throws Exception {
        // The list holds MediaStore ids in play order and position indexes it, so 0 opens id 1 and
        // 2 is one past the end.
        Intent intent = new Intent(app(), ActivityPlayer.class).putExtra("video", position)
                .putIntegerArrayListExtra("array", new ArrayList<>(Arrays.asList(1, 2)));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        player = (ActivityPlayer) TestApp.start(intent).get();
        return player;
    }

    /** Prepares the video the VideoView was handed, as the platform's player would. */
    private String prepare() throws Exception {
        VideoView videoView = player.findViewById(R.id.videoView);
        String path = shadowOf(videoView).getVideoURIString();
        // A fresh MediaPlayer on each call, so after next or back the returned path shows which
        // video the VideoView was handed last.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        // Firing the activity's own prepared listener is what starts playback, the resume seek and
        // the duration text in these tests.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        return path;
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a down starts a new gesture time, and later events reuse it, since every
            // MotionEvent of one gesture carries the down time of its first event.
            downTime = SystemClock.uptimeMillis();
        }
        player.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** A height in the window where a touch lands on no control, only on the video area. */
    private float freeY() {
        View equalizer = player.findViewById(R.id.btn_equalizer);
        int[] top = new int[2];
        int[] bottom = new int[2];
        equalizer.getLocationInWindow(top);
        player.findViewById(R.id.btn_next).getLocationInWindow(bottom);
        // Midway between the equalizer button's bottom edge and the next button's top edge: with
        // the equalizer ending at 200 and next starting at 1000, a touch goes at y 600.
        return (top[1] + equalizer.getHeight() + bottom[1]) / 2f;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private int savedSeek(long id) {
        Cursor cursor = database.getAVideoTimeData(id);
        // -1 marks a missing row, so a stored 0 stays distinguishable from no row at all.
        int seek = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("seek")) : -1;
        cursor.close();
        return seek;
    }

    @Test
    public void playsTheChosenVideoAndTogglesPlayPause() throws Exception {
        open(0);
        assertEquals(BEACH, prepare());
        assertEquals("Beach", text(R.id.tv_title));
        // Position, then the 600000 ms length, both as hours, minutes and seconds.
        assertEquals("00:00:00 / 00:10:00", text(R.id.tv_duration));
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.btn_pause));

        player.findViewById(R.id.btn_pause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.btn_play));
        assertEquals(View.INVISIBLE, visibility(R.id.btn_pause));
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void anIndexPastTheListToastsAndCloses() throws Exception {
        open(2);
        // Position 2 lies past the two-id list, so the player toasts and finishes instead of
        // playing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, something went wrong."));
        assertTrue(player.isFinishing());
    }

    @Test
    public void resumesSavedPositionKeepsSavingAndRecordsHistory() throws Exception {
        database.insertVideoTimeData(1, 300000);
        open(0);
        prepare();
        idle(0);
        // 300000 ms is halfway into Beach, and playback resumes there, within 100 ms.
        assertEquals("Video has been resumed.", ShadowToast.getTextOfLatestToast());
        assertEquals(300000, mediaPlayer.getCurrentPosition(), 100);
        idle(8000); // 450 ticks of the position ticker, one a frame
        // After eight seconds of playback the stored position has moved past 300000, which shows
        // the activity saves while playing, not only on exit.
        assertTrue(savedSeek(1) > 300000);

        Cursor history = database.getAllHistoryData();
        assertTrue(history.moveToFirst());
        assertEquals(1, history.getInt(history.getColumnIndex("video_id")));
        assertEquals("Beach", history.getString(history.getColumnIndex("title")));
        history.close();
    }

    @Test
    public void nearTheEndRestartsAndEarlyPositionsAreSavedAsZero() throws Exception {
        // 595000 ms is 5000 ms before Beach's 600000 ms end. The player starts from 0 instead of
        // resuming, and after eight seconds of play the stored value is 0 rather than the position
        // reached.
        database.insertVideoTimeData(1, 595000);
        open(0);
        prepare();
        idle(0);
        assertEquals(0, mediaPlayer.getCurrentPosition(), 100);
        idle(8000); // 450 ticks of the position ticker, one a frame
        assertEquals(0, savedSeek(1));
    }

    @Test
    public void completionSavesTheEndAndPlaysTheNextUnlessHidden() throws Exception {
        // DatabaseClass has no insert for hidden rows, so the row for Alps is written with raw
        // SQL.
        database.getWritableDatabase().execSQL("INSERT INTO hidden (video_id) VALUES (?)", new Object[]{2});
        open(0);
        prepare();
        // Fires the activity's completion listener directly, as if Beach had played to the end.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(mediaPlayer);
        idle(0);
        // The end, 600000 ms, is stored for Beach, and the next id in the list, Alps, is then
        // handed to the VideoView even though it is hidden.
        assertEquals(600000, savedSeek(1));
        assertEquals(ALPS, prepare());
        assertEquals(1, database.getAllHistoryData().getCount()); // the hidden one is not recorded
    }

    @Test
    public void nextWrapsToTheFirstAndBackStopsAtTheFirst() throws Exception {
        open(0);
        player.findViewById(R.id.btn_back).performClick();
        // idle(0) runs the work the click posted before prepare reads the VideoView's URI.
        idle(0);
        assertEquals(BEACH, prepare());
        player.findViewById(R.id.btn_next).performClick();
        idle(0);
        assertEquals(ALPS, prepare());
        player.findViewById(R.id.btn_next).performClick();
        idle(0);
        assertEquals(BEACH, prepare());
    }

    @Test
    public void swipesSeekAndDoubleTapOnTheRightSkipsForward() throws Exception {
        open(0);
        prepare();
        float width = player.getResources().getDisplayMetrics().widthPixels;
        float y = freeY();
        // A swipe 150 px to the right: 100 px dead zone, then 50 px of duration / width each.
        swipe(40, y, 190, y);
        idle(0);
        // On a screen 1080 px wide, 600000 / 1080 is 555 in integer division, so 50 px moves to
        // 27750 ms, within 100 ms.
        assertEquals(50 * (600000 / (int) width), mediaPlayer.getCurrentPosition(), 100);

        idle(100);
        int before = mediaPlayer.getCurrentPosition();
        for (int tap = 0; tap < 2; tap++) {
            // Two taps at 90% of the width form a double tap on the right side, which shows the
            // skip overlay and moves 10000 ms ahead.
            touch(MotionEvent.ACTION_DOWN, width * 0.9f, y);
            touch(MotionEvent.ACTION_UP, width * 0.9f, y);
        }
        assertEquals(View.VISIBLE, visibility(R.id.rellay_nextskip));
        idle(0);
        assertEquals(before + 10000, mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        open(0);
        prepare();
        float width = player.getResources().getDisplayMetrics().widthPixels;
        float y = freeY();
        AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at 0, so any rise after the upward swipe on the right shows the swipe
        // reached the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(width * 0.9f, y, width * 0.9f, y - 150);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        float brightness = player.getWindow().getAttributes().screenBrightness;
        swipe(width * 0.1f, y, width * 0.1f, y - 150);
        assertTrue(player.getWindow().getAttributes().screenBrightness > brightness);

        SeekBar bar = player.findViewById(R.id.seekBar_brightness);
        bar.setVisibility(View.VISIBLE);
        idle(20);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // The bar runs 0 to 100 and the system setting 0 to 255, so progress 50 is stored as 50 *
        // 255 / 100 = 127, within 3.
        assertEquals(bar.getProgress() * 255 / 100, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS), 3);
    }

    @Test
    public void lockRotatePictureInPictureEqualizerAndTip() throws Exception {
        open(0);
        // The equalizer works even before prepare: it starts the system audio effect panel intent.
        player.findViewById(R.id.btn_equalizer).performClick(); // before the player is prepared
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(app()).getNextStartedActivity().getAction());
        prepare();
        // Locking hides the whole control layer and shows only unlock, and back is ignored until
        // unlock is clicked.
        player.findViewById(R.id.btn_lock).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.relativeLayout_controls));
        assertEquals(View.VISIBLE, visibility(R.id.btn_unlock));
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.btn_unlock).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayout_controls));

        assertEquals(View.VISIBLE, visibility(R.id.rellay_tip));
        player.findViewById(R.id.btn_gotit).performClick();
        assertEquals(View.GONE, visibility(R.id.rellay_tip));

        player.findViewById(R.id.btn_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.btn_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.findViewById(R.id.btn_pip).performClick();
        assertTrue(player.isInPictureInPictureMode());
        // The mode-change callback is invoked directly; once in picture-in-picture the play button
        // is GONE.
        player.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, visibility(R.id.btn_play));

        // From here startActivity throws for intents no activity can handle, which the equalizer
        // button reports as Equalizer not found.
        shadowOf(app()).checkActivities(true);
        player.findViewById(R.id.btn_equalizer).performClick();
        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());

        // A second open shows no tip: Got it is remembered across starts.
        open(0);
        assertEquals(View.GONE, visibility(R.id.rellay_tip));
    }
}
