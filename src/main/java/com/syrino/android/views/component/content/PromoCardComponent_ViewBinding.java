/*
 * Binds the promo card's views for PromoCardComponent. The constructor looks up each ID in the
 * inflated source view and assigns it, cast to its declared type, to the matching field. unbind
 * nulls all those fields and drops the target. An instance handles one bind followed by one
 * unbind.
 */
package com.syrino.android.views.component.content;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.PriceView;

public class PromoCardComponent_ViewBinding implements Unbinder {
  private PromoCardComponent target;

  /**
   * All eleven lookups are required lookups, so a layout missing any of these IDs, or holding a
   * view of another type, makes binding throw.
   */
  public PromoCardComponent_ViewBinding(PromoCardComponent target, View source) {
    this.target = target;

    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'mAvatarImage'", AsyncCircularImageView.class);
    target.mTag = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'mTag'", BadgeView.class);
    target.mPriceLayout = Utils.findRequiredViewAsType(source, R.id.price_layout, "field 'mPriceLayout'", LinearLayout.class);
    target.mPriceTopText = Utils.findRequiredViewAsType(source, R.id.price_top_text, "field 'mPriceTopText'", CustomTextView.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.price_view, "field 'mPriceView'", PriceView.class);
    target.mPriceBottomText = Utils.findRequiredViewAsType(source, R.id.price_bottom_text, "field 'mPriceBottomText'", CustomTextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", CustomTextView.class);
    target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'mSubtitleText'", CustomTextView.class);
    target.mActionLayout = Utils.findRequiredViewAsType(source, R.id.action_layout, "field 'mActionLayout'", LinearLayout.class);
    target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'mLeftButton'", ButtonView.class);
    target.mRightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'mRightButton'", ButtonView.class);
  }

  /**
   * The target is cleared before the fields are nulled, so calling unbind a second time throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    PromoCardComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImage = null;
    target.mTag = null;
    target.mPriceLayout = null;
    target.mPriceTopText = null;
    target.mPriceView = null;
    target.mPriceBottomText = null;
    target.mTitleText = null;
    target.mSubtitleText = null;
    target.mActionLayout = null;
    target.mLeftButton = null;
    target.mRightButton = null;
  }
}
