/*
 * Connects a CourseProgressCardComponent to its inflated view using Butter Knife utilities. The
 * constructor looks up each annotated view by id inside the source view and assigns it to the
 * matching field of the component, and unbind later clears those fields. The binding keeps its
 * target reference only until unbind, which may run once.
 */
package com.syrino.android.views.component.content.feed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class CourseProgressCardComponent_ViewBinding implements Unbinder
{
  /**
   * Set in the constructor and set to null by unbind, which uses null to detect a second call.
   */
  private CourseProgressCardComponent target;

  public CourseProgressCardComponent_ViewBinding(CourseProgressCardComponent target, View source)
  {
    this.target = target;

    // findRequiredViewAsType throws, naming the field description, when the id is missing or the
    // view is not of the given class. A layout lacking any of these ids therefore fails at bind
    // time rather than later through a null field.
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", CustomTextView.class);
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", LinearLayout.class);
    target.mContentImageLayout = Utils.findRequiredViewAsType(source, R.id.content_image_layout, "field 'mContentImageLayout'", FrameLayout.class);
    target.mContentImage = Utils.findRequiredViewAsType(source, R.id.content_image, "field 'mContentImage'", AsyncRoundedImageView.class);
    // The play icon, divider and spinner ids come from a different R class than the rest, matching
    // the component's own annotations.
    target.mPlayIcon = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.play_icon, "field 'mPlayIcon'", ImageView.class);
    target.mContextText = Utils.findRequiredViewAsType(source, R.id.context_text, "field 'mContextText'", CustomTextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", CustomTextView.class);
    target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'mSubtitleText'", CustomTextView.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'mActionButton'", CustomButton.class);
    // The two dividers are declared as plain View, so findRequiredView is used with no type check.
    target.mDivider = Utils.findRequiredView(source, com.syrino.techaviv.R.id.divider, "field 'mDivider'");
    target.mChildrenContainer = Utils.findRequiredViewAsType(source, R.id.children_container, "field 'mChildrenContainer'", LinearLayout.class);
    target.mChildrenDivider = Utils.findRequiredView(source, R.id.children_divider, "field 'mChildrenDivider'");
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", RelativeLayout.class);
    target.mExpanderLayout = Utils.findRequiredViewAsType(source, R.id.expander_layout, "field 'mExpanderLayout'", LinearLayout.class);
    target.mExpanderText = Utils.findRequiredViewAsType(source, R.id.expander_text, "field 'mExpanderText'", CustomTextView.class);
    target.mExpanderIcon = Utils.findRequiredViewAsType(source, R.id.expander_icon, "field 'mExpanderIcon'", ImageView.class);
    target.mPercentageText = Utils.findRequiredViewAsType(source, R.id.percentage_text, "field 'mPercentageText'", CustomTextView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
  }

  @Override
  public void unbind()
  {
    CourseProgressCardComponent target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the component's references to the views, so a component kept after
    // its view is gone does not hold that view hierarchy.
    target.mEmptyText = null;
    target.mTopLayout = null;
    target.mContentImageLayout = null;
    target.mContentImage = null;
    target.mPlayIcon = null;
    target.mContextText = null;
    target.mTitleText = null;
    target.mSubtitleText = null;
    target.mActionButton = null;
    target.mDivider = null;
    target.mChildrenContainer = null;
    target.mChildrenDivider = null;
    target.mBottomLayout = null;
    target.mExpanderLayout = null;
    target.mExpanderText = null;
    target.mExpanderIcon = null;
    target.mPercentageText = null;
    target.mSpinner = null;
  }
}
