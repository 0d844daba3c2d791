/*
 * Binds the header's view fields to a root view and releases them again. The constructor looks up
 * each required view by id and assigns it to the matching field; Utils.findRequiredViewAsType
 * throws if a view is missing or has the wrong type. unbind sets every field to null and drops the
 * target, so a second call throws IllegalStateException.
 */
package com.syrino.android.views.component.headers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.ui.StackedAvatarView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class FixedTitleHeaderComponent_ViewBinding implements Unbinder
{
  /**
   * Set to null by unbind, which marks these bindings as already cleared.
   */
  private FixedTitleHeaderComponent target;

  public FixedTitleHeaderComponent_ViewBinding(FixedTitleHeaderComponent target, View source)
  {
    this.target = target;

    target.mLeftButtonView = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'mLeftButtonView'", ButtonView.class);
    target.mLeftButtonCoachmark = Utils.findRequiredViewAsType(source, R.id.left_button_pulse, "field 'mLeftButtonCoachmark'", PulsatorLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", SpinnerView.class);
    target.mStackedAvatarView = Utils.findRequiredViewAsType(source, R.id.stacked_avatars, "field 'mStackedAvatarView'", StackedAvatarView.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", LinearLayout.class);
    target.mTitleImageView = Utils.findRequiredViewAsType(source, R.id.title_image, "field 'mTitleImageView'", AsyncCircularImageView.class);
    // Looks up the title by butterknife.R.id.title, the same id given in the field's @BindView
    // annotation.
    target.mTitleView = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitleView'", CustomTextView.class);
    target.mTagsScrollView = Utils.findRequiredViewAsType(source, R.id.tags_scroll_view, "field 'mTagsScrollView'", HorizontalScrollView.class);
    target.mTagsLayout = Utils.findRequiredViewAsType(source, R.id.tags_layout, "field 'mTagsLayout'", LinearLayout.class);
    target.mRightButtonLayout = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'mRightButtonLayout'", FrameLayout.class);
    target.mRightButtonView = Utils.findRequiredViewAsType(source, R.id.right_button_view, "field 'mRightButtonView'", ButtonView.class);
    target.mRightButtonIndicator = Utils.findRequiredViewAsType(source, R.id.right_button_indicator, "field 'mRightButtonIndicator'", IndicatorView.class);
  }

  @Override
  public void unbind()
  {
    FixedTitleHeaderComponent target = this.target;
    // The target is cleared before the fields are, so a repeated unbind fails right away.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftButtonView = null;
    target.mLeftButtonCoachmark = null;
    target.mProgressBar = null;
    target.mStackedAvatarView = null;
    target.mTitleLayout = null;
    target.mTitleImageView = null;
    target.mTitleView = null;
    target.mTagsScrollView = null;
    target.mTagsLayout = null;
    target.mRightButtonLayout = null;
    target.mRightButtonView = null;
    target.mRightButtonIndicator = null;
  }
}
