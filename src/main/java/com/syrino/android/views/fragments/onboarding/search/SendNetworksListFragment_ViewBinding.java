/*
 * Binds the send-networks fragment's sent text, progress spinner and checkmark image from the
 * inflated layout into its fields, failing if any id is missing or of the wrong type. No click
 * listeners are set, so unbind only nulls those fields. A second unbind call throws.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class SendNetworksListFragment_ViewBinding implements Unbinder
{
  private SendNetworksListFragment target;

  public SendNetworksListFragment_ViewBinding(SendNetworksListFragment target, View source)
  {
    this.target = target;

    target.mSentTextView = Utils.findRequiredViewAsType(source, R.id.sent_textview, "field 'mSentTextView'", CustomTextView.class);
    target.mSendingSpinner = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSendingSpinner'", ProgressBar.class);
    target.mCheckmarkImageView = Utils.findRequiredViewAsType(source, R.id.checkmark_imageview, "field 'mCheckmarkImageView'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    // The local copy lets this.target be cleared before the fields are nulled, so a repeat call
    // throws.
    SendNetworksListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSentTextView = null;
    target.mSendingSpinner = null;
    target.mCheckmarkImageView = null;
  }
}
