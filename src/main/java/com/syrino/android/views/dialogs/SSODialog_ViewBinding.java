/*
 * Links SSODialog's three view fields and its cancel button click to views found under the given
 * root, then clears those links again on unbind.
 */
package com.syrino.android.views.dialogs;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class SSODialog_ViewBinding implements Unbinder {
  private SSODialog target;

  private View cancelButton;

  @UiThread
  public SSODialog_ViewBinding(SSODialog target, View source) {
    this.target = target;

    View view;
    // Throws if a view is missing or has the wrong type. The quoted string names the field in that
    // error.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.sso_web_view, "field 'mWebView'", WebView.class);
    target.mHeaderSpinner = Utils.findRequiredViewAsType(source, R.id.header_request_spinner, "field 'mHeaderSpinner'", ProgressBar.class);
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelButton = view;
    // Clicks go through a debouncing listener, so a rapid repeat click is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    SSODialog target = this.target;
    // Unbinding twice throws. MBDialog nulls its reference after the first unbind, so it calls
    // this only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mHeaderSpinner = null;
    target.mHeaderTitle = null;

    // Removes the click listener so the view no longer holds the dialog.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
