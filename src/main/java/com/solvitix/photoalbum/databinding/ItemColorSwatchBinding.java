/*
 * Wraps one inflated item_color_swatch layout: a FrameLayout root and two plain View children
 * found by id. inflate passes the parent only for layout params, adds the root by hand when asked,
 * then calls bind. bind returns a binding only when both children exist; otherwise it throws a
 * NullPointerException naming the first missing id, checking colorSwatchBorder before
 * colorSwatchView.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;

public final class ItemColorSwatchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Both children are typed as plain View, so any view class under these ids passes its lookup
   * with no cast failure. Only a missing id stops bind.
   */
  @NonNull
  public final View colorSwatchBorder;

  @NonNull
  public final View colorSwatchView;

  private ItemColorSwatchBinding(@NonNull FrameLayout rootView,
      @NonNull View colorSwatchBorder, @NonNull View colorSwatchView) {
    this.rootView = rootView;
    this.colorSwatchBorder = colorSwatchBorder;
    this.colorSwatchView = colorSwatchView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorSwatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorSwatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_color_swatch, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorSwatchBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.colorSwatchBorder;
      View colorSwatchBorder = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatchBorder == null) {
        break missingId;
      }

      id = R.id.colorSwatchView;
      View colorSwatchView = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatchView == null) {
        break missingId;
      }

      // The FrameLayout cast fails with ClassCastException if bind is given a root of another
      // class, even when both children were found.
      return new ItemColorSwatchBinding((FrameLayout) rootView, colorSwatchBorder, colorSwatchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
