/*
 * Binds the placeholder's spinner field to the progress_bar view, throwing if that view is absent
 * or is not a SpinnerView, and clears the field again on unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.SpinnerView;

public class PlaceholderComponent_ViewBinding implements Unbinder {
  private PlaceholderComponent target;

  public PlaceholderComponent_ViewBinding(PlaceholderComponent target, View source) {
    this.target = target;

    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSpinner'", SpinnerView.class);
  }

  /**
   * A second unbind throws, because the first one nulls the target.
   */
  @Override
  public void unbind() {
    PlaceholderComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpinner = null;
  }
}
