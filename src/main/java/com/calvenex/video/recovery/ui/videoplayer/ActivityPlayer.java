/*
 * Plays a list of MediaStore videos in a full-screen activity, starting at the list position
 * passed in the intent, with gesture controls and resume-where-you-left-off. Each load runs the
 * inner AsyncTask: it looks up the current id's title and path off the main thread, then sets the
 * VideoView's URI and writes a history row. The VideoView's prepared listener captures the
 * MediaPlayer, restores a saved position from DatabaseClass and then plays or pauses. A
 * self-reposting runnable tracks the position, drives the seek bar and saves progress now and
 * then. Taps, drags and double taps are routed through a GestureDetector, and a lock flag blocks
 * them along with the back key; many handlers check that mediaPlayer is not null before using it.
 */
package com.calvenex.video.recovery.ui.videoplayer;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.Glide;
import com.calvenex.video.recovery.R;
import com.calvenex.video.recovery.ui.videoplayer.helpers.DatabaseClass;

import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Implements the gesture listener itself, so the detector built in onCreate with this as listener
 * calls onScroll and onSingleTapUp here; onTouchEvent feeds it events.
 */
public class ActivityPlayer extends AppCompatActivity implements GestureDetector.OnGestureListener {

    ImageView btn_pip;
    ImageView btn_rotate;
    /**
     * Volume steps per pixel of the brightness/volume layout's height, set once in onGlobalLayout;
     * for example, a stream maximum of 15 over 1500 px gives 0.01 per pixel.
     */
    float volSkip;
    /**
     * Brightness percent per pixel of the same layout height; 100 over 1000 px gives 0.1 per
     * pixel.
     */
    float brightnessSkip;
    ImageView btn_play;
    ImageView btn_pause;
    ImageView btn_next;
    ImageView btn_back;
    ImageView btn_lock;
    ImageView btn_unlock;
    ImageView btn_equalizer;
    VideoView videoView;
    SeekBar seekBar_player;
    TextView tv_duration;
    TextView tv_title;
    String currentVideoData;
    String currentVideoTitle;
    ProgressBar progressbar_loading;
    RelativeLayout rellay_tip;
    /**
     * False while a load is running; set true in onPostExecute once a file path is found, and it
     * gates every touch gesture.
     */
    boolean loaded = false;
    /**
     * When true, controls stay hidden, gestures are ignored except toggling the unlock button, and
     * back is swallowed.
     */
    boolean locked = false;
    /**
     * Ids from the intent's "array" extra; playlistPosition indexes into it.
     */
    public ArrayList<Integer> videoIdList;
    RelativeLayout relativeLayout;
    TextView tv_brightVolPer;
    ImageView img_brightVolIndicator;
    RelativeLayout rellay_backSkip;
    RelativeLayout rellay_nextSkip;
    RelativeLayout relativeLayout_controls;
    Button btn_gotIt;
    int volbrightControl;
    int playlistPosition;
    /**
     * Key for both the MediaStore queries and the DatabaseClass rows for position, history and
     * hidden state.
     */
    long currentVideoId;
    int duration;
    /**
     * Saved position read from the database in the prepared listener.
     */
    int lastSeek;
    /**
     * Set by onPause so the next prepare seeks back to current rather than to the saved position.
     */
    boolean paused;
    Handler handler;
    /**
     * Last known playback position in milliseconds, updated by the polling runnable, the seek bar
     * and the end of a drag; seek and gestureSeek measure from it.
     */
    int current;
    AudioManager audioManager;
    float currentVolume;
    SeekBar seekBar_brightness;
    SeekBar seekBar_volume;
    float currentBrightness;
    float currentBrightnessValue;
    Uri currentUri;
    /**
     * Null from the start of each onPostExecute until the prepared listener hands over the new
     * player, so play, pause and the seeks do nothing in between.
     */
    MediaPlayer mediaPlayer;
    /**
     * The playback state to keep across reloads and drags; true from onCreate, so the first video
     * starts playing once prepared.
     */
    boolean isPlaying;
    /**
     * Direction of the first horizontal move in a drag: 0 none yet, 1 rightward (xdiff below
     * zero), 2 leftward; onScroll uses it to pick the ±100 offset.
     */
    int firstThreshold = 0;
    String[] mProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA};
    DatabaseClass database;
    View view_darkCover;
    SharedPreferences sharedPreferences;
    /**
     * Set by next and back so the prepared listener skips restoring a saved position; only
     * onCreate sets it false, so it stays true after the first skip.
     */
    boolean nextback;
    /**
     * Taps counted within a 200 ms window that runnableDoubleTapPlay clears.
     */
    int playDoubleTapCount;
    int verticalHeight;
    boolean portrait;
    int screenWidth;
    /**
     * Milliseconds of video per pixel of horizontal drag, computed in the prepared listener.
     */
    float skipValue;
    public static String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA};
    /**
     * The single load in flight; each new load cancels the previous one first so an older lookup
     * cannot land its onPostExecute.
     */
    populateRecyclerView populateRecyclerView;

    /**
     * Stores the full duration as the seek for this video, so the next prepare finds it within 10
     * s of the end and starts from 0; insert returning false falls back to update, giving one row
     * per id.
     */
    MediaPlayer.OnCompletionListener mediaCompleteListener = completedPlayer -> {

        if (!database.insertVideoTimeData(currentVideoId, duration)) {
            database.updateVideoTimeData(currentVideoId, duration);
        }
        seekBar_player.setProgress(duration);
        // Drops any pending tick before next() starts loading the following video.
        handler.removeCallbacks(this.runnable);
        next();
        Log.d("commpp", "completed");

    };

    /**
     * Runs when the VideoView has prepared the URI set in onPostExecute; this is the only place
     * mediaPlayer becomes non-null again.
     */
    MediaPlayer.OnPreparedListener mediaReadyListener = preparedPlayer -> {
        mediaPlayer = preparedPlayer;
        duration = mediaPlayer.getDuration();
        // The default start is 0; one of the branches below may move it.
        mediaPlayer.seekTo(0);
        seekBar_player.setMax(duration);

        // After onPause, onResume reloads the same video, and this branch puts it back at the
        // position tracked before pausing.
        if (paused) {
            mediaPlayer.seekTo(current);
            paused = false;
        } else if (!nextback) {
            // Looks up the saved seek only on a fresh open, not after next or back.
            Cursor cursor = database.getAVideoTimeData(currentVideoId);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                lastSeek = cursor.getInt(cursor.getColumnIndex("seek"));
            }
            cursor.close();
            if (lastSeek != 0) {
                // Saved positions within 10 s of the end restart from 0; with a duration of 600000
                // ms, 595000 restarts while 300000 resumes with a toast.
                if (lastSeek >= duration - 10000) {
                    mediaPlayer.seekTo(0);
                } else {
                    mediaPlayer.seekTo(lastSeek);
                    current = lastSeek;
                    Toast.makeText(this, "Video has been resumed.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        seekBar_player.setProgress(mediaPlayer.getCurrentPosition());
        tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition()) + " / " + getDurationFromMills(duration));
        tv_title.setText(currentVideoTitle);

        // Integer division before storing as float; a 600000 ms video on a 1080 px wide screen
        // gives 555 ms per pixel.
        skipValue = duration / screenWidth;

        // Keeps the earlier play or pause state across reloads; the else branch starts polling,
        // starts the player and pauses straight away, ending with the play button shown and
        // isPlaying false.
        if (isPlaying) {
            play();
        } else {
            if (mediaPlayer != null) {
                handler.removeCallbacks(this.runnable);
                handler.postDelayed(this.runnable, 0);

                btn_play.setVisibility(View.INVISIBLE);

                btn_pause.setVisibility(View.GONE);
                btn_pause.setVisibility(View.VISIBLE);

                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

                pause();
            }
        }

    };

    @Override
    public void onPause() {
        // Stops all four delayed tasks so none run against views while the activity is not in
        // front.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableControls);
        handler.removeCallbacks(runnableDoubleTapPlay);
        handler.removeCallbacks(runnableSkip);
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Every resume, including the first after onCreate, reloads the current id, so the first
        // video is loaded from here rather than from onCreate.
        super.onResume();

        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        populateRecyclerView = new populateRecyclerView();
        populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onDestroy() {

        // Stops a running lookup so its onPostExecute does not touch this activity's views after
        // destroy.
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }

        super.onDestroy();
    }

    GestureDetectorCompat gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then act on the music stream, the same one seekBar_volume and
        // volume drags set.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_player);

        // Matches portrait, set true further down, which btn_rotate toggles.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        nextback = false;
        isPlaying = true;
        handler = new Handler();

        database = new DatabaseClass(this);
        sharedPreferences = getSharedPreferences("sharedPrefs", MODE_PRIVATE);

        // getExtras() must be non-null; "video" is the starting index into the id list.
        playlistPosition = getIntent().getExtras().getInt("video");
        videoIdList = getIntent().getIntegerArrayListExtra("array");
        current = 0;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        videoView = findViewById(R.id.videoView);
        gestureDetector = new GestureDetectorCompat(this, this);


        progressbar_loading = findViewById(R.id.progressBar_loadingVideo);

        btn_play = findViewById(R.id.btn_play);
        btn_pause = findViewById(R.id.btn_pause);
        btn_next = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);
        btn_lock = findViewById(R.id.btn_lock);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_rotate = findViewById(R.id.btn_rotate);
        rellay_backSkip = findViewById(R.id.rellay_backskip);
        rellay_nextSkip = findViewById(R.id.rellay_nextskip);
        view_darkCover = findViewById(R.id.view_darkCover);

        rellay_backSkip.setVisibility(View.INVISIBLE);
        rellay_nextSkip.setVisibility(View.INVISIBLE);
        view_darkCover.setVisibility(View.INVISIBLE);


        relativeLayout_controls = findViewById(R.id.relativeLayout_controls);

        relativeLayout = findViewById(R.id.rellay_volbright);

        rellay_tip = findViewById(R.id.rellay_tip);
        ImageView imageViewTip = findViewById(R.id.imgViewTip);
        Glide.with(this).load(R.drawable.img_tip).into(imageViewTip);
        // The tip overlay shows until the got-it button stores firstTipDone.
        if (sharedPreferences.getBoolean("firstTipDone", false)) {
            rellay_tip.setVisibility(View.GONE);
        } else {
            rellay_tip.setVisibility(View.GONE);
            rellay_tip.setVisibility(View.VISIBLE);
        }

        seekBar_player = findViewById(R.id.seekBar_player);
        seekBar_brightness = findViewById(R.id.seekBar_brightness);
        seekBar_volume = findViewById(R.id.seekBar_volume);
        img_brightVolIndicator = findViewById(R.id.imgView_controlIndicator);
        tv_brightVolPer = findViewById(R.id.tv_volbrightper);
        btn_gotIt = findViewById(R.id.btn_gotit);

        btn_gotIt.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstTipDone", true);
            editor.commit();
            rellay_tip.setVisibility(View.GONE);
        });

        tv_duration = findViewById(R.id.tv_duration);
        tv_title = findViewById(R.id.tv_title);

        // Screen size feeds the half-screen splits for taps and drags and the skipValue ratio;
        // onConfigurationChanged refreshes it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        verticalHeight = metrics.heightPixels;


        // The layout height is known only after layout, so the per-pixel steps are computed here;
        // the listener removes itself, so they are set just once.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        verticalHeight = relativeLayout.getHeight();

                        volSkip = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / verticalHeight;
                        brightnessSkip = 100f / verticalHeight;

                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Log.d("volumee", "volProgress " + volSkip);

                    }
                });


        // Guards an out-of-range start index by finishing before any player listeners are
        // attached.
        if (videoIdList.size() <= playlistPosition) {
            Toast.makeText(this, "Sorry, something went wrong.\nIf you think it's a bug, please email me what happened.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentVideoId = videoIdList.get(playlistPosition);

        videoView.setOnPreparedListener(mediaReadyListener);

        videoView.setOnCompletionListener(mediaCompleteListener);

        btn_play.setOnClickListener(view -> {
            play();
        });

        btn_pause.setOnClickListener(view -> {
            pause();
        });

        btn_next.setOnClickListener(view -> {
            next();
        });

        btn_back.setOnClickListener(view -> {
            back();
        });

        // Progress changes during a drag are ignored; the new position is applied only when the
        // thumb is released.
        seekBar_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                int progress = seekBar_player.getProgress();

                Log.d("loggsda", "changed");
                // Stops polling, pauses, seeks to the released position and resumes only if
                // playback was meant to be running.
                handler.removeCallbacks(runnable);
                current = progress;
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                    }

                    mediaPlayer.seekTo(progress);
                    tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition()) + " / " + getDurationFromMills(duration));

                    if (isPlaying) {
                        play();
                    }
                }
            }
        });

        // Range matches the stream's maximum; onProgressChanged does not check the user flag, so
        // setProgress calls from volumeSeek and onTouchEvent also change the real volume.
        seekBar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress 0 to 100 maps to a window brightness of 0.0 to 1.0; on release, the system
        // setting gets 0 to 255, so progress 40 gives 0.4 for the window and 102 for the system.
        seekBar_brightness.setMax(100);
        seekBar_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                currentBrightness = i / 100.0f;

                WindowManager.LayoutParams attrib = getWindow().getAttributes();
                attrib.screenBrightness = currentBrightness;
                getWindow().setAttributes(attrib);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (currentBrightness * 255));
            }
        });

        // System brightness is on a 0 to 255 scale, so 128 becomes 50.19 percent and progress 50;
        // setProgress fires the listener above when the value changes, which then holds the 0 to 1
        // fraction in currentBrightness.
        currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        currentBrightnessValue = (currentBrightness / 255.0f) * 100;
        seekBar_brightness.setProgress((int) currentBrightnessValue);

        // Locking hides the equalizer button and controls and shows unlock; btn_equalizer is
        // assigned later in onCreate, before any click can arrive.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locked) {
                    locked = true;
                    btn_equalizer.setVisibility(View.GONE);
                    btn_unlock.setVisibility(View.GONE);
                    btn_unlock.setVisibility(View.VISIBLE);
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Unlocking shows the controls again and schedules them to hide after 3 s.
        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locked) {
                    locked = false;
                    btn_equalizer.setVisibility(View.VISIBLE);
                    btn_unlock.setVisibility(View.INVISIBLE);
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                }
            }
        });

        // Alternates between sensor landscape and portrait; the tip overlay is dismissed for
        // landscape without storing firstTipDone.
        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (portrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    portrait = false;
                    rellay_tip.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portrait = true;
                }
            }
        });

        portrait = true;

        btn_pip = findViewById(R.id.btn_pip);
        btn_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pip_Click();
            }
        });

        btn_equalizer = findViewById(R.id.btn_equalizer);
        btn_equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToEqualizer(ActivityPlayer.this);
            }
        });
    }

    /**
     * Request code 666. The intent carries the VideoView's audio session, which its player takes
     * on, so it is there before the prepared listener has run.
     */
    private void navigateToEqualizer(Activity activity) {
        try {
            activity.startActivityForResult(createEffectsIntent(), 666);
        } catch (ActivityNotFoundException unused) {
            // Thrown when no installed app handles the audio effect panel action.
            Toast.makeText(activity, "Equalizer not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The system effects panel adjusts the audio session whose id is put in the extra.
     */
    private Intent createEffectsIntent() {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, videoView.getAudioSessionId());
        return intent;
    }

    /**
     * Picture-in-picture exists only from API 26; the ratio is the VideoView's current width over
     * its height.
     */
    public void Pip_Click() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Rational aspectRatio = new Rational(videoView.getWidth(), videoView.getHeight());
                PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder().setAspectRatio(aspectRatio);
                enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ActivityPlayer.this, "Your device does not support pip mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Controls are hidden while the activity runs in the small window and shown again on return.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (isInPictureInPictureMode) {

            btn_next.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);

            btn_play.setVisibility(View.GONE);
            btn_pause.setVisibility(View.GONE);

            btn_lock.setVisibility(View.GONE);
            btn_rotate.setVisibility(View.GONE);
            btn_pip.setVisibility(View.GONE);
            btn_equalizer.setVisibility(View.GONE);

            seekBar_player.setVisibility(View.GONE);

        } else {
            btn_next.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);

            btn_play.setVisibility(View.VISIBLE);
            btn_pause.setVisibility(View.VISIBLE);

            btn_lock.setVisibility(View.VISIBLE);
            btn_rotate.setVisibility(View.VISIBLE);
            btn_pip.setVisibility(View.VISIBLE);
            btn_equalizer.setVisibility(View.VISIBLE);

            seekBar_player.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Wraps to the start after the last video; with 3 ids, position 2 goes to 0.
     */
    public void next() {
        nextback = true;
        if (playlistPosition < videoIdList.size() - 1) {
            handler.removeCallbacks(runnable);
            playlistPosition++;
            currentVideoId = videoIdList.get(playlistPosition);

            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            handler.removeCallbacks(runnable);
            playlistPosition = 0;
            currentVideoId = videoIdList.get(playlistPosition);

            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Does not wrap; at position 0 it only sets nextback and nothing reloads.
     */
    public void back() {
        nextback = true;
        if (playlistPosition > 0) {
            handler.removeCallbacks(runnable);
            playlistPosition--;
            currentVideoId = videoIdList.get(playlistPosition);

            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Does nothing until a player is prepared; otherwise it restarts polling at once and hides the
     * controls 3 s later.
     */
    public void play() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);

            btn_play.setVisibility(View.INVISIBLE);

            btn_pause.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                try {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } catch (IllegalStateException e) {
                    Toast.makeText(this, "Video has not been initialized.", Toast.LENGTH_SHORT).show();
                }
            }
            isPlaying = true;
            handler.removeCallbacks(runnableControls);
            handler.postDelayed(runnableControls, 3000);
        }
    }

    /**
     * Unlike play, it does not schedule the controls to hide, and runnableControls leaves them
     * alone while paused.
     */
    public void pause() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
            }
            btn_play.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);

            btn_pause.setVisibility(View.INVISIBLE);

            isPlaying = false;
        }
    }

    /**
     * Counts polling ticks between position saves; shared across videos and reset only after a
     * save.
     */
    int ticksSinceSave = 0;

    /**
     * Reposts itself every 5 ms while the position is below the duration, so it stops at the end
     * or when removed; any exception ends the loop without a repost.
     */
    Runnable runnable = () -> {
        try {
            if (mediaPlayer != null) {

                current = mediaPlayer.getCurrentPosition();

                if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {

                    updateSeekbar(mediaPlayer.getCurrentPosition());

                    handler.removeCallbacks(this.runnable);
                    handler.postDelayed(this.runnable, 5);

                    ticksSinceSave++;
                    // Persist the playback position every 450 ticks
                    if (ticksSinceSave > 450) {
                        // Positions up to one minute are saved as 0, so short watches start over
                        // next time; 45000 ms stores 0, while 90000 ms stores 90000.
                        if (current > 60000) {
                            if (!database.insertVideoTimeData(currentVideoId, current)) {
                                database.updateVideoTimeData(currentVideoId, current);
                            }
                            Log.d("saveedd", "saved brp");
                        } else {
                            if (!database.insertVideoTimeData(currentVideoId, 0)) {
                                database.updateVideoTimeData(currentVideoId, 0);
                            }
                        }
                        ticksSinceSave = 0;
                    }
                }
            }

        } catch (Exception e) {
        }
    };

    /**
     * Hides the controls only while playing, so a paused video keeps them on screen; the unlock
     * button is hidden either way.
     */
    Runnable runnableControls = () -> {
        if (isPlaying) {
            relativeLayout_controls.setVisibility(View.INVISIBLE);
        }
        btn_unlock.setVisibility(View.INVISIBLE);

    };

    Runnable runnableDoubleTapPlay = () -> playDoubleTapCount = 0;

    /**
     * Runs 350 ms after a double-tap seek to clear the skip overlays and bring back the controls
     * for 3 s.
     */
    Runnable runnableSkip = () -> {
        rellay_backSkip.setVisibility(View.INVISIBLE);
        rellay_nextSkip.setVisibility(View.INVISIBLE);
        view_darkCover.setVisibility(View.INVISIBLE);

        relativeLayout_controls.setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnableControls);
        handler.postDelayed(runnableControls, 3000);
    };

    /**
     * Posts to the seek bar's message queue, so it runs on the main thread; the label reads
     * position then duration, as HH:MM:SS / HH:MM:SS.
     */
    public void updateSeekbar(final int progress) {

        seekBar_player.post(new Runnable() {
            @Override
            public void run() {
                seekBar_player.setProgress(progress);
                tv_duration.setText(getDurationFromMills(progress) + " / " + getDurationFromMills(duration));
            }
        });

        Log.d("flinggg", "progressss " + progress);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        return false;
    }

    /**
     * Activity.onTouchEvent gets only events no view consumed; all gestures wait until the current
     * video has loaded.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (loaded) {
            gestureDetector.onTouchEvent(motionEvent);

            // Snapshots the stream volume at touch-down as the base that volumeSeek adds to during
            // the drag.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (!locked) {
                    firstThreshold = 0;
                    Log.d("gesturee", "gesturreeeDown");
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar_volume.setProgress((int) currentVolume);
                }
            }

            // While locked, each tap release toggles the unlock button, and when it appears, it is
            // set to hide after 3 s.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (locked) {
                    if (btn_unlock.getVisibility() == View.VISIBLE) {
                        handler.removeCallbacks(runnableControls);
                        btn_unlock.setVisibility(View.INVISIBLE);
                    } else {
                        btn_unlock.setVisibility(View.GONE);
                        btn_unlock.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnableControls);
                        handler.postDelayed(runnableControls, 3000);
                    }
                }

                // A recognized drag ends here: indicators hide, the controls come back and, if
                // playing, playback resumes after a horizontal drag paused it.
                if (scrolling) {
                    if (!locked) {
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);

                        getWindow()
                                .getDecorView()
                                .findViewById(android.R.id.content)
                                .invalidate();

                        seekBar_brightness.setVisibility(View.INVISIBLE);
                        seekBar_volume.setVisibility(View.INVISIBLE);
                        tv_brightVolPer.setVisibility(View.INVISIBLE);
                        img_brightVolIndicator.setVisibility(View.INVISIBLE);

                        firstThreshold = 0;
                        // The brightness base advances to where the drag left it, while the volume
                        // base comes from the next ACTION_DOWN.
                        currentBrightnessValue = seekBar_brightness.getProgress();
                        scrolled = false;

                        if (mediaPlayer != null) {
                            try {
                                current = mediaPlayer.getCurrentPosition();
                                seekBar_player.setProgress(current);
                            } catch (Exception e) {

                            }
                        }
                        if (isPlaying)
                            play();
                    }
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                    scrolling = false;
                }
            }

        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Only the screen size is refreshed; skipValue keeps the value from the last prepare.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        verticalHeight = metrics.heightPixels;
    }


    /**
     * Each tap toggles the controls; a second tap inside 200 ms seeks by the side tapped, and a
     * third in the same window leaves the count at 3, so it does not seek.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (loaded) {
            if (!locked) {

                if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                } else {
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);

                    getWindow()
                            .getDecorView()
                            .findViewById(android.R.id.content)
                            .invalidate();


                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                }

                if (playDoubleTapCount == 0) {
                    handler.removeCallbacks(runnableDoubleTapPlay);
                    handler.postDelayed(runnableDoubleTapPlay, 200);
                }
                playDoubleTapCount++;

                if (playDoubleTapCount == 2) {
                    // On a 1080 px wide screen, a tap at x 300 jumps back and one at x 800 jumps
                    // forward.
                    if (motionEvent.getX() <= screenWidth / 2) {
                        seek(0);
                    } else {
                        seek(1);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Direction 0 moves 10 s back and anything else 10 s forward, from current; because pause then
     * play run around it, playback is left running whenever a player exists.
     */
    public void seek(int direction) {

        if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
            relativeLayout_controls.setVisibility(View.INVISIBLE);
        }

        pause();
        int newPosition;
        if (direction == 0) {
            // From 5000 ms this gives -5000; the raw value goes to seekTo while the bar is clamped
            // to 0.
            newPosition = current - 10000;
            rellay_backSkip.setVisibility(View.VISIBLE);
            rellay_nextSkip.setVisibility(View.INVISIBLE);

        } else {
            newPosition = current + 10000;
            rellay_nextSkip.setVisibility(View.VISIBLE);
            rellay_backSkip.setVisibility(View.INVISIBLE);
        }

        view_darkCover.setVisibility(View.VISIBLE);


        handler.removeCallbacks(runnableSkip);
        handler.postDelayed(runnableSkip, 350);

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(newPosition);
            if (newPosition <= 0) {
                updateSeekbar(0);
            } else if (newPosition >= mediaPlayer.getDuration()) {
                updateSeekbar(mediaPlayer.getDuration());
            } else {
                updateSeekbar(newPosition);
            }
        } else {
            updateSeekbar(0);
        }

        play();
    }

    /**
     * The new position is measured from current, which stays fixed during a drag because onScroll
     * stops polling, and diff is the whole offset since touch-down; a rightward diff of -200 with
     * skipValue 555 moves 111000 ms ahead.
     */
    public void gestureSeek(float diff) {
        int newPosition = (int) (current + (skipValue * (-diff)));
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(newPosition);
                if (newPosition <= 0) {
                    updateSeekbar(0);
                } else if (newPosition >= mediaPlayer.getDuration()) {
                    updateSeekbar(mediaPlayer.getDuration());
                } else {
                    updateSeekbar(newPosition);
                }
            } catch (IllegalStateException e) {
                Toast.makeText(this, "Video has not been initialized.", Toast.LENGTH_SHORT).show();
            }
        } else {
            updateSeekbar(0);
        }
    }

    /**
     * Becomes true once a drag passes 100 px, fixing its direction until ACTION_UP clears it.
     */
    boolean scrolled = false;
    /**
     * 0 for vertical and 1 for horizontal, chosen by the first axis to pass the threshold.
     */
    int direction;
    /**
     * Tells ACTION_UP in onTouchEvent that a drag was handled and needs its cleanup.
     */
    boolean scrolling = false;
    boolean seeking = false;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {

        if (e1 != null) {
            if (e2 != null) {
                if (loaded) {
                    if (!locked) {

                        // e1 is the touch-down event, so both diffs are totals since the drag
                        // began; a positive ydiff means the finger moved up.
                        int xdiff = (int) (e1.getX() - e2.getX());
                        int ydiff = (int) (e1.getY() - e2.getY());

                        // The larger axis must pass 100 px before the drag takes a direction.
                        if (Math.abs(ydiff) > Math.abs(xdiff)) {
                            if (Math.abs(ydiff) > 100) {
                                Log.d("directioon", "vertical " + e2.getY());
                                if (!scrolled) {
                                    scrolled = true;
                                    direction = 0;
                                }
                            }
                        } else {
                            if (Math.abs(xdiff) > 100) {
                                //Left Right
                                if (!scrolled) {
                                    scrolled = true;
                                    direction = 1;
                                }
                            }
                        }

                        if (scrolled) {
                            scrolling = true;

                            if (direction == 0) {
                                //Vertical

                                if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
                                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                                }

                                int halfScreenWidth = screenWidth / 2;

                                if (e2.getAction() == MotionEvent.ACTION_MOVE) {

                                    // The side is chosen by where the drag started: the left half
                                    // sets brightness and the right half sets volume.
                                    if (e1.getX() <= halfScreenWidth) {
                                        //Brightness
                                        Log.d("directioon", "vertical BRIGHTNESS");


                                        seekBar_brightness.setVisibility(View.GONE);
                                        seekBar_brightness.setVisibility(View.VISIBLE);
                                        seekBar_volume.setVisibility(View.INVISIBLE);
                                        tv_brightVolPer.setVisibility(View.GONE);
                                        tv_brightVolPer.setVisibility(View.VISIBLE);
                                        img_brightVolIndicator.setVisibility(View.GONE);
                                        img_brightVolIndicator.setVisibility(View.VISIBLE);
                                        img_brightVolIndicator.setImageResource(R.drawable.ic_brightness);

                                        if (ydiff < 0) {
                                            brightnessSeek(ydiff);
                                        } else {
                                            brightnessSeek(ydiff);
                                        }

                                    } else {
                                        //Volume
                                        Log.d("directioon", "vertical VOLUME");

                                        seekBar_brightness.setVisibility(View.INVISIBLE);
                                        seekBar_volume.setVisibility(View.GONE);
                                        seekBar_volume.setVisibility(View.VISIBLE);
                                        tv_brightVolPer.setVisibility(View.GONE);
                                        tv_brightVolPer.setVisibility(View.VISIBLE);
                                        img_brightVolIndicator.setVisibility(View.VISIBLE);
                                        img_brightVolIndicator.setImageResource(R.drawable.ic_volume);

                                        if (ydiff < 0) {
                                            volumeSeek(ydiff);
                                        } else {
                                            volumeSeek(ydiff);
                                        }
                                    }
                                }
                            } else {
                                //horizontal

                                if (relativeLayout_controls.getVisibility() == View.INVISIBLE) {
                                    relativeLayout_controls.setVisibility(View.GONE);
                                    relativeLayout_controls.setVisibility(View.VISIBLE);
                                }

                                // Pausing here leaves isPlaying unchanged, so ACTION_UP resumes
                                // playback if it had been playing.
                                if (mediaPlayer != null) {
                                    handler.removeCallbacks(runnable);
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                //Left Right
                                if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                                    // The ±100 cancels the 100 px dead zone for the side the drag
                                    // first went, so scrubbing starts from zero offset; a drag
                                    // that began rightward keeps +100 even if it later crosses
                                    // back.
                                    if (xdiff < 0) {
                                        if (firstThreshold == 0) {
                                            firstThreshold = 1;
                                            gestureSeek(xdiff + 100);
                                        } else if (firstThreshold == 1) {
                                            gestureSeek(xdiff + 100);
                                        } else if (firstThreshold == 2) {
                                            gestureSeek(xdiff - 100);
                                        }
                                    } else {
                                        if (firstThreshold == 0) {
                                            firstThreshold = 2;
                                            gestureSeek(xdiff - 100);
                                        } else if (firstThreshold == 1) {
                                            gestureSeek(xdiff + 100);
                                        } else if (firstThreshold == 2) {
                                            gestureSeek(xdiff - 100);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Base volume from touch-down plus steps per pixel times the drag; with 0.01 per pixel, 600 px
     * up adds 6, and the seek bar clamps the result to its range.
     */
    public void volumeSeek(float ydiff) {

        float diff = volSkip * (ydiff);
        seekBar_volume.setProgress((int) (currentVolume + diff));
        tv_brightVolPer.setText("" + seekBar_volume.getProgress());
        Timber.d("gesturreeeMoveVolume " + diff + " " + volSkip + " " + verticalHeight);

    }

    /**
     * With 0.1 percent per pixel, dragging 300 px up from 50 gives 80; setting progress fires the
     * brightness listener, which applies it to the window.
     */
    public void brightnessSeek(float ydiff) {

        float diff = brightnessSkip * (ydiff);
        seekBar_brightness.setProgress((int) (currentBrightnessValue + diff));
        tv_brightVolPer.setText("" + seekBar_brightness.getProgress());
        Timber.d("gesturreeeMoveBrightness " + diff + " " + currentBrightnessValue + " " + verticalHeight);
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        Timber.d("flinged");
        return false;
    }

    /**
     * 3723000 ms gives 01:02:03; hours wrap at 24, and String.format uses the default locale's
     * digits.
     */
    public String getDurationFromMills(int currentDuration) {
        int seconds = currentDuration / 1000 % 60;
        int minutes = currentDuration / (1000 * 60) % 60;
        int hours = currentDuration / (1000 * 3600) % 24;

        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely while locked.
        if (!locked) {
            super.onBackPressed();
        }
    }

    /**
     * Loads metadata for whatever currentVideoId holds when doInBackground runs, then hands the
     * path to the VideoView on the main thread.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, String> {

        // This load's own title and path, handed on in onPostExecute, which a cancelled load never
        // reaches.
        String videoTitle;
        String videoData;

        @Override
        public void onPreExecute() {
            // Shows the spinner and clears loaded, so touch gestures stop until a path is found.
            progressbar_loading.setVisibility(View.GONE);
            progressbar_loading.setVisibility(View.VISIBLE);
            loaded = false;
            handler.removeCallbacks(runnableControls);
            relativeLayout_controls.setVisibility(View.INVISIBLE);

        }

        @Override
        public String doInBackground(String... params) {
            String resultToDisplay;
            // The selection matches the single row whose _ID equals the current id.
            Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, MediaStore.Video.Media._ID + " = " + currentVideoId, null, null);

            // "Failed" leaves the spinner visible and loaded false, so the player stays idle.
            if (videoCursor == null || videoCursor.getCount() == 0) {
                resultToDisplay = "Failed";

            } else {
                resultToDisplay = "Executed";

                videoCursor.moveToFirst();

                videoTitle = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                videoData = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                Log.d("resultttt", "hello doing");
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
            return resultToDisplay;
        }

        @Override
        public void onPostExecute(String result) {
            Log.d("resultttt", "hello done");
            // A row with a null path is also skipped, with the same result as a failed lookup.
            if (result.equals("Executed")) {
                currentVideoTitle = videoTitle;
                currentVideoData = videoData;

                if (currentVideoData != null) {
                    loaded = true;

                    progressbar_loading.setVisibility(View.GONE);
                    if (!locked) {
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);

                        handler.removeCallbacks(runnableControls);
                        handler.postDelayed(runnableControls, 3000);
                    }

                    currentUri = Uri.parse(currentVideoData);
                    // Clears the old player so play and pause do nothing until the prepared
                    // listener stores the new one.
                    mediaPlayer = null;

                    videoView.setVideoURI(currentUri);
                    videoView.requestFocus();

                    Cursor cursor = getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbColumns,
                            MediaStore.Video.Thumbnails.VIDEO_ID + " = " + currentVideoId,
                            null,
                            null);

                    // Stays an empty string when MediaStore has no thumbnail for this id.
                    String thumbnailPath = "";

                    if (cursor.moveToFirst()) {
                        thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    cursor.close();

                    // History is written only for ids with no row in the hidden table, as an
                    // insert or else an update, stamped with the current epoch milliseconds as
                    // text.
                    Cursor cursorHidden = database.getAHiddenData(currentVideoId);
                    if (cursorHidden.getCount() == 0) {
                        Calendar calendar = Calendar.getInstance();
                        if (!database.insertHistoryData(currentVideoId, currentVideoTitle, thumbnailPath, String.valueOf(calendar.getTimeInMillis()))) {
                            database.updateHistoryData(currentVideoId, currentVideoTitle, thumbnailPath, String.valueOf(calendar.getTimeInMillis()));
                        }
                    }
                    cursorHidden.close();
                }

            }
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }
    }
}
