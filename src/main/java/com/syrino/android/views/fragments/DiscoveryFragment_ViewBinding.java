/*
 * ButterKnife binding for DiscoveryFragment: the constructor assigns the header layout, the
 * discovery list and the empty text view from the inflated layout, throwing if one is missing or
 * of another type, and unbind clears them.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AnimatedRecyclerView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryFragment_ViewBinding implements Unbinder
{
  private DiscoveryFragment target;

  public DiscoveryFragment_ViewBinding(DiscoveryFragment target, View source)
  {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mDiscoveryRecyclerView = Utils.findRequiredViewAsType(source, R.id.discovery_recycler_view, "field 'mDiscoveryRecyclerView'", AnimatedRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyTextView'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryFragment target = this.target;
    // target is nulled on the first unbind, so any later call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mDiscoveryRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
