/*
 * Binds the views of a bundle card holder to its fields and clears them in unbind. Unlike the
 * bottom-view holders, this binding stands alone, so the bundle layout needs no bottom_layout
 * view. The fields have to be set before the holder's constructor body runs, because that body
 * reads bundleLayout, avatarsView, priceView and bottomButton right after calling its parent
 * constructor.
 */
package com.syrino.android.views.adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.PriceView;
import com.syrino.android.views.ui.StackedAvatarView;

public class DiscoveryCardAdapter$BundleViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.BundleViewHolder target;

  public DiscoveryCardAdapter$BundleViewHolder_ViewBinding(DiscoveryCardAdapter.BundleViewHolder target,
                                                           View source)
  {
    // Stored so unbind can null the same holder's fields; it becomes null after the first unbind.
    this.target = target;

    target.bundleLayout = Utils.findRequiredViewAsType(source, R.id.bundle_layout, "field 'bundleLayout'", ConstraintLayout.class);
    // Ids from com.syrino.techaviv.R and butterknife.R must match the ones in the bundle
    // layout, or this throws.
    target.avatarsView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.avatars, "field 'avatarsView'", StackedAvatarView.class);
    // priceTile is fetched as a plain View, so any view class with this id in the layout satisfies
    // it.
    target.priceTile = Utils.findRequiredView(source, R.id.price_tile, "field 'priceTile'");
    target.priceTopText = Utils.findRequiredViewAsType(source, R.id.price_top_text, "field 'priceTopText'", CustomTextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_tag, "field 'priceView'", PriceView.class);
    target.priceBottomText = Utils.findRequiredViewAsType(source, R.id.price_bottom_text, "field 'priceBottomText'", CustomTextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'titleView'", CustomTextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", CustomTextView.class);
    target.bottomButton = Utils.findRequiredViewAsType(source, R.id.bottom_button, "field 'bottomButton'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.BundleViewHolder target = this.target;
    // A second unbind throws here instead of doing nothing.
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
    target.bottomButton = null;
  }
}
