/*
 * Keeps three SQLite tables in videos.db, created by onCreate only when the file does not yet
 * exist at schema version 1. Readers return a raw Cursor that the caller must close, as PlayerTest
 * does. Writers pair an insert that reports success with an update that touches only the non-key
 * columns, and deletes remove by the same key. SQLiteOpenHelper keeps the opened database, so each
 * getWritableDatabase or getReadableDatabase call reuses it.
 */
package com.calvenex.video.recovery.ui.videoplayer.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hidden videos, watch history and resume positions, each keyed by the MediaStore id in
 * video_id. An insert of an id already there returns false, and the caller updates instead.
 */
public class DatabaseClass extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "videos.db";
    private static final String TABLE_HIDDEN = "hidden";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_VIDEO_TIME = "video_time";
    private static final String WHERE_ID = "video_id = ?";

    public DatabaseClass(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // video_id is the primary key in every table, so each table holds at most one row per
        // video and a query by id yields zero or one row.
        db.execSQL("CREATE TABLE " + TABLE_HIDDEN + " (video_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY
                + " (video_id INTEGER PRIMARY KEY, title TEXT, thumbnail TEXT, time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VIDEO_TIME + " (video_id INTEGER PRIMARY KEY, seek INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Binds the id as text; SQLite applies the INTEGER affinity of video_id when comparing, so "5"
     * matches the stored integer 5.
     */
    private static String[] idArgs(long videoId) {
        return new String[]{String.valueOf(videoId)};
    }

    public Cursor getAllHiddenData() {
        return getReadableDatabase().query(TABLE_HIDDEN, null, null, null, null, null, null);
    }

    public Cursor getAHiddenData(long videoId) {
        return getReadableDatabase().query(TABLE_HIDDEN, null, WHERE_ID, idArgs(videoId), null, null, null);
    }

    public void deleteAHiddenData(long videoId) {
        // Deleting an id that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE_HIDDEN, WHERE_ID, idArgs(videoId));
    }

    public Cursor getAllHistoryData() {
        return getReadableDatabase().query(TABLE_HISTORY, null, null, null, null, null, null);
    }

    private static ContentValues historyValues(String title, String thumbnail, String time) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("thumbnail", thumbnail);
        values.put("time", time);
        return values;
    }

    public boolean insertHistoryData(long videoId, String title, String thumbnail, String time) {
        ContentValues values = historyValues(title, thumbnail, time);
        values.put("video_id", videoId);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, such as
        // for a video_id already present, so false here means nothing was written.
        return getWritableDatabase().insert(TABLE_HISTORY, null, values) != -1;
    }

    public void updateHistoryData(long videoId, String title, String thumbnail, String time) {
        // Sets the same three columns as the insert through historyValues; an id with no row
        // updates nothing and reports nothing.
        getWritableDatabase().update(TABLE_HISTORY, historyValues(title, thumbnail, time), WHERE_ID, idArgs(videoId));
    }

    public void deleteAHistoryData(long videoId) {
        getWritableDatabase().delete(TABLE_HISTORY, WHERE_ID, idArgs(videoId));
    }

    public Cursor getAVideoTimeData(long videoId) {
        return getReadableDatabase().query(TABLE_VIDEO_TIME, null, WHERE_ID, idArgs(videoId), null, null, null);
    }

    public boolean insertVideoTimeData(long videoId, int seek) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("seek", seek);
        return getWritableDatabase().insert(TABLE_VIDEO_TIME, null, values) != -1;
    }

    public void updateVideoTimeData(long videoId, int seek) {
        ContentValues values = new ContentValues();
        values.put("seek", seek);
        getWritableDatabase().update(TABLE_VIDEO_TIME, values, WHERE_ID, idArgs(videoId));
    }
}
