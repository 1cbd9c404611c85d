/*
 * Maps the root view of layout fragment_game to a new FragmentGameBindingImpl and turns BR ids
 * back into names; the androidx MergedDataBinderMapper asks this mapper and moves on to others
 * when it answers null.
 */
package com.quametro.dbt;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quametro.dbt.databinding.FragmentGameBindingImpl;

// Written by hand in the data-binding compiler's generated form: the app's one bound layout.
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indexed by BR id, so the order must match BR: _all 0, gameFragment 1, gasTankImages 2, gvm 3.
   */
  private static final String[] BR_NAMES = {"_all", "gameFragment", "gasTankImages", "gvm"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any other layout gets null, so another mapper can answer for it.
    if (layoutId == R.layout.fragment_game) {
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only this tag is accepted; any other value is an error rather than a null answer.
      if ("layout/fragment_game_0".equals(tag)) {
        return new FragmentGameBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_game is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/fragment_game_0".equals(tag) ? R.layout.fragment_game : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0..3 give null.
    return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
  }
}
