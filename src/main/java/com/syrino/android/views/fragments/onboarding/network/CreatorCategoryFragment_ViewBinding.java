/*
 * Binds the five views that CreatorCategoryFragment declares with @BindView to its fields, and
 * sets those fields back to null in unbind.
 */
package com.syrino.android.views.fragments.onboarding.network;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.techaviv.R;

public class CreatorCategoryFragment_ViewBinding implements Unbinder {
  private CreatorCategoryFragment target;

  /**
   * Each lookup requires its view; ButterKnife's Utils throws if an id is absent from the layout
   * or the view has the wrong type.
   */
  public CreatorCategoryFragment_ViewBinding(CreatorCategoryFragment target, View source) {
    this.target = target;

    // Ids mix com.syrino.techaviv.R and com.syrino.android.R and must match the @BindView
    // ids on the fragment.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.subtitle_textview, "field 'mSubtitleTextView'", CustomTextView.class);
    target.mSeparator = Utils.findRequiredView(source, com.syrino.android.R.id.separator, "field 'mSeparator'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mNavBar = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);
  }

  @Override
  public void unbind() {
    CreatorCategoryFragment target = this.target;
    // unbind works once; a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
    target.mSeparator = null;
    target.mRecyclerView = null;
    target.mNavBar = null;
  }
}
