package com.telmera.foliolibrary.model;

import android.graphics.Bitmap;

/**
 * The track shown by the player panel. The cover may be null.
 */
public class TrackModel {

    private String mTitle;
    private String mArtist;
    private Bitmap mCover;

    public TrackModel(String title, String artist, Bitmap cover) {
        mTitle = title;
        mArtist = artist;
        mCover = cover;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public Bitmap getmCover() {
        return mCover;
    }
}
