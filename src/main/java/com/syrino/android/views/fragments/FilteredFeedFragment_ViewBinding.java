/*
 * Binds a FilteredFeedFragment to four views of its layout and later releases them. The
 * constructor finds the top bar, the topic color bar, the pull-to-refresh layout and the
 * empty-feed text under the root view and stores them in the fragment's fields. unbind clears
 * those fields and is allowed to run only once.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class FilteredFeedFragment_ViewBinding implements Unbinder {
  private FilteredFeedFragment target;

  public FilteredFeedFragment_ViewBinding(FilteredFeedFragment target, View source) {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    // Taken as a plain View, so any view class at this id is accepted, unlike the typed lookups
    // around it.
    target.mTopicColorBar = Utils.findRequiredView(source, R.id.topic_color_bar, "field 'mTopicColorBar'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyFeedTextView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'mEmptyFeedTextView'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    FilteredFeedFragment target = this.target;
    // Refuses a second unbind, since the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mTopicColorBar = null;
    target.mRefreshLayout = null;
    target.mEmptyFeedTextView = null;
  }
}
