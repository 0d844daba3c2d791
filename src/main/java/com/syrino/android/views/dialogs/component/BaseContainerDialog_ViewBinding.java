/*
 * Looks up the required container frame by id and assigns it to the dialog's field; unbind nulls
 * the field once and throws if called again.
 */
package com.syrino.android.views.dialogs.component;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stripe.android.R;

public class BaseContainerDialog_ViewBinding implements Unbinder {
  private BaseContainerDialog target;

  public BaseContainerDialog_ViewBinding(BaseContainerDialog target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BaseContainerDialog target = this.target;
    // Nulling target first makes the binding single use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
