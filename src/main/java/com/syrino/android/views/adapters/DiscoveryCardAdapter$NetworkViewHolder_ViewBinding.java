/*
 * Binds a network card holder's community views on top of the shared bottom view and clears both
 * levels in unbind. The parent constructor binds bottomView before these lookups run. unbind
 * clears the local fields before calling the parent, so one call releases every reference the
 * holder got from binding.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$NetworkViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  /**
   * Separate from the parent's private target; both point at the same holder until unbind.
   */
  private DiscoveryCardAdapter.NetworkViewHolder target;

  public DiscoveryCardAdapter$NetworkViewHolder_ViewBinding(DiscoveryCardAdapter.NetworkViewHolder target,
                                                            View source)
  {
    super(target, source);

    this.target = target;

    // The fields use community ids, while the adapter binds this holder for the NETWORK card type.
    target.communityLayout = Utils.findRequiredViewAsType(source, R.id.community_layout, "field 'communityLayout'", RelativeLayout.class);
    target.communityPrivacyBadge = Utils.findRequiredViewAsType(source, R.id.community_privacy_badge, "field 'communityPrivacyBadge'", BadgeView.class);
    target.communityLogo = Utils.findRequiredViewAsType(source, R.id.community_logo, "field 'communityLogo'", AsyncCircularImageView.class);
    target.communityTitleTextView = Utils.findRequiredViewAsType(source, R.id.community_title_textview, "field 'communityTitleTextView'", CustomTextView.class);
    target.communitySubtitleTextView = Utils.findRequiredViewAsType(source, R.id.community_subtitle_textview, "field 'communitySubtitleTextView'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.NetworkViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.communityLayout = null;
    target.communityPrivacyBadge = null;
    target.communityLogo = null;
    target.communityTitleTextView = null;
    target.communitySubtitleTextView = null;

    super.unbind();
  }
}
