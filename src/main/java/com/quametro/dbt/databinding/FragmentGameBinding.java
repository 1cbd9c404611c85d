/*
 * Base binding for fragment_game: gives callers the three bound views as final fields and keeps
 * the three layout variables in protected fields, which FragmentGameBindingImpl's setters write
 * and its rebind and click code read.
 */
package com.quametro.dbt.databinding;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quametro.dbt.GameViewModel;
import com.quametro.dbt.ui.GameFragment;

// Written by hand in the data-binding compiler's generated form for layout/fragment_game.
public abstract class FragmentGameBinding extends ViewDataBinding {
  @NonNull
  public final Button driveButton;

  @NonNull
  public final ImageView gasTank;

  @NonNull
  public final Button purchaseButton;

  /**
   * Drawables indexed by gas level; while it is null no tank image is shown.
   */
  protected TypedArray mGasTankImages;

  protected GameViewModel mGvm;

  protected GameFragment mGameFragment;

  /**
   * The views arrive already found by the subclass; _localFieldCount is how many observable slots
   * ViewDataBinding reserves, one here for the gas-level LiveData.
   */
  protected FragmentGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button driveButton, ImageView gasTank, Button purchaseButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.driveButton = driveButton;
    this.gasTank = gasTank;
    this.purchaseButton = purchaseButton;
  }

  public abstract void setGasTankImages(@Nullable TypedArray gasTankImages);

  public abstract void setGvm(@Nullable GameViewModel gvm);

  public abstract void setGameFragment(@Nullable GameFragment gameFragment);
}
