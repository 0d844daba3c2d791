/*
 * Assigns the WebView of a LinkedInDialog from its layout and fails if the id is missing. unbind
 * clears the field, and calling unbind twice throws.
 */
package com.syrino.android.views.dialogs;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class LinkedInDialog_ViewBinding implements Unbinder {
  private LinkedInDialog target;

  public LinkedInDialog_ViewBinding(LinkedInDialog target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.linkedin_web_view, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    LinkedInDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of clearing the field again.
    this.target = null;

    target.mWebView = null;
  }
}
