/*
 * Holds the views of one project row: a LinearLayout root with name and meta text fields and
 * rename and delete buttons. Callers get a binding from inflate or from bind on an existing view.
 * bind is the single place that checks that all four children exist and casts the root. Because
 * the constructor is private, every instance carries all four views.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;

public final class ItemProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final TextView projectMetaText;

  @NonNull
  public final TextView projectNameText;

  @NonNull
  public final ImageButton renameButton;

  private ItemProjectBinding(@NonNull LinearLayout rootView, @NonNull ImageButton deleteButton,
      @NonNull TextView projectMetaText, @NonNull TextView projectNameText,
      @NonNull ImageButton renameButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.projectMetaText = projectMetaText;
    this.projectNameText = projectNameText;
    this.renameButton = renameButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is needed only for layout params here. When attachToParent is true it is
    // also dereferenced for addView.
    View root = inflater.inflate(R.layout.item_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProjectBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The children are checked in the order deleteButton, projectMetaText, projectNameText,
    // renameButton. For example, if projectNameText and renameButton are both absent, the loop
    // stops at projectNameText and that is the id reported. Fixing it and binding again would then
    // surface renameButton.
    missingId: {
      id = R.id.deleteButton;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.projectMetaText;
      TextView projectMetaText = ViewBindings.findChildViewById(rootView, id);
      if (projectMetaText == null) {
        break missingId;
      }

      id = R.id.projectNameText;
      TextView projectNameText = ViewBindings.findChildViewById(rootView, id);
      if (projectNameText == null) {
        break missingId;
      }

      id = R.id.renameButton;
      ImageButton renameButton = ViewBindings.findChildViewById(rootView, id);
      if (renameButton == null) {
        break missingId;
      }

      // Reaching this line means all four lookups succeeded, so none of the final fields can be
      // null.
      return new ItemProjectBinding((LinearLayout) rootView, deleteButton, projectMetaText,
          projectNameText, renameButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
