/*
 * Binds the three views of the create-network footer holder and clears them in unbind. The
 * holder's constructor paints discoveryAddImageView right after its parent constructor, so that
 * field has to be set by then.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$NetworkCreateViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.NetworkCreateViewHolder target;

  public DiscoveryCardAdapter$NetworkCreateViewHolder_ViewBinding(DiscoveryCardAdapter.NetworkCreateViewHolder target,
                                                                  View source)
  {
    this.target = target;

    target.discoveryMoreLayout = Utils.findRequiredViewAsType(source, R.id.discovery_network_create_layout, "field 'discoveryMoreLayout'", RelativeLayout.class);
    target.discoveryMoreTextView = Utils.findRequiredViewAsType(source, R.id.discovery_create_textview, "field 'discoveryMoreTextView'", CustomTextView.class);
    // add_imageview must be an ImageView in the layout, or the lookup throws.
    target.discoveryAddImageView = Utils.findRequiredViewAsType(source, R.id.add_imageview, "field 'discoveryAddImageView'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.NetworkCreateViewHolder target = this.target;
    // A repeated unbind throws, since the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discoveryMoreLayout = null;
    target.discoveryMoreTextView = null;
    target.discoveryAddImageView = null;
  }
}
