/*
 * Assigns PresenceBarComponent's recycler view field from the source view and nulls it on unbind.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.MBRecyclerView;

public class PresenceBarComponent_ViewBinding implements Unbinder
{
  private PresenceBarComponent target;

  public PresenceBarComponent_ViewBinding(PresenceBarComponent target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.presence_recycler, "field 'mRecyclerView'", MBRecyclerView.class);
  }

  @Override
  public void unbind() {
    PresenceBarComponent target = this.target;
    // Target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
