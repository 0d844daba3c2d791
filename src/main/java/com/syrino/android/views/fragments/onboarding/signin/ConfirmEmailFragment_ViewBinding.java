/*
 * Binds ConfirmEmailFragment's three views from its inflated layout and clears them again. This is
 * the object that ButterKnife.bind in onCreateView stores as mUnbinder. The constructor looks up
 * each id as a required view of the stated type, and unbind sets the same three fields back to
 * null.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class ConfirmEmailFragment_ViewBinding implements Unbinder
{
  //region Fields
  /***********************************************************************************************
   * FIELDS
   **********************************************************************************************/
  private ConfirmEmailFragment target;
  //endregion

  //region Creation
  /***********************************************************************************************
   * CREATION
   **********************************************************************************************/
  public ConfirmEmailFragment_ViewBinding(ConfirmEmailFragment target, View source)
  {
      this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type, so the layout must contain all three ids.
    target.mConfirmEmailTextView = Utils.findRequiredViewAsType(source, R.id.confirm_email_textview, "field 'mConfirmEmailTextView'", CustomTextView.class);
    target.mConfirmedButtonLayout = Utils.findRequiredViewAsType(source, R.id.confirmed_button_layout, "field 'mConfirmedButtonLayout'", RelativeLayout.class);
    target.mRequestSentTextview = Utils.findRequiredViewAsType(source, R.id.request_sent_textview, "field 'mRequestSentTextview'", CustomTextView.class);
  }
  //endregion

  //region Unbind
  /***********************************************************************************************
   * UNBIND
   **********************************************************************************************/
  @Override
  public void unbind()
  {
    ConfirmEmailFragment target = this.target;
    // Unbinding is one-shot: target is nulled below, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmEmailTextView = null;
    target.mConfirmedButtonLayout = null;
    target.mRequestSentTextview = null;
  }
  //endregion
}
