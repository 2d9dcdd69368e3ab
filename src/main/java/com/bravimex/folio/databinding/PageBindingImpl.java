/*
 * Concrete binding for the page layout. It maps the layout's views into fields, observes one
 * FolioFlipView, and copies its texts, colors, sizes, visibilities and image resource into those
 * views. Setting a new model or invalidating marks every bit in mDirtyFlags, while property
 * notifications from the observed model mark only the affected bits. executeBindings later takes
 * and clears the bits and updates only the views whose bits are set.
 */
package com.bravimex.folio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.folio.BR;
import com.bravimex.folio.R;
import com.bravimex.folio.viewmodel.FolioFlipView;

public class PageBindingImpl extends PageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topData, 7);
        sViewsWithIds.put(R.id.bottomData, 8);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final ImageView mboundView4;
    @NonNull
    private final ImageView mboundView5;
    @NonNull
    private final TextView mboundView6;

    public PageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed fields: only the flip model, registered as local field 0.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[7]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Each setTag(null) clears the tag the layout used to mark the view for binding.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views show the model, or defaults, without an
        // explicit set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is part of every mask tested in executeBindings, so it forces every view
                // to update.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.FlipView is accepted; any other id is ignored and reported by returning false.
        if (BR.FlipView == variableId) {
            setFlipView((FolioFlipView) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFlipView(@Nullable FolioFlipView FlipView) {
        // Moves the observer to this model as local field 0, so its property notifications arrive
        // in onFieldChange.
        updateRegistration(0, FlipView);
        this.mFlipView = FlipView;
        synchronized(this) {
            // Bit 0x1 is also in every mask, so a new model rebinds every view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.FlipView);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the flip model, is registered; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFlipView((FolioFlipView) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFlipView(FolioFlipView FlipView, int fieldId) {
        // Maps fieldId to dirty bits: _all→0x1, resItem→0x2 (image views), topText→0x4|0x8 (top
        // visibility and top text), topTextColor→0x10, topTextSize→0x20, bottomText→0x40|0x80
        // (bottom visibility and bottom text), bottomTextColor→0x100, bottomTextSize→0x200. Any
        // unknown id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.resItem) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.topText) {
            synchronized(this) {
                    mDirtyFlags |= 0xcL;
            }
            return true;
        }
        else if (fieldId == BR.topTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.topTextSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.bottomText) {
            synchronized(this) {
                    mDirtyFlags |= 0xc0L;
            }
            return true;
        }
        else if (fieldId == BR.bottomTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.bottomTextSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits for the next rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int flipViewBottomTextColor = 0;
        java.lang.String flipViewTopText = null;
        float flipViewTopTextSize = 0.0f;
        int flipViewResItem = 0;
        int localBottomTextVisibility = 0;
        java.lang.String flipViewBottomText = null;
        boolean flipViewIsBottomText = false;
        int localTopImageVisibility = 0;
        int flipViewTopTextColor = 0;
        int localBottomImageVisibility = 0;
        boolean flipViewIsTopText = false;
        float flipViewBottomTextSize = 0.0f;
        int localTopTextVisibility = 0;
        com.bravimex.folio.viewmodel.FolioFlipView flipView = mFlipView;

        // 0x7ff covers every input bit from 0x1 through 0x400; with none set, nothing is read or
        // written.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each getter runs only when its own bit, 0x1 or 0x400 is set and a model exists;
            // otherwise the local keeps its default, e.g. null text or color 0.
            if (((dirtyFlags & 0x501L) != 0) && flipView != null) {
                // read flipView.bottomTextColor
                flipViewBottomTextColor = flipView.getBottomTextColor();
            }
            if (((dirtyFlags & 0x601L) != 0) && flipView != null) {
                // read flipView.bottomTextSize
                flipViewBottomTextSize = flipView.getBottomTextSize();
            }
            if (((dirtyFlags & 0x409L) != 0) && flipView != null) {
                // read flipView.topText
                flipViewTopText = flipView.getTopText();
            }
            if (((dirtyFlags & 0x481L) != 0) && flipView != null) {
                // read flipView.bottomText
                flipViewBottomText = flipView.getBottomText();
            }
            if (((dirtyFlags & 0x411L) != 0) && flipView != null) {
                // read flipView.topTextColor
                flipViewTopTextColor = flipView.getTopTextColor();
            }


            // Bottom visibility is recomputed for 0x40 (bottomText) as well. With a null model
            // isBottomText stays false, so the bottom image is visible and the bottom text
            // invisible.
            if ((dirtyFlags & 0x441L) != 0) {

                    if (flipView != null) {
                        // read flipView.isBottomText()
                        flipViewIsBottomText = flipView.isBottomText();
                    }
                if((dirtyFlags & 0x441L) != 0) {
                    if(flipViewIsBottomText) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read flipView.isBottomText() ? View.VISIBLE : View.INVISIBLE
                    localBottomTextVisibility = flipViewIsBottomText ? View.VISIBLE : View.INVISIBLE;
                    // read flipView.isBottomText() ? View.INVISIBLE : View.VISIBLE
                    localBottomImageVisibility = flipViewIsBottomText ? View.INVISIBLE : View.VISIBLE;
            }
            if (((dirtyFlags & 0x421L) != 0) && flipView != null) {
                // read flipView.topTextSize
                flipViewTopTextSize = flipView.getTopTextSize();
            }
            if (((dirtyFlags & 0x403L) != 0) && flipView != null) {
                // read flipView.resItem
                flipViewResItem = flipView.getResItem();
            }


            // The top half works the same way: a topText notification sets 0xc, so 0x4 re-reads
            // isTopText here and 0x8 reapplies the text; true shows the top text and hides the top
            // image.
            if ((dirtyFlags & 0x405L) != 0) {

                    if (flipView != null) {
                        // read flipView.isTopText()
                        flipViewIsTopText = flipView.isTopText();
                    }
                if((dirtyFlags & 0x405L) != 0) {
                    if(flipViewIsTopText) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000L;
                    }
                }


                    // read flipView.isTopText() ? View.VISIBLE : View.INVISIBLE
                    localTopTextVisibility = flipViewIsTopText ? View.VISIBLE : View.INVISIBLE;
                    // read flipView.isTopText() ? View.INVISIBLE : View.VISIBLE
                    localTopImageVisibility = flipViewIsTopText ? View.INVISIBLE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x403L) != 0) {

            // The same resource id goes to all four image loaders, two for the top half and two
            // for the bottom; it is 0 when there is no model.
            FolioFlipView.loadTopTile(this.mboundView1, flipViewResItem);
            FolioFlipView.loadTopImage(this.mboundView2, flipViewResItem);
            FolioFlipView.loadBottomTile(this.mboundView4, flipViewResItem);
            FolioFlipView.loadBottomImage(this.mboundView5, flipViewResItem);
        }
        if ((dirtyFlags & 0x405L) != 0) {

            this.mboundView2.setVisibility(localTopImageVisibility);
            this.mboundView3.setVisibility(localTopTextVisibility);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, flipViewTopText);
        }
        if ((dirtyFlags & 0x411L) != 0) {

            this.mboundView3.setTextColor(flipViewTopTextColor);
        }
        if ((dirtyFlags & 0x421L) != 0) {

            // TextViewBindingAdapter.setTextSize applies the float as a size in pixels.
            TextViewBindingAdapter.setTextSize(this.mboundView3, flipViewTopTextSize);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            // Views 5 and 6 are the bottom image and bottom text, mirroring views 2 and 3 on top.
            this.mboundView5.setVisibility(localBottomImageVisibility);
            this.mboundView6.setVisibility(localBottomTextVisibility);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView6, flipViewBottomText);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            this.mboundView6.setTextColor(flipViewBottomTextColor);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            TextViewBindingAdapter.setTextSize(this.mboundView6, flipViewBottomTextSize);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
