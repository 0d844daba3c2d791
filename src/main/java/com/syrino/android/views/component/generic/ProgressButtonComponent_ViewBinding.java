/*
 * Looks up the six views that ProgressButtonComponent uses, stores them in its fields, and clears
 * them on unbind. Four ids come from com.syrino.android.R; the title and spinner ids come from
 * com.syrino.techaviv.R, matching the component's annotations.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class ProgressButtonComponent_ViewBinding implements Unbinder {
  private ProgressButtonComponent target;

  public ProgressButtonComponent_ViewBinding(ProgressButtonComponent target, View source) {
    this.target = target;

    // A missing id, or a view that is not of the named class, makes the lookup throw and stops
    // binding at that field.
    target.mTextLayout = Utils.findRequiredViewAsType(source, R.id.text_layout, "field 'mTextLayout'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.title_textview, "field 'mTitleView'", CustomTextView.class);
    target.mSubTitleView = Utils.findRequiredViewAsType(source, R.id.subtitle_textview, "field 'mSubTitleView'", CustomTextView.class);
    target.mRightIconImageView = Utils.findRequiredViewAsType(source, R.id.right_icon_imageview, "field 'mRightIconImageView'", ImageView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
    // Here the progress_bar view must be a ProgressBar, while PlaceholderComponent binds the same
    // id as a SpinnerView; each layout supplies its own type.
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressView'", ProgressBar.class);
  }

  /**
   * A repeated unbind throws, because the first call nulls the target.
   */
  @Override
  public void unbind() {
    ProgressButtonComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextLayout = null;
    target.mTitleView = null;
    target.mSubTitleView = null;
    target.mRightIconImageView = null;
    target.mSpinner = null;
    target.mProgressView = null;
  }
}
