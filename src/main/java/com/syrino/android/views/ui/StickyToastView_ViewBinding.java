/*
 * ButterKnife binding for StickyToastView. The constructor finds the title text view and the right
 * icon view by id in the source view and assigns them to the target's fields, and unbind sets both
 * fields to null. A second call to unbind throws IllegalStateException.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class StickyToastView_ViewBinding implements Unbinder {
  private StickyToastView target;

  public StickyToastView_ViewBinding(StickyToastView target) {
    // The target view itself serves as the source whose children are searched.
    this(target, target);
  }

  public StickyToastView_ViewBinding(StickyToastView target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view has a different type.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", CustomTextView.class);
    target.mRightIconImageView = Utils.findRequiredViewAsType(source, R.id.rightIconImageView, "field 'mRightIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    StickyToastView target = this.target;
    // target is cleared before the fields are nulled, which is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mRightIconImageView = null;
  }
}
