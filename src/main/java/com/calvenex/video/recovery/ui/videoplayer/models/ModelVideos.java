/*
 * Holds one video's details for the grid. Identity and metadata are final, while the thumbnail
 * Bitmap, its path and the card colour have setters, so they can be filled in after the object is
 * built. Size, date and duration are kept as the Strings they were given, with no parsing.
 */
package com.calvenex.video.recovery.ui.videoplayer.models;

import android.graphics.Bitmap;

/**
 * One video of the library grid, as FragmentVideos reads it from MediaStore.
 */
public class ModelVideos {

    /**
     * An int, while DatabaseClass keys rows by long; the value widens without loss when passed
     * there.
     */
    private final int id;
    private final String size;
    private final String title;
    private final String dateTaken;
    private final String data;
    /**
     * Holds whatever the constructor got, null included, and setBmp can replace it once a
     * thumbnail exists.
     */
    private Bitmap bmp;
    private final String duration;
    private int cardColor;
    private String bmpPath;
    private final String mimeType;

    public ModelVideos(int id, String size, int width, int height, String title, String dateTaken, String data,
                       Bitmap bmp, String duration, int cardColor, String bmpPath, String mimeType) {
        this.id = id;
        this.size = size;
        this.title = title;
        this.dateTaken = dateTaken;
        this.data = data;
        this.bmp = bmp;
        this.duration = duration;
        this.cardColor = cardColor;
        this.bmpPath = bmpPath;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getData() {
        return data;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getDuration() {
        return duration;
    }

    public int getCardColor() {
        return cardColor;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
    }

    public String getBmpPath() {
        return bmpPath;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }

    public String getMimeType() {
        return mimeType;
    }
}
