/*
 * Butter Knife binder for LinkComponent. It resolves each required child view by id, casts it to
 * the field's type and stores it on the component; unbind releases all six references.
 * findRequiredViewAsType throws an exception naming the field when an id is missing or holds
 * another type.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class LinkComponent_ViewBinding implements Unbinder
{
  private LinkComponent target;

  public LinkComponent_ViewBinding(LinkComponent target, View source)
  {
    this.target = target;

    target.mImageLayout = Utils.findRequiredViewAsType(source, R.id.title_image, "field 'mImageLayout'", FrameLayout.class);
    target.mTitleAvatar = Utils.findRequiredViewAsType(source, R.id.title_avatar, "field 'mTitleAvatar'", AsyncCircularImageView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", CustomTextView.class);
    target.mMoreIcon = Utils.findRequiredViewAsType(source, R.id.more_icon, "field 'mMoreIcon'", ImageView.class);
    // The spinner id is read from the com.syrino.techaviv R class, not the app's own R.
    target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
  }

  @Override
  public void unbind()
  {
    LinkComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a second unbind reaches the IllegalStateException
    // above.
    this.target = null;

    target.mImageLayout = null;
    target.mTitleAvatar = null;
    target.mTitleIcon = null;
    target.mTitleText = null;
    target.mMoreIcon = null;
    target.mSpinner = null;
  }
}
