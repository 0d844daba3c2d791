/*
 * Looks up MainFeedFragment's four bound views in the inflated layout, assigns them to its fields,
 * and wires a debounced click on the new-activity toast to onNewActivityClick. unbind nulls those
 * fields and removes the click listener.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.StickyToastView;

public class MainFeedFragment_ViewBinding implements Unbinder
{
  private MainFeedFragment target;

  /**
   * Kept so unbind can remove the click listener from the toast.
   */
  private View newActivityToastView;

  public MainFeedFragment_ViewBinding(final MainFeedFragment target, View source)
  {
    this.target = target;

    View view;
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    // Throws if the layout lacks the toast. The message names both the field and the click method
    // that depend on it.
    view = Utils.findRequiredView(source, R.id.new_activity_toast, "field 'mNewActivityBadge' and method 'onNewActivityClick'");
    target.mNewActivityBadge = Utils.castView(view, R.id.new_activity_toast, "field 'mNewActivityBadge'", StickyToastView.class);
    newActivityToastView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onNewActivityClick();
      }
    });
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'mEmptyTextView'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    MainFeedFragment target = this.target;
    // A second unbind throws instead of running silently.
    if(target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTopBarLayout = null;
    target.mNewActivityBadge = null;
    target.mRefreshLayout = null;
    target.mEmptyTextView = null;

    newActivityToastView.setOnClickListener(null);
    newActivityToastView = null;
  }
}
