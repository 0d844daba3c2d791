/*
 * Binds and clears the single moreLayout field of the see-more footer holder. The lookup throws if
 * the inflated layout has no view with the more_layout id, or if that view is not a LinearLayout.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class DiscoveryCardAdapter$GenericSeeMoreViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.GenericSeeMoreViewHolder target;

  public DiscoveryCardAdapter$GenericSeeMoreViewHolder_ViewBinding(DiscoveryCardAdapter.GenericSeeMoreViewHolder target,
                                                                   View source)
  {
    this.target = target;

    target.moreLayout = Utils.findRequiredViewAsType(source, R.id.more_layout, "field 'moreLayout'", LinearLayout.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.GenericSeeMoreViewHolder target = this.target;
    // A repeated unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreLayout = null;
  }
}
