/*
 * Binds an EventsListFragment to three views found by id under a root view, then releases them.
 * The constructor looks up the recycler view, the empty-list text and the pull-to-refresh layout
 * and writes each into a field of the fragment. unbind nulls those fields and works only once per
 * binding.
 */
package com.syrino.android.views.fragments;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class EventsListFragment_ViewBinding implements Unbinder {
  private EventsListFragment target;

  /**
   * Each lookup fails at once if its id is missing under source or the view has the wrong class,
   * so a broken layout shows up here, not later.
   */
  public EventsListFragment_ViewBinding(EventsListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyListText'", CustomTextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    EventsListFragment target = this.target;
    // A null target means unbind already ran, so a second call is refused instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyListText = null;
    target.mRefreshLayout = null;
  }
}
