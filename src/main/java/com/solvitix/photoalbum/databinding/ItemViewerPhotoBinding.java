/*
 * Binds a layout whose root is itself the ImageView, so no child lookup is done. rootView and
 * viewerPhotoImage refer to the same object, and getRoot returns that image view.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvitix.photoalbum.R;

public final class ItemViewerPhotoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView viewerPhotoImage;

  private ItemViewerPhotoBinding(@NonNull ImageView rootView, @NonNull ImageView viewerPhotoImage) {
    this.rootView = rootView;
    this.viewerPhotoImage = viewerPhotoImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewerPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewerPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_viewer_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewerPhotoBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so this explicit test turns a null argument into a
    // NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This unchecked cast throws ClassCastException if the view passed in is not an ImageView.
    // Both fields then receive this same reference.
    ImageView viewerPhotoImage = (ImageView) rootView;

    return new ItemViewerPhotoBinding((ImageView) rootView, viewerPhotoImage);
  }
}
