/*
 * Keeps the tank image in step with the view model's gas level and sends the two button clicks to
 * the fragment. Setters and the LiveData callback set bits in mDirtyFlags under the object's lock
 * and request a rebind; executeBindings takes and clears the bits together and redoes only the
 * work they mark.
 */
package com.quametro.dbt.databinding;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.quametro.dbt.BR;
import com.quametro.dbt.GameViewModel;
import com.quametro.dbt.generated.callback.OnClickListener;
import com.quametro.dbt.ui.GameFragment;

// Written by hand in the data-binding compiler's generated form for layout/fragment_game:
// gasTank shows gasTankImages[gvm.gasTankLevel]; Drive calls gameFragment.drive() and Purchase
// gameFragment.purchase(view).
public class FragmentGameBindingImpl extends FragmentGameBinding implements OnClickListener.Listener {
  @NonNull
  private final LinearLayout mboundView0;
  @Nullable
  private final View.OnClickListener mCallback1;
  @Nullable
  private final View.OnClickListener mCallback2;
  // flag 0 (0x1L): gvm.gasTankLevel
  // flag 1 (0x2L): gasTankImages
  // flag 2 (0x4L): gvm
  // flag 3 (0x8L): gameFragment
  // flag 4 (0x10L): null
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentGameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 is the number of tagged views mapBindings collects into the array, indexed 0 root, 1 gas
    // tank, 2 Drive, 3 Purchase.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
  }

  private FragmentGameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1, (Button) bindings[2], (ImageView) bindings[1], (Button) bindings[3]);
    this.driveButton.setTag(null);
    this.gasTank.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.purchaseButton.setTag(null);
    setRootTag(root);
    mCallback1 = new OnClickListener(this, 1);
    mCallback2 = new OnClickListener(this, 2);
    // Replaces the all-ones start value with flag 4 alone, which the first executeBindings reads
    // as: set the image and attach both listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.gasTankImages == variableId) {
      setGasTankImages((TypedArray) variable);
    } else if (BR.gvm == variableId) {
      setGvm((GameViewModel) variable);
    } else if (BR.gameFragment == variableId) {
      setGameFragment((GameFragment) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setGasTankImages(@Nullable TypedArray GasTankImages) {
    this.mGasTankImages = GasTankImages;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.gasTankImages);
    super.requestRebind();
  }

  public void setGvm(@Nullable GameViewModel Gvm) {
    this.mGvm = Gvm;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.gvm);
    super.requestRebind();
  }

  public void setGameFragment(@Nullable GameFragment GameFragment) {
    this.mGameFragment = GameFragment;
    synchronized (this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.gameFragment);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the gas-level LiveData registered in executeBindings; returning true makes
    // ViewDataBinding schedule a rebind, which then refreshes the image through flag 0.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Taking and zeroing the flags in one locked step means a setter running during the rebind
    // leaves its bit for the next pass instead of losing it.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TypedArray gasTankImages = mGasTankImages;
    GameViewModel gvm = mGvm;
    LiveData<Integer> gvmGasTankLevel = null;
    Integer gvmGasTankLevelGetValue = null;
    Drawable gasTankImagesGetDrawableGvmGasTankLevel = null;

    // 0x17 covers flags 0, 1, 2 and 4; the gameFragment flag alone never touches the image.
    if ((dirtyFlags & 0x17L) != 0) {
      if (gvm != null) {
        gvmGasTankLevel = gvm.getGasTankLevel();
      }
      // Called even when gvm is null, so slot 0 drops a previous view model's LiveData; changes
      // are observed only while a lifecycle owner is set on the binding.
      updateLiveDataRegistration(0, gvmGasTankLevel);
      if (gvmGasTankLevel != null) {
        gvmGasTankLevelGetValue = gvmGasTankLevel.getValue();
      }
      if (gasTankImages != null && gvmGasTankLevelGetValue != null) {
        // The level is the TypedArray index: level 4 shows the fifth drawable, level 0 the first.
        gasTankImagesGetDrawableGvmGasTankLevel = gasTankImages.getDrawable(gvmGasTankLevelGetValue);
      }
      this.gasTank.setImageDrawable(gasTankImagesGetDrawableGvmGasTankLevel);
    }
    // Only invalidateAll sets this flag, so listeners are attached on the first pass and after
    // each invalidateAll.
    if ((dirtyFlags & 0x10L) != 0) {
      this.driveButton.setOnClickListener(mCallback1);
      this.purchaseButton.setOnClickListener(mCallback2);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    GameFragment gameFragment = mGameFragment;
    // The fragment is read at click time, so setting it needs no rebind; before it is set, clicks
    // do nothing.
    if (gameFragment == null) {
      return;
    }
    if (sourceId == 1) {
      gameFragment.drive();
    } else if (sourceId == 2) {
      gameFragment.purchase(callbackArg_0);
    }
  }
}
