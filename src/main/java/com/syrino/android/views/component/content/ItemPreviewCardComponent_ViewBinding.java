/*
 * Looks up each of the eight annotated ItemPreviewCardComponent fields in a source view by id and
 * assigns it, then clears them all on unbind. Each lookup throws when the view is missing or of
 * another type, with the field name in the message, so the layout must contain every id.
 */
package com.syrino.android.views.component.content;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;

public class ItemPreviewCardComponent_ViewBinding implements Unbinder {
  private ItemPreviewCardComponent target;

  /**
   * Runs all lookups in the constructor, so a failed lookup leaves earlier fields assigned and
   * later ones null.
   */
  public ItemPreviewCardComponent_ViewBinding(ItemPreviewCardComponent target, View source) {
    this.target = target;

    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.item_imageview, "field 'mAvatarImageView'", AsyncCircularImageView.class);
    target.mIndicatorBadge = Utils.findRequiredViewAsType(source, R.id.indicator_badge, "field 'mIndicatorBadge'", IndicatorView.class);
    // The title id comes from the com.syrino.techaviv R class, as in the component's annotation.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.content_textview, "field 'mContentTextView'", CustomTextView.class);
    target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", CustomTextView.class);
    target.mMembershipTag = Utils.findRequiredViewAsType(source, R.id.membership_tag, "field 'mMembershipTag'", BadgeView.class);
    // The side bar is a plain ImageView, the only lookup that is not of a custom view type.
    target.mSideBarImageView = Utils.findRequiredViewAsType(source, R.id.sidebar_imageview, "field 'mSideBarImageView'", ImageView.class);
    target.mInfoBadge = Utils.findRequiredViewAsType(source, R.id.info_badge, "field 'mInfoBadge'", BadgeView.class);
  }

  @Override
  public void unbind() {
    ItemPreviewCardComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImageView = null;
    target.mIndicatorBadge = null;
    target.mTitleTextView = null;
    target.mContentTextView = null;
    target.mInfoTextView = null;
    target.mMembershipTag = null;
    target.mSideBarImageView = null;
    target.mInfoBadge = null;
  }
}
