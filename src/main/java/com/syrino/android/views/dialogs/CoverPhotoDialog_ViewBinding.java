/*
 * Connects a CoverPhotoDialog to its inflated layout. The constructor writes the photo list into
 * the dialog's field and attaches click listeners that forward to cancel and gotoPhotoLibrary. It
 * keeps the clicked views so unbind can detach their listeners. unbind clears the field and both
 * listeners, and it may run only once.
 */
package com.syrino.android.views.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.HorizontalListView;

public class CoverPhotoDialog_ViewBinding implements Unbinder {
  private CoverPhotoDialog target;

  private View cancelButtonView;

  private View photoLibraryView;

  public CoverPhotoDialog_ViewBinding(CoverPhotoDialog target, View source) {
    this.target = target;

    View view;
    // If the layout lacks one of these ids, the lookup throws an exception naming the field or
    // method it was meant for.
    target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photos_list, "field 'mPhotoList'", HorizontalListView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelButtonView = view;
    // The debouncing listener ignores a tap that arrives right after another, so rapid taps do not
    // call cancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_library_layout, "method 'gotoPhotoLibrary'");
    photoLibraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPhotoLibrary();
      }
    });
  }

  @Override
  public void unbind() {
    CoverPhotoDialog target = this.target;
    // Clearing target first makes a second unbind fail at once, before it can touch views that are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoList = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    photoLibraryView.setOnClickListener(null);
    photoLibraryView = null;
  }
}
