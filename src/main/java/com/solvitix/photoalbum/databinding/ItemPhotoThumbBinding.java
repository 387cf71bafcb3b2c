/*
 * Binds the photo-thumbnail item: a FrameLayout root with an image, a selection border, a
 * selection label and a remove button. inflate builds the item_photo_thumb view tree and bind
 * resolves the four children by id, returning a binding only when all four exist. Every public
 * field is final and set once, so a binding never points at a different view later.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;

public final class ItemPhotoThumbBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView photoThumbImage;

  @NonNull
  public final View photoThumbSelectedBorder;

  @NonNull
  public final TextView photoThumbSelectedLabel;

  @NonNull
  public final ImageButton removePhotoButton;

  private ItemPhotoThumbBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoThumbImage,
      @NonNull View photoThumbSelectedBorder, @NonNull TextView photoThumbSelectedLabel,
      @NonNull ImageButton removePhotoButton) {
    this.rootView = rootView;
    this.photoThumbImage = photoThumbImage;
    this.photoThumbSelectedBorder = photoThumbSelectedBorder;
    this.photoThumbSelectedLabel = photoThumbSelectedLabel;
    this.removePhotoButton = removePhotoButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_photo_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoThumbBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookups run in a fixed order: image, border, label, button. The exception reports only
    // the first absent one. With both the border and the button missing, the message names
    // photoThumbSelectedBorder and nothing is said about removePhotoButton.
    missingId: {
      id = R.id.photoThumbImage;
      ImageView photoThumbImage = ViewBindings.findChildViewById(rootView, id);
      if (photoThumbImage == null) {
        break missingId;
      }

      id = R.id.photoThumbSelectedBorder;
      // Typed as plain View, so any kind of view with this id satisfies the lookup.
      View photoThumbSelectedBorder = ViewBindings.findChildViewById(rootView, id);
      if (photoThumbSelectedBorder == null) {
        break missingId;
      }

      id = R.id.photoThumbSelectedLabel;
      TextView photoThumbSelectedLabel = ViewBindings.findChildViewById(rootView, id);
      if (photoThumbSelectedLabel == null) {
        break missingId;
      }

      id = R.id.removePhotoButton;
      ImageButton removePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (removePhotoButton == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a FrameLayout throws
      // ClassCastException here even when every child was found.
      return new ItemPhotoThumbBinding((FrameLayout) rootView, photoThumbImage,
          photoThumbSelectedBorder, photoThumbSelectedLabel, removePhotoButton);
    }
    // getResourceName yields the full "package:id/name" form, which is what the exception message
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
