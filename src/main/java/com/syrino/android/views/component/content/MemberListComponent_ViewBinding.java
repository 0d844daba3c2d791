/*
 * Binds the member row's views for MemberListComponent. The constructor looks up each bound ID in
 * the inflated source view and assigns it, cast to its declared type, to the matching field.
 * unbind nulls all those fields and drops the target reference. One instance serves a single
 * bind/unbind cycle.
 */
package com.syrino.android.views.component.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.ProgressCircleView;

public class MemberListComponent_ViewBinding implements Unbinder {
  private MemberListComponent target;

  /**
   * Every lookup uses ButterKnife's required form, which throws if an ID is missing from the
   * layout or the view has the wrong type. Any layout used with this component must contain all
   * thirteen views.
   */
  public MemberListComponent_ViewBinding(MemberListComponent target, View source) {
    this.target = target;

    target.mMemberAttributionLayout = Utils.findRequiredViewAsType(source, R.id.member_attribution, "field 'mMemberAttributionLayout'", LinearLayout.class);
    target.mDetailLayout = Utils.findRequiredViewAsType(source, R.id.detail_layout, "field 'mDetailLayout'", LinearLayout.class);
    target.mButtonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'mButtonsLayout'", LinearLayout.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", CustomButton.class);
    target.mHelloButton = Utils.findRequiredViewAsType(source, R.id.hello_button, "field 'mHelloButton'", CustomButton.class);
    target.mBioTextView = Utils.findRequiredViewAsType(source, R.id.bio_textview, "field 'mBioTextView'", CustomTextView.class);
    target.mCourseProgressBar = Utils.findRequiredViewAsType(source, R.id.course_progress, "field 'mCourseProgressBar'", ProgressCircleView.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_textview, "field 'mProgressTextView'", CustomTextView.class);
    target.mLocationImageView = Utils.findRequiredViewAsType(source, R.id.location_imageview, "field 'mLocationImageView'", ImageView.class);
    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.location_textview, "field 'mLocationTextView'", CustomTextView.class);
    // The more_button ID is taken from the com.syrino.techaviv R class rather than
    // com.syrino.android.R, matching the component's annotation.
    target.mMoreButton = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.more_button, "field 'mMoreButton'", CustomTextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
  }

  /**
   * Clearing the target before nulling the fields makes a second unbind call fail fast with
   * IllegalStateException rather than running twice.
   */
  @Override
  public void unbind() {
    MemberListComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMemberAttributionLayout = null;
    target.mDetailLayout = null;
    target.mButtonsLayout = null;
    target.mFollowButton = null;
    target.mHelloButton = null;
    target.mBioTextView = null;
    target.mCourseProgressBar = null;
    target.mProgressTextView = null;
    target.mLocationImageView = null;
    target.mLocationTextView = null;
    target.mMoreButton = null;
    target.mProgressBar = null;
    target.mContentLayout = null;
  }
}
