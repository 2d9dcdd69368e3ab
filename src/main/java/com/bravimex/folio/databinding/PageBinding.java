/*
 * Abstract binding for the page layout. It exposes the two RelativeLayout containers as fields and
 * holds the bindable flip-view model. Its static factories inflate or bind that layout through
 * DataBindingUtil, using the default binding component when none is given. Subclasses implement
 * setFlipView to store the model and schedule a rebind.
 */
package com.bravimex.folio.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravimex.folio.viewmodel.FolioFlipView;

public abstract class PageBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout bottomData;

  @NonNull
  public final RelativeLayout topData;

  /**
   * Current model, null until set; returned by getFlipView and read by the implementation on each
   * rebind.
   */
  @Bindable
  protected FolioFlipView mFlipView;

  protected PageBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      RelativeLayout bottomData, RelativeLayout topData) {
    super(bindingComponent, root, localFieldCount);
    this.bottomData = bottomData;
    this.topData = topData;
  }

  /**
   * Implementations store the model, observe it and request a rebind.
   */
  public abstract void setFlipView(@Nullable FolioFlipView flipView);

  @Nullable
  public FolioFlipView getFlipView() {
    return mFlipView;
  }

  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // attachToRoot decides whether the inflated root is added to root; the result is cast to this
    // binding type for the page layout.
    return (PageBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.bravimex.folio.R.layout.page, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return (PageBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.bravimex.folio.R.layout.page, null, false, bindingComponent);
  }
  public static PageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static PageBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from the page layout instead of inflating a new one.
    return (PageBinding)bind(bindingComponent, view, com.bravimex.folio.R.layout.page);
  }
}
