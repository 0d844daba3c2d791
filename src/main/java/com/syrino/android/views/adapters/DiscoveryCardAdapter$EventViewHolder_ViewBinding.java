/*
 * Binds the event card holder's views to its fields and clears them in unbind. EventViewHolder
 * extends MNViewHolder directly rather than BottomViewHolder, so this binding implements Unbinder
 * itself and never looks up a bottom_layout view. This holds even though the adapter sends events
 * through the same post-based branch as posts, articles and polls when binding.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.DateTileView;

public class DiscoveryCardAdapter$EventViewHolder_ViewBinding implements Unbinder
{
  private DiscoveryCardAdapter.EventViewHolder target;

  public DiscoveryCardAdapter$EventViewHolder_ViewBinding(DiscoveryCardAdapter.EventViewHolder target,
                                                          View source)
  {
    this.target = target;

    target.eventLayout = Utils.findRequiredViewAsType(source, R.id.event_layout, "field 'eventLayout'", RelativeLayout.class);
    target.eventDateTile = Utils.findRequiredViewAsType(source, R.id.event_date_tile, "field 'eventDateTile'", DateTileView.class);
    target.eventDateTimeLabel = Utils.findRequiredViewAsType(source, R.id.event_date_time_label, "field 'eventDateTimeLabel'", CustomTextView.class);
    target.eventText = Utils.findRequiredViewAsType(source, R.id.event_text, "field 'eventText'", CustomTextView.class);
    // eventButton is bound as a RelativeLayout, not a button class, so the layout must declare
    // this id on a RelativeLayout or a subclass of it.
    target.eventButton = Utils.findRequiredViewAsType(source, R.id.event_button, "field 'eventButton'", RelativeLayout.class);
    target.eventButtonText = Utils.findRequiredViewAsType(source, R.id.event_button_text, "field 'eventButtonText'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.EventViewHolder target = this.target;
    // Throws on a repeated unbind, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventLayout = null;
    target.eventDateTile = null;
    target.eventDateTimeLabel = null;
    target.eventText = null;
    target.eventButton = null;
    target.eventButtonText = null;
  }
}
