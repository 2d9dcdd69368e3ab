/*
 * Plain holder pairing an int resource id with bottom text; both fields are simple get/set values
 * with no checks.
 */
package com.telmera.foliolibrary.model;

import android.arch.persistence.room.Ignore;

public class BottomData {
    private int mResId;
    private String mBottomText;

    public BottomData() {}

    /**
     * Room ignores this constructor and builds instances through the empty one plus the setters.
     */
    @Ignore
    public BottomData(int resId, String text) {
        mResId = resId;
        mBottomText = text;
    }

    public String getBottomText() {
        return mBottomText;
    }

    public void setBottomText(String bottomText) {
        this.mBottomText = bottomText;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int mResId) {
        this.mResId = mResId;
    }
}
