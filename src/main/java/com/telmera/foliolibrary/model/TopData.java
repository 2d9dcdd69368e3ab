/*
 * Plain holder pairing an int resource id with top text. Unlike BottomData, its text field is
 * public and can be written without the setter.
 */
package com.telmera.foliolibrary.model;

import android.arch.persistence.room.Ignore;

public class TopData {
    private int mResId;
    public String mTopText;

    public TopData() {}

    /**
     * Room skips this constructor and uses the empty one.
     */
    @Ignore
    public TopData(int resId, String text) {
        mResId = resId;
        mTopText = text;
    }

    public String getTopText() {
        return mTopText;
    }

    public void setTopText(String topText) {
        this.mTopText = topText;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int mResId) {
        this.mResId = mResId;
    }
}
