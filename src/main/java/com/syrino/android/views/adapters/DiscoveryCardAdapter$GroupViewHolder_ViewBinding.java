/*
 * Binds a group card holder's views on top of the shared bottom view and clears both levels in
 * unbind. The constructor lets the parent binding fetch bottomView first, then fetches the group
 * views from the same item view. unbind nulls the group fields and then calls the parent to null
 * bottomView.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$GroupViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  /**
   * A narrower reference to the same holder the parent stores, needed to reach the group fields.
   */
  private DiscoveryCardAdapter.GroupViewHolder target;

  public DiscoveryCardAdapter$GroupViewHolder_ViewBinding(DiscoveryCardAdapter.GroupViewHolder target,
                                                          View source)
  {
    super(target, source);

    this.target = target;

    // The field is named circleLayout but is bound to group_layout, which fits the adapter using
    // this holder for the CIRCLE card type.
    target.circleLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'circleLayout'", RelativeLayout.class);
    target.groupPrivacyBadge = Utils.findRequiredViewAsType(source, R.id.group_privacy_badge, "field 'groupPrivacyBadge'", BadgeView.class);
    target.groupLogo = Utils.findRequiredViewAsType(source, R.id.group_logo, "field 'groupLogo'", AsyncCircularImageView.class);
    target.groupTitleTextView = Utils.findRequiredViewAsType(source, R.id.group_title_textview, "field 'groupTitleTextView'", CustomTextView.class);
    target.groupSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.group_subtitle_textview, "field 'groupSubtitleTextView'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleLayout = null;
    target.groupPrivacyBadge = null;
    target.groupLogo = null;
    target.groupTitleTextView = null;
    target.groupSubtitleTextView = null;

    super.unbind();
  }
}
