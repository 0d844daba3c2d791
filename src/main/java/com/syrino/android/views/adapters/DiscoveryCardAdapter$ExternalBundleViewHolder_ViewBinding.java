/*
 * Binds the views of an external bundle card holder and clears them in unbind. It looks up the
 * same bundle, price, title and subtitle ids as the bundle binding, but replaces the single bottom
 * button with a left and a right ButtonView, so the two bundle kinds need separate layouts. The
 * holder's constructor uses bundleLayout, avatarsView, priceView and rightButton right after its
 * parent constructor, so these lookups must be done by then.
 */
package com.syrino.android.views.adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.PrefixedStackedAvatarView;
import com.syrino.android.views.ui.PriceView;

public class DiscoveryCardAdapter$ExternalBundleViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.ExternalBundleViewHolder target;

  public DiscoveryCardAdapter$ExternalBundleViewHolder_ViewBinding(DiscoveryCardAdapter.ExternalBundleViewHolder target,
                                                                   View source)
  {
    this.target = target;

    // All lookups search the one source view; a missing id or a wrong view class throws, and the
    // quoted field name goes into the message.
    target.bundleLayout = Utils.findRequiredViewAsType(source, R.id.bundle_layout, "field 'bundleLayout'", ConstraintLayout.class);
    // The avatars view must be a PrefixedStackedAvatarView here, not the StackedAvatarView used
    // for bundles. The id comes from com.syrino.techaviv.R.
    target.avatarsView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.avatars, "field 'avatarsView'", PrefixedStackedAvatarView.class);
    target.priceTile = Utils.findRequiredView(source, R.id.price_tile, "field 'priceTile'");
    target.priceTopText = Utils.findRequiredViewAsType(source, R.id.price_top_text, "field 'priceTopText'", CustomTextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_tag, "field 'priceView'", PriceView.class);
    target.priceBottomText = Utils.findRequiredViewAsType(source, R.id.price_bottom_text, "field 'priceBottomText'", CustomTextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'titleView'", CustomTextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", CustomTextView.class);
    // Both buttons are required; a layout with only one of these ids fails to bind.
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", ButtonView.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", ButtonView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.ExternalBundleViewHolder target = this.target;
    // Throws if called again after the bindings were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bundleLayout = null;
    target.avatarsView = null;
    target.priceTile = null;
    target.priceTopText = null;
    target.priceView = null;
    target.priceBottomText = null;
    target.titleView = null;
    target.subtitleView = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
