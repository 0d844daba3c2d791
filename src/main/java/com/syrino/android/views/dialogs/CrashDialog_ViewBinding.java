/*
 * Assigns the exit button and console views of a CrashDialog from its inflated layout and fails if
 * either id is absent. unbind nulls both fields, and a second unbind throws.
 */
package com.syrino.android.views.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.ConsoleView;
import com.syrino.android.views.ui.CustomTextView;

public class CrashDialog_ViewBinding implements Unbinder {
  private CrashDialog target;

  public CrashDialog_ViewBinding(CrashDialog target, View source) {
    this.target = target;

    target.mExitButton = Utils.findRequiredViewAsType(source, R.id.exit_button, "field 'mExitButton'", CustomTextView.class);
    target.mConsole = Utils.findRequiredViewAsType(source, R.id.console, "field 'mConsole'", ConsoleView.class);
  }

  @Override
  public void unbind() {
    CrashDialog target = this.target;
    // Nulling target first makes any later unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExitButton = null;
    target.mConsole = null;
  }
}
