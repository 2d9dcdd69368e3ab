/*
 * Observable data-binding model for a flip view item: a type string, top and bottom caption flags
 * and texts, plus colours, sizes and a resource id. Each setter stores its value, notifies
 * bindings through the generated BR id and returns this so calls can be chained. The static
 * binding adapters are matched to layout attributes by name and set an ImageView drawable from
 * private static helpers.
 */
package com.bravimex.folio.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bravimex.folio.BR;

public class FolioFlipView extends BaseObservable {

    private int resItem;
    private String type;

    private boolean isTopText;
    private boolean isBottomText;
    private String topText;
    private String bottomText;
    private int topTextColor;
    private int bottomTextColor;
    private float topTextSize;
    private float bottomTextSize;

    /**
     * Static, as data binding requires; it runs wherever a layout sets the load_top_image
     * attribute, and the three adapters below work the same way for their own attributes.
     */
    @BindingAdapter("load_top_image")
    public static void loadTopImage(ImageView v, int resId) {
        v.setImageDrawable(getTopResource());
    }

    @BindingAdapter("load_bottom_image")
    public static void loadBottomImage(ImageView v, int resId) {
        v.setImageDrawable(getBottomResource());
    }

    @BindingAdapter("load_top_tile")
    public static void loadTopTile(ImageView v, int resId) {
        v.setImageDrawable(getmTopTileResource());
    }

    @BindingAdapter("load_bottom_tile")
    public static void loadBottomTile(ImageView v, int resId) {
        v.setImageDrawable(getmBottomTileResource());
    }

    @Bindable
    public String getType() {
        return type;
    }

    public FolioFlipView setType(String type) {
        this.type = type;
        notifyPropertyChanged(BR.type);
        return this;
    }

    /**
     * isTopText() and getTopText() both map to the property name topText, so they share
     * BR.topText; the bottom pair shares BR.bottomText in the same way.
     */
    @Bindable
    public boolean isTopText() {
        return isTopText;
    }

    @Bindable
    public boolean isBottomText() {
        return isBottomText;
    }

    @Bindable
    public String getTopText() {
        return topText;
    }

    @Bindable
    public String getBottomText() {
        return bottomText;
    }

    @Bindable
    public int getResItem() {
        return resItem;
    }

    @Bindable
    public int getTopTextColor() {
        return topTextColor;
    }

    @Bindable
    public int getBottomTextColor() {
        return bottomTextColor;
    }

    @Bindable
    public float getTopTextSize() {
        return topTextSize;
    }

    @Bindable
    public float getBottomTextSize() {
        return bottomTextSize;
    }

    /**
     * The overload is chosen by argument type: a boolean sets the isTopText flag, a String sets
     * the caption text. Both notify BR.topText, which refreshes every binding on that id.
     */
    public FolioFlipView setTopText(boolean topText) {
        isTopText = topText;
        notifyPropertyChanged(BR.topText);
        return this;
    }

    public FolioFlipView setBottomText(boolean bottomText) {
        isBottomText = bottomText;
        notifyPropertyChanged(BR.bottomText);
        return this;
    }

    public FolioFlipView setTopText(String topText) {
        this.topText = topText;
        notifyPropertyChanged(BR.topText);
        return this;
    }

    public FolioFlipView setBottomText(String bottomText) {
        this.bottomText = bottomText;
        notifyPropertyChanged(BR.bottomText);
        return this;
    }

    private static Drawable getTopResource() {
        return null;
    }

    private static Drawable getBottomResource() {
        return null;
    }

    private static Drawable getmTopTileResource() {
        return null;
    }

    private static Drawable getmBottomTileResource() {
        return null;
    }

}
