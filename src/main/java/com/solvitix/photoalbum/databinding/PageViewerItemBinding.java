/*
 * Binds the page viewer item: a FrameLayout root containing a card, layout containers, five
 * title-band frames, horizontal and vertical title text views, background, single and spread
 * images, a photo RecyclerView and a text view. inflate builds page_viewer_item and passes its
 * root to bind. bind looks up all seventeen children by id and either returns a binding holding
 * every one of them or throws naming the first absent id. The fields are final, public references
 * into that one view tree. Callers read them directly rather than searching the tree again.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvitix.photoalbum.R;
import com.solvitix.photoalbum.ui.VerticalTextView;
import com.google.android.material.card.MaterialCardView;

public final class PageViewerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field below is non-null by construction, because the only path to the private constructor
   * goes through bind after every lookup has succeeded.
   */
  @NonNull
  public final MaterialCardView pageCard;

  @NonNull
  public final LinearLayout pageFlow;

  @NonNull
  public final FrameLayout photoAreaFrame;

  @NonNull
  public final LinearLayout singleGridColumn;

  @NonNull
  public final FrameLayout spreadContainer;

  /**
   * The five title-band frames are separate views with separate ids. Each one must exist for bind
   * to succeed.
   */
  @NonNull
  public final FrameLayout titleBandBottom;

  @NonNull
  public final FrameLayout titleBandCenter;

  @NonNull
  public final FrameLayout titleBandLeft;

  @NonNull
  public final FrameLayout titleBandRight;

  @NonNull
  public final FrameLayout titleBandTop;

  @NonNull
  public final TextView titleTextView;

  /**
   * VerticalTextView is the app's own view class. A view with this id of another class fails with
   * ClassCastException at the assignment in bind rather than being reported as missing.
   */
  @NonNull
  public final VerticalTextView titleVerticalView;

  @NonNull
  public final ImageView viewerBackgroundImage;

  @NonNull
  public final RecyclerView viewerPhotosRecyclerView;

  @NonNull
  public final ImageView viewerSinglePhotoImage;

  @NonNull
  public final ImageView viewerSpreadPhotoImage;

  @NonNull
  public final TextView viewerText;

  /**
   * Takes all seventeen children plus the root in lookup order. Being private, it is reached only
   * from bind.
   */
  private PageViewerItemBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView pageCard,
      @NonNull LinearLayout pageFlow, @NonNull FrameLayout photoAreaFrame,
      @NonNull LinearLayout singleGridColumn, @NonNull FrameLayout spreadContainer,
      @NonNull FrameLayout titleBandBottom, @NonNull FrameLayout titleBandCenter,
      @NonNull FrameLayout titleBandLeft, @NonNull FrameLayout titleBandRight,
      @NonNull FrameLayout titleBandTop, @NonNull TextView titleTextView,
      @NonNull VerticalTextView titleVerticalView, @NonNull ImageView viewerBackgroundImage,
      @NonNull RecyclerView viewerPhotosRecyclerView, @NonNull ImageView viewerSinglePhotoImage,
      @NonNull ImageView viewerSpreadPhotoImage, @NonNull TextView viewerText) {
    this.rootView = rootView;
    this.pageCard = pageCard;
    this.pageFlow = pageFlow;
    this.photoAreaFrame = photoAreaFrame;
    this.singleGridColumn = singleGridColumn;
    this.spreadContainer = spreadContainer;
    this.titleBandBottom = titleBandBottom;
    this.titleBandCenter = titleBandCenter;
    this.titleBandLeft = titleBandLeft;
    this.titleBandRight = titleBandRight;
    this.titleBandTop = titleBandTop;
    this.titleTextView = titleTextView;
    this.titleVerticalView = titleVerticalView;
    this.viewerBackgroundImage = viewerBackgroundImage;
    this.viewerPhotosRecyclerView = viewerPhotosRecyclerView;
    this.viewerSinglePhotoImage = viewerSinglePhotoImage;
    this.viewerSpreadPhotoImage = viewerSpreadPhotoImage;
    this.viewerText = viewerText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageViewerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root has no parent layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageViewerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is a separate addView call that needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.page_viewer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageViewerItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookups run in alphabetical order of the names, from pageCard to viewerText, and the
    // first null wins. For example, if titleBandTop and viewerText are both absent, titleBandTop
    // is reported because it is checked before viewerText. Any view found before the gap is
    // discarded.
    missingId: {
      id = R.id.pageCard;
      MaterialCardView pageCard = ViewBindings.findChildViewById(rootView, id);
      if (pageCard == null) {
        break missingId;
      }

      id = R.id.pageFlow;
      LinearLayout pageFlow = ViewBindings.findChildViewById(rootView, id);
      if (pageFlow == null) {
        break missingId;
      }

      id = R.id.photoAreaFrame;
      FrameLayout photoAreaFrame = ViewBindings.findChildViewById(rootView, id);
      if (photoAreaFrame == null) {
        break missingId;
      }

      id = R.id.singleGridColumn;
      LinearLayout singleGridColumn = ViewBindings.findChildViewById(rootView, id);
      if (singleGridColumn == null) {
        break missingId;
      }

      id = R.id.spreadContainer;
      FrameLayout spreadContainer = ViewBindings.findChildViewById(rootView, id);
      if (spreadContainer == null) {
        break missingId;
      }

      id = R.id.titleBandBottom;
      FrameLayout titleBandBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleBandBottom == null) {
        break missingId;
      }

      id = R.id.titleBandCenter;
      FrameLayout titleBandCenter = ViewBindings.findChildViewById(rootView, id);
      if (titleBandCenter == null) {
        break missingId;
      }

      id = R.id.titleBandLeft;
      FrameLayout titleBandLeft = ViewBindings.findChildViewById(rootView, id);
      if (titleBandLeft == null) {
        break missingId;
      }

      id = R.id.titleBandRight;
      FrameLayout titleBandRight = ViewBindings.findChildViewById(rootView, id);
      if (titleBandRight == null) {
        break missingId;
      }

      id = R.id.titleBandTop;
      FrameLayout titleBandTop = ViewBindings.findChildViewById(rootView, id);
      if (titleBandTop == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.titleVerticalView;
      // The generic lookup infers VerticalTextView from this assignment, so a wrong view class
      // throws here instead of breaking out.
      VerticalTextView titleVerticalView = ViewBindings.findChildViewById(rootView, id);
      if (titleVerticalView == null) {
        break missingId;
      }

      id = R.id.viewerBackgroundImage;
      ImageView viewerBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (viewerBackgroundImage == null) {
        break missingId;
      }

      id = R.id.viewerPhotosRecyclerView;
      RecyclerView viewerPhotosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewerPhotosRecyclerView == null) {
        break missingId;
      }

      id = R.id.viewerSinglePhotoImage;
      ImageView viewerSinglePhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (viewerSinglePhotoImage == null) {
        break missingId;
      }

      id = R.id.viewerSpreadPhotoImage;
      ImageView viewerSpreadPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (viewerSpreadPhotoImage == null) {
        break missingId;
      }

      id = R.id.viewerText;
      TextView viewerText = ViewBindings.findChildViewById(rootView, id);
      if (viewerText == null) {
        break missingId;
      }

      // The root cast is unchecked. A layout whose root is not a FrameLayout throws
      // ClassCastException even after all seventeen lookups succeed.
      return new PageViewerItemBinding((FrameLayout) rootView, pageCard, pageFlow, photoAreaFrame,
          singleGridColumn, spreadContainer, titleBandBottom, titleBandCenter, titleBandLeft,
          titleBandRight, titleBandTop, titleTextView, titleVerticalView, viewerBackgroundImage,
          viewerPhotosRecyclerView, viewerSinglePhotoImage, viewerSpreadPhotoImage, viewerText);
    }
    // The message uses the full "package:id/name" resource name of the id that stopped the
    // lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
