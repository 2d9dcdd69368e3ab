/*
 * Mutable record for one folio entry: identity, list position, package, type, install and enable
 * flags, icon, unread count, and optional top and bottom text data. The fields are public, but the
 * setters return this so calls can chain. clone gives a shallow copy of the entry.
 */
package com.telmera.foliolibrary.model;

import android.graphics.drawable.Drawable;

public class FolioItem implements Cloneable {

    public int id;

    /**
     * Sort key read by FolioDataComparator; lower values come first.
     */
    public int posId;

    public String name;

    public String packageName;

    public boolean isEnabled;

    public boolean isInstalled;

    public String type;

    public Drawable icon;

    /**
     * Null until set; neither constructor creates these.
     */
    public TopData mTopData;
    public BottomData mBottomData;

    /**
     * Plain count with no lower bound enforced.
     */
    public int unread;


    public FolioItem() {
    }

    /**
     * Leaves posId, unread and isEnabled at zero or false, and leaves icon, top data and bottom
     * data null.
     */
    public FolioItem(int id, String name, String packageName, String type, boolean isInstalled) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.isInstalled = isInstalled;

    }

    public String getName() {
        return name;

    }

    public FolioItem setName(String name) {
        this.name = name;
        return this;
    }

    public int getPosId() {
        return posId;
    }

    public FolioItem setPosId(int posId) {
        this.posId = posId;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public FolioItem setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }


    public int getId() {
        return id;
    }

    public FolioItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public FolioItem setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getType() {
        return type;
    }

    public FolioItem setType(String type) {
        this.type = type;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public FolioItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public FolioItem setInstalled(boolean installed) {
        isInstalled = installed;
        return this;
    }

    public TopData getTopData() {
        return mTopData;
    }

    public FolioItem setTopData(TopData topData) {
        mTopData = topData;
        return this;
    }

    public BottomData getBottomData() {
        return mBottomData;
    }

    public FolioItem setBottomData(BottomData bottomData) {
        mBottomData = bottomData;
        return this;
    }

    public int getUnread() {
        return unread;
    }

    public FolioItem setUnread(int unread) {
        this.unread = unread;
        return this;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same Drawable, TopData and
     * BottomData objects. Changing one of those through either item affects both.
     */
    @Override
    public FolioItem clone() {
        try {
            return (FolioItem)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Joins the fields with single spaces and leaves a trailing space; a null name or package
        // prints as null.
        return getName() + " " + getPosId() + " " + getPackageName() + " " + isInstalled()
            + " " + isEnabled() + " "+ getType() + " ";
    }
}
