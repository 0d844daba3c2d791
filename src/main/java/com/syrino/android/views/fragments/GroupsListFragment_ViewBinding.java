/*
 * Attaches the recycler view, empty-list text and pull-to-refresh layout of an inflated list page
 * to the fields of a GroupsListFragment, and clears them on unbind.
 */
package com.syrino.android.views.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SwipeRefreshWithOverscroll;

public class GroupsListFragment_ViewBinding implements Unbinder {
  private GroupsListFragment target;

  public GroupsListFragment_ViewBinding(GroupsListFragment target, View source) {
    this.target = target;

    // Ids are looked up under source, the page's root view; a missing view or a wrong type makes
    // the lookup throw with the field name in its message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyListText'", CustomTextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshWithOverscroll.class);
  }

  @Override
  public void unbind() {
    GroupsListFragment target = this.target;
    // target is nulled after the first unbind, so a second call fails here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the views so the fragment holds none of them after unbind.
    target.mRecyclerView = null;
    target.mEmptyListText = null;
    target.mRefreshLayout = null;
  }
}
