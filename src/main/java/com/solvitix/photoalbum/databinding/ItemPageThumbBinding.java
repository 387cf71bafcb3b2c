/*
 * Wraps one inflated page-thumbnail item, a LinearLayout root holding an image and a label, so
 * callers reach both children without repeated id lookups. Both inflate overloads inflate
 * item_page_thumb and pass the root to bind, which builds the binding only if both children are
 * found and otherwise throws naming the missing id.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;

public final class ItemPageThumbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pageThumbImage;

  @NonNull
  public final TextView pageThumbLabel;

  private ItemPageThumbBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView pageThumbImage, @NonNull TextView pageThumbLabel) {
    this.rootView = rootView;
    this.pageThumbImage = pageThumbImage;
    this.pageThumbLabel = pageThumbLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPageThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPageThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root the parent's layout params without
    // attaching it. Attaching is done by hand below, so parent must be non-null whenever
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_page_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPageThumbBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it holds the id that came back null.
    // The image is checked first, so if both children are missing, the image id is the one
    // reported.
    missingId: {
      id = R.id.pageThumbImage;
      ImageView pageThumbImage = ViewBindings.findChildViewById(rootView, id);
      if (pageThumbImage == null) {
        break missingId;
      }

      id = R.id.pageThumbLabel;
      TextView pageThumbLabel = ViewBindings.findChildViewById(rootView, id);
      if (pageThumbLabel == null) {
        break missingId;
      }

      return new ItemPageThumbBinding((LinearLayout) rootView, pageThumbImage, pageThumbLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
