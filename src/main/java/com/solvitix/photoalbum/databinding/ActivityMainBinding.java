/*
 * Builds a typed holder for the views of the activity_main layout. inflate turns the layout
 * resource into a view tree and hands its root to bind. bind looks up each required child by its
 * R.id and stops at the first one it cannot find. Only a complete set of found views reaches the
 * private constructor, so every public field is non-null for the life of the binding, and getRoot
 * returns the LinearLayout the tree was built on. Instances share no state: each inflate or bind
 * call yields a new object over the views it was given, and bind can be called directly on a tree
 * already inflated from this layout.
 */
package com.solvitix.photoalbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.solvitix.photoalbum.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Implementing ViewBinding lets the object be used wherever a generic binding is expected. The
 * class is final and its constructor private, so bind is the only way to create one.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. Its LinearLayout type comes from the cast at the end of bind, so
   * a layout whose top element is another class fails there rather than here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the view that bind found under the id of the same name. They are
   * final and set only through the private constructor, which bind calls only after every lookup
   * succeeded, so none is null on a live binding.
   */
  @NonNull
  public final Button addPageButton;

  @NonNull
  public final Switch autoSearchSwitch;

  @NonNull
  public final TextView backgroundStatusTextView;

  @NonNull
  public final RecyclerView colorSwatchRecyclerView;

  @NonNull
  public final Button completePageButton;

  @NonNull
  public final TextView detectedInfoTextView;

  @NonNull
  public final TextView displayModeStatusTextView;

  /**
   * Containers such as this NestedScrollView and viewerPane are bound like any leaf view. Views
   * nested inside them are still looked up from the root in bind, not reached through these
   * fields.
   */
  @NonNull
  public final NestedScrollView editPane;

  @NonNull
  public final EditText editedTextEditText;

  @NonNull
  public final Button exportButton;

  @NonNull
  public final ImageButton exportPackageButton;

  @NonNull
  public final Button generateTextButton;

  @NonNull
  public final ImageButton importPackageButton;

  @NonNull
  public final EditText keywordEditText;

  @NonNull
  public final TextView landmarkInfoTextView;

  @NonNull
  public final RadioButton modeGridRadio;

  @NonNull
  public final RadioButton modeSingleRadio;

  @NonNull
  public final RadioButton modeSpreadRadio;

  @NonNull
  public final TabLayout modeTabLayout;

  @NonNull
  public final TextView pageCounterTextView;

  @NonNull
  public final RecyclerView pageListRecyclerView;

  /**
   * RadioGroup and RadioButton fields are bound separately. Code can ask a group for its checked
   * id or act on a single button directly, without searching the tree again.
   */
  @NonNull
  public final RadioGroup photoDisplayModeGroup;

  @NonNull
  public final Button pickPhotosButton;

  @NonNull
  public final ImageButton projectListButton;

  @NonNull
  public final TextView projectNameHeaderText;

  @NonNull
  public final TextView recognizedTextView;

  @NonNull
  public final Button searchLandmarkButton;

  @NonNull
  public final RecyclerView selectedPhotosRecyclerView;

  @NonNull
  public final Button suggestPhotosButton;

  @NonNull
  public final RecyclerView titleColorSwatchRecyclerView;

  @NonNull
  public final RadioGroup titleDirectionGroup;

  @NonNull
  public final RadioButton titleDirectionHorizontal;

  @NonNull
  public final RadioButton titleDirectionVertical;

  @NonNull
  public final EditText titleEditText;

  @NonNull
  public final Spinner titleFontSpinner;

  @NonNull
  public final RadioButton titlePositionBottom;

  @NonNull
  public final RadioButton titlePositionCenter;

  @NonNull
  public final RadioGroup titlePositionGroup;

  @NonNull
  public final RadioButton titlePositionLeft;

  @NonNull
  public final RadioButton titlePositionRight;

  @NonNull
  public final RadioButton titlePositionTop;

  @NonNull
  public final CheckBox useBackgroundPhotoCheckBox;

  @NonNull
  public final ViewPager2 viewerPager;

  @NonNull
  public final LinearLayout viewerPane;

  /**
   * A plain field-by-field copy with no checks of its own. It relies on bind to pass only views
   * already found, in the same order as the parameters.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button addPageButton,
      @NonNull Switch autoSearchSwitch, @NonNull TextView backgroundStatusTextView,
      @NonNull RecyclerView colorSwatchRecyclerView, @NonNull Button completePageButton,
      @NonNull TextView detectedInfoTextView, @NonNull TextView displayModeStatusTextView,
      @NonNull NestedScrollView editPane, @NonNull EditText editedTextEditText,
      @NonNull Button exportButton, @NonNull ImageButton exportPackageButton,
      @NonNull Button generateTextButton, @NonNull ImageButton importPackageButton,
      @NonNull EditText keywordEditText, @NonNull TextView landmarkInfoTextView,
      @NonNull RadioButton modeGridRadio, @NonNull RadioButton modeSingleRadio,
      @NonNull RadioButton modeSpreadRadio, @NonNull TabLayout modeTabLayout,
      @NonNull TextView pageCounterTextView, @NonNull RecyclerView pageListRecyclerView,
      @NonNull RadioGroup photoDisplayModeGroup, @NonNull Button pickPhotosButton,
      @NonNull ImageButton projectListButton, @NonNull TextView projectNameHeaderText,
      @NonNull TextView recognizedTextView, @NonNull Button searchLandmarkButton,
      @NonNull RecyclerView selectedPhotosRecyclerView, @NonNull Button suggestPhotosButton,
      @NonNull RecyclerView titleColorSwatchRecyclerView, @NonNull RadioGroup titleDirectionGroup,
      @NonNull RadioButton titleDirectionHorizontal, @NonNull RadioButton titleDirectionVertical,
      @NonNull EditText titleEditText, @NonNull Spinner titleFontSpinner,
      @NonNull RadioButton titlePositionBottom, @NonNull RadioButton titlePositionCenter,
      @NonNull RadioGroup titlePositionGroup, @NonNull RadioButton titlePositionLeft,
      @NonNull RadioButton titlePositionRight, @NonNull RadioButton titlePositionTop,
      @NonNull CheckBox useBackgroundPhotoCheckBox, @NonNull ViewPager2 viewerPager,
      @NonNull LinearLayout viewerPane) {
    this.rootView = rootView;
    this.addPageButton = addPageButton;
    this.autoSearchSwitch = autoSearchSwitch;
    this.backgroundStatusTextView = backgroundStatusTextView;
    this.colorSwatchRecyclerView = colorSwatchRecyclerView;
    this.completePageButton = completePageButton;
    this.detectedInfoTextView = detectedInfoTextView;
    this.displayModeStatusTextView = displayModeStatusTextView;
    this.editPane = editPane;
    this.editedTextEditText = editedTextEditText;
    this.exportButton = exportButton;
    this.exportPackageButton = exportPackageButton;
    this.generateTextButton = generateTextButton;
    this.importPackageButton = importPackageButton;
    this.keywordEditText = keywordEditText;
    this.landmarkInfoTextView = landmarkInfoTextView;
    this.modeGridRadio = modeGridRadio;
    this.modeSingleRadio = modeSingleRadio;
    this.modeSpreadRadio = modeSpreadRadio;
    this.modeTabLayout = modeTabLayout;
    this.pageCounterTextView = pageCounterTextView;
    this.pageListRecyclerView = pageListRecyclerView;
    this.photoDisplayModeGroup = photoDisplayModeGroup;
    this.pickPhotosButton = pickPhotosButton;
    this.projectListButton = projectListButton;
    this.projectNameHeaderText = projectNameHeaderText;
    this.recognizedTextView = recognizedTextView;
    this.searchLandmarkButton = searchLandmarkButton;
    this.selectedPhotosRecyclerView = selectedPhotosRecyclerView;
    this.suggestPhotosButton = suggestPhotosButton;
    this.titleColorSwatchRecyclerView = titleColorSwatchRecyclerView;
    this.titleDirectionGroup = titleDirectionGroup;
    this.titleDirectionHorizontal = titleDirectionHorizontal;
    this.titleDirectionVertical = titleDirectionVertical;
    this.titleEditText = titleEditText;
    this.titleFontSpinner = titleFontSpinner;
    this.titlePositionBottom = titlePositionBottom;
    this.titlePositionCenter = titlePositionCenter;
    this.titlePositionGroup = titlePositionGroup;
    this.titlePositionLeft = titlePositionLeft;
    this.titlePositionRight = titlePositionRight;
    this.titlePositionTop = titlePositionTop;
    this.useBackgroundPhotoCheckBox = useBackgroundPhotoCheckBox;
    this.viewerPager = viewerPager;
    this.viewerPane = viewerPane;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout. It hands back the same root object
   * that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument form with no parent and no attach. With a null parent the
   * inflater builds no layout params for the root from the layout's attributes, and the caller
   * must place the returned root itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left false here and done by hand below, so the inflater returns the inflated root itself
    // rather than the parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If a view is missing, the exception is thrown only after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * rootView must be the layout's top LinearLayout itself, not a container holding it, because the
   * constructor call casts it. The lookups search beneath rootView, whatever depth the views sit
   * at.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id.
    int id;
    // The labelled block gives every lookup one shared exit. id is reassigned before each lookup,
    // so after a break it still names the view that was not found.
    missingId: {
      // Lookups run in the order of the fields. When several views are missing, only the first in
      // this order is reported. For example, with both keywordEditText and viewerPager absent, the
      // message names keywordEditText and the later lookups never run.
      id = R.id.addPageButton;
      // findChildViewById is generic, so the cast to Button happens at this assignment. A view
      // found under this id but of another class fails here with ClassCastException instead of
      // reaching the null check.
      Button addPageButton = ViewBindings.findChildViewById(rootView, id);
      if (addPageButton == null) {
        break missingId;
      }

      id = R.id.autoSearchSwitch;
      Switch autoSearchSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoSearchSwitch == null) {
        break missingId;
      }

      id = R.id.backgroundStatusTextView;
      TextView backgroundStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundStatusTextView == null) {
        break missingId;
      }

      id = R.id.colorSwatchRecyclerView;
      RecyclerView colorSwatchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatchRecyclerView == null) {
        break missingId;
      }

      id = R.id.completePageButton;
      Button completePageButton = ViewBindings.findChildViewById(rootView, id);
      if (completePageButton == null) {
        break missingId;
      }

      id = R.id.detectedInfoTextView;
      TextView detectedInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (detectedInfoTextView == null) {
        break missingId;
      }

      id = R.id.displayModeStatusTextView;
      TextView displayModeStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (displayModeStatusTextView == null) {
        break missingId;
      }

      // Lookups start from rootView each time, never from an earlier result. Reordering these
      // blocks changes only which id is reported when more than one is missing.
      id = R.id.editPane;
      NestedScrollView editPane = ViewBindings.findChildViewById(rootView, id);
      if (editPane == null) {
        break missingId;
      }

      id = R.id.editedTextEditText;
      EditText editedTextEditText = ViewBindings.findChildViewById(rootView, id);
      if (editedTextEditText == null) {
        break missingId;
      }

      id = R.id.exportButton;
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.exportPackageButton;
      ImageButton exportPackageButton = ViewBindings.findChildViewById(rootView, id);
      if (exportPackageButton == null) {
        break missingId;
      }

      id = R.id.generateTextButton;
      Button generateTextButton = ViewBindings.findChildViewById(rootView, id);
      if (generateTextButton == null) {
        break missingId;
      }

      id = R.id.importPackageButton;
      ImageButton importPackageButton = ViewBindings.findChildViewById(rootView, id);
      if (importPackageButton == null) {
        break missingId;
      }

      id = R.id.keywordEditText;
      EditText keywordEditText = ViewBindings.findChildViewById(rootView, id);
      if (keywordEditText == null) {
        break missingId;
      }

      id = R.id.landmarkInfoTextView;
      TextView landmarkInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (landmarkInfoTextView == null) {
        break missingId;
      }

      id = R.id.modeGridRadio;
      RadioButton modeGridRadio = ViewBindings.findChildViewById(rootView, id);
      if (modeGridRadio == null) {
        break missingId;
      }

      id = R.id.modeSingleRadio;
      RadioButton modeSingleRadio = ViewBindings.findChildViewById(rootView, id);
      if (modeSingleRadio == null) {
        break missingId;
      }

      id = R.id.modeSpreadRadio;
      RadioButton modeSpreadRadio = ViewBindings.findChildViewById(rootView, id);
      if (modeSpreadRadio == null) {
        break missingId;
      }

      id = R.id.modeTabLayout;
      TabLayout modeTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeTabLayout == null) {
        break missingId;
      }

      id = R.id.pageCounterTextView;
      TextView pageCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (pageCounterTextView == null) {
        break missingId;
      }

      id = R.id.pageListRecyclerView;
      RecyclerView pageListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pageListRecyclerView == null) {
        break missingId;
      }

      id = R.id.photoDisplayModeGroup;
      RadioGroup photoDisplayModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (photoDisplayModeGroup == null) {
        break missingId;
      }

      id = R.id.pickPhotosButton;
      Button pickPhotosButton = ViewBindings.findChildViewById(rootView, id);
      if (pickPhotosButton == null) {
        break missingId;
      }

      id = R.id.projectListButton;
      ImageButton projectListButton = ViewBindings.findChildViewById(rootView, id);
      if (projectListButton == null) {
        break missingId;
      }

      id = R.id.projectNameHeaderText;
      TextView projectNameHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (projectNameHeaderText == null) {
        break missingId;
      }

      id = R.id.recognizedTextView;
      TextView recognizedTextView = ViewBindings.findChildViewById(rootView, id);
      if (recognizedTextView == null) {
        break missingId;
      }

      id = R.id.searchLandmarkButton;
      Button searchLandmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (searchLandmarkButton == null) {
        break missingId;
      }

      id = R.id.selectedPhotosRecyclerView;
      RecyclerView selectedPhotosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectedPhotosRecyclerView == null) {
        break missingId;
      }

      id = R.id.suggestPhotosButton;
      Button suggestPhotosButton = ViewBindings.findChildViewById(rootView, id);
      if (suggestPhotosButton == null) {
        break missingId;
      }

      id = R.id.titleColorSwatchRecyclerView;
      RecyclerView titleColorSwatchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (titleColorSwatchRecyclerView == null) {
        break missingId;
      }

      id = R.id.titleDirectionGroup;
      RadioGroup titleDirectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleDirectionGroup == null) {
        break missingId;
      }

      id = R.id.titleDirectionHorizontal;
      RadioButton titleDirectionHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (titleDirectionHorizontal == null) {
        break missingId;
      }

      id = R.id.titleDirectionVertical;
      RadioButton titleDirectionVertical = ViewBindings.findChildViewById(rootView, id);
      if (titleDirectionVertical == null) {
        break missingId;
      }

      id = R.id.titleEditText;
      EditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.titleFontSpinner;
      Spinner titleFontSpinner = ViewBindings.findChildViewById(rootView, id);
      if (titleFontSpinner == null) {
        break missingId;
      }

      id = R.id.titlePositionBottom;
      RadioButton titlePositionBottom = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionBottom == null) {
        break missingId;
      }

      id = R.id.titlePositionCenter;
      RadioButton titlePositionCenter = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionCenter == null) {
        break missingId;
      }

      id = R.id.titlePositionGroup;
      RadioGroup titlePositionGroup = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionGroup == null) {
        break missingId;
      }

      id = R.id.titlePositionLeft;
      RadioButton titlePositionLeft = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionLeft == null) {
        break missingId;
      }

      id = R.id.titlePositionRight;
      RadioButton titlePositionRight = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionRight == null) {
        break missingId;
      }

      id = R.id.titlePositionTop;
      RadioButton titlePositionTop = ViewBindings.findChildViewById(rootView, id);
      if (titlePositionTop == null) {
        break missingId;
      }

      id = R.id.useBackgroundPhotoCheckBox;
      CheckBox useBackgroundPhotoCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (useBackgroundPhotoCheckBox == null) {
        break missingId;
      }

      id = R.id.viewerPager;
      ViewPager2 viewerPager = ViewBindings.findChildViewById(rootView, id);
      if (viewerPager == null) {
        break missingId;
      }

      id = R.id.viewerPane;
      LinearLayout viewerPane = ViewBindings.findChildViewById(rootView, id);
      if (viewerPane == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded, so the constructor never gets a null. A root of a
      // class other than LinearLayout fails this cast with ClassCastException, and no binding is
      // returned.
      return new ActivityMainBinding((LinearLayout) rootView, addPageButton, autoSearchSwitch,
          backgroundStatusTextView, colorSwatchRecyclerView, completePageButton, detectedInfoTextView,
          displayModeStatusTextView, editPane, editedTextEditText, exportButton,
          exportPackageButton, generateTextButton, importPackageButton, keywordEditText,
          landmarkInfoTextView, modeGridRadio, modeSingleRadio, modeSpreadRadio, modeTabLayout,
          pageCounterTextView, pageListRecyclerView, photoDisplayModeGroup, pickPhotosButton,
          projectListButton, projectNameHeaderText, recognizedTextView, searchLandmarkButton,
          selectedPhotosRecyclerView, suggestPhotosButton, titleColorSwatchRecyclerView,
          titleDirectionGroup, titleDirectionHorizontal, titleDirectionVertical, titleEditText,
          titleFontSpinner, titlePositionBottom, titlePositionCenter, titlePositionGroup,
          titlePositionLeft, titlePositionRight, titlePositionTop, useBackgroundPhotoCheckBox,
          viewerPager, viewerPane);
    }
    // Only the id that broke out of the block reaches here. getResourceName gives the
    // "package:type/entry" form, for example "com.solvitix.photoalbum:id/viewerPane" when the
    // viewerPane lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers need no try block. The message joins the fixed
    // prefix and the resource name. For example, if only autoSearchSwitch is absent it ends in
    // "com.solvitix.photoalbum:id/autoSearchSwitch".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
