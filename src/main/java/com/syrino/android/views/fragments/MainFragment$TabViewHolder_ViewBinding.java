/*
 * Connects the tab-item view fields of MainFragment.TabViewHolder to the views under a given root.
 * The constructor fills all five fields by looking up each id under source;
 * Utils.findRequiredViewAsType fails when a view is missing or has the wrong type. unbind() clears
 * the same fields and may run only once.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.IndicatorView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class MainFragment$TabViewHolder_ViewBinding implements Unbinder {
  private MainFragment.TabViewHolder target;

  public MainFragment$TabViewHolder_ViewBinding(MainFragment.TabViewHolder target, View source) {
    this.target = target;

    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", FrameLayout.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logo_image_view, "field 'logoImageView'", AsyncCircularImageView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_image_view, "field 'iconImageView'", ImageView.class);
    target.indicatorBadge = Utils.findRequiredViewAsType(source, R.id.indicator_badge, "field 'indicatorBadge'", IndicatorView.class);
    target.coachmark = Utils.findRequiredViewAsType(source, R.id.pulsator_layout, "field 'coachmark'", PulsatorLayout.class);
  }

  @Override
  public void unbind() {
    MainFragment.TabViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLayout = null;
    target.logoImageView = null;
    target.iconImageView = null;
    target.indicatorBadge = null;
    target.coachmark = null;
  }
}
