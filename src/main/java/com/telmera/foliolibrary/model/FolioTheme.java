package com.telmera.foliolibrary.model;

/**
 * A theme read from the themes table. Colours are ARGB ints and the snapshot is a drawable id.
 */
public class FolioTheme {

    private int mId;
    private String mReserve;
    private String mName;
    private boolean mEnabled;
    private int mTextColor;
    private int mIconColor;
    private int mUpperTilesColor;
    private int mLowerTilesColor;
    private int mSnapshot;

    public FolioTheme(int id, String reserve, String name, boolean enabled, int textColor, int iconColor,
                      int upperTilesColor, int lowerTilesColor, int snapshot) {
        mId = id;
        mReserve = reserve;
        mName = name;
        mEnabled = enabled;
        mTextColor = textColor;
        mIconColor = iconColor;
        mUpperTilesColor = upperTilesColor;
        mLowerTilesColor = lowerTilesColor;
        mSnapshot = snapshot;
    }

    public int getId() {
        return mId;
    }

    public String getReserve() {
        return mReserve;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public int getUpperTilesColor() {
        return mUpperTilesColor;
    }

    public int getLowerTilesColor() {
        return mLowerTilesColor;
    }

    public int getSnapshot() {
        return mSnapshot;
    }

    @Override
    public String toString() {
        return mId + " " + mReserve + " " + mName + " " + mEnabled
                + String.format(" text #%08X icon #%08X upper #%08X lower #%08X snapshot %d",
                mTextColor, mIconColor, mUpperTilesColor, mLowerTilesColor, mSnapshot);
    }
}
