/*
 * Gives typed access to the two required child views of the activity_project_list layout. inflate
 * builds the tree, optionally adds its root to a parent, and passes the root to bind. bind looks
 * up each view by id and either returns a binding whose fields are all non-null or throws, naming
 * the first id it could not find.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;

public final class ActivityProjectListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button newProjectButton;

  @NonNull
  public final RecyclerView projectRecyclerView;

  private ActivityProjectListBinding(@NonNull LinearLayout rootView, @NonNull Button newProjectButton,
      @NonNull RecyclerView projectRecyclerView) {
    this.rootView = rootView;
    this.newProjectButton = newProjectButton;
    this.projectRecyclerView = projectRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. When attachToParent is true it must be
    // non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_project_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id.
    int id;
    missingId: {
      // newProjectButton is checked before projectRecyclerView. If both are missing, the error
      // names newProjectButton.
      id = R.id.newProjectButton;
      Button newProjectButton = ViewBindings.findChildViewById(rootView, id);
      if (newProjectButton == null) {
        break missingId;
      }

      id = R.id.projectRecyclerView;
      RecyclerView projectRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (projectRecyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. A root of a class other than LinearLayout fails
      // this cast with ClassCastException before any binding exists.
      return new ActivityProjectListBinding((LinearLayout) rootView, newProjectButton,
          projectRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
