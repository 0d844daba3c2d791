/*
 * Connects PriceButtonComponent's five view fields to views found in the source, and nulls them on
 * unbind. The imported R is com.syrino.techaviv.R, so the bare R ids here are the title and the
 * spinner; the other three are written out as com.syrino.android.R.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.techaviv.R;

public class PriceButtonComponent_ViewBinding implements Unbinder {
  private PriceButtonComponent target;

  public PriceButtonComponent_ViewBinding(PriceButtonComponent target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source, or if the view is not the named
    // CustomTextView or SpinnerView; the quoted string names the field in that message.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    target.mSubTitleTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.subtitle_textview, "field 'mSubTitleTextView'", CustomTextView.class);
    target.mCurrencySignTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.currency_sign_textview, "field 'mCurrencySignTextView'", CustomTextView.class);
    target.mPriceTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.price_textview, "field 'mPriceTextView'", CustomTextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mProgress'", SpinnerView.class);
  }

  /**
   * this.target is nulled before the fields are cleared, so any second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    PriceButtonComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mSubTitleTextView = null;
    target.mCurrencySignTextView = null;
    target.mPriceTextView = null;
    target.mProgress = null;
  }
}
