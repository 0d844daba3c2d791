/*
 * Binds and clears the single bottomView field shared by the post, article, poll, group, topic and
 * network holders. Their bindings call this constructor first and this unbind last.
 */
package com.syrino.android.views.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.DiscoveryBottomView;

public class DiscoveryCardAdapter$BottomViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.BottomViewHolder target;

  public DiscoveryCardAdapter$BottomViewHolder_ViewBinding(DiscoveryCardAdapter.BottomViewHolder target,
                                                           View source)
  {
    this.target = target;

    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomView'", DiscoveryBottomView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.BottomViewHolder target = this.target;
    // Throws on a second call, since target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomView = null;
  }
}
