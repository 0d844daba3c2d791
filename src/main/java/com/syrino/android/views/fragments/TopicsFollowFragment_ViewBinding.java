/*
 * Connects TopicsFollowFragment's layout views to its fields, in the ButterKnife style. The
 * constructor finds each required view by id in the inflated fragment layout. unbind() clears them
 * again.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class TopicsFollowFragment_ViewBinding implements Unbinder {
  private TopicsFollowFragment target;

  /**
   * Each lookup throws an exception naming the field if the id is missing or the view has another
   * type. A bind therefore either fills every field or fails.
   */
  public TopicsFollowFragment_ViewBinding(TopicsFollowFragment target, View source) {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.topics_listview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'mEmptyTextView'", CustomTextView.class);
    target.mTagsScrollView = Utils.findRequiredViewAsType(source, R.id.tags_scroll_view, "field 'mTagsScrollView'", HorizontalScrollView.class);
    target.mTagsLayout = Utils.findRequiredViewAsType(source, R.id.tags_layout, "field 'mTagsLayout'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  /**
   * Allowed once. The target is nulled first, so a second call throws "Bindings already cleared".
   */
  @Override
  public void unbind() {
    TopicsFollowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding its views after they are torn down.
    target.mTopBarLayout = null;
    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.mTagsScrollView = null;
    target.mTagsLayout = null;
    target.mRefreshLayout = null;
  }
}
