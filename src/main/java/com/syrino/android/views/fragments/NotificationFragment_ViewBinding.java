/*
 * Connects NotificationFragment to its inflated layout with ButterKnife: the constructor looks up
 * each required view by id, stores it in the fragment's field, and sends clicks on the
 * mark-as-read toast to markAllAsRead through a debouncing listener that drops rapid repeats. A
 * missing or wrongly typed view makes the lookup throw. unbind nulls the same fields and removes
 * the click listener. It may run only once; a second call throws because target has already been
 * cleared.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.StickyToastView;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  /**
   * Kept so unbind can remove the click listener even after the fragment's field has been nulled.
   */
  private View markAsReadToastView;

  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyTextView'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.mark_as_read_toast, "field 'mMarkAllAsReadToast' and method 'markAllAsRead'");
    target.mMarkAllAsReadToast = Utils.castView(view, R.id.mark_as_read_toast, "field 'mMarkAllAsReadToast'", StickyToastView.class);
    markAsReadToastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.markAllAsRead();
      }
    });
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.notification_loading_spinner, "field 'mSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // Clearing target first makes any later call fail fast instead of touching views a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.mMarkAllAsReadToast = null;
    target.mSpinner = null;

    markAsReadToastView.setOnClickListener(null);
    markAsReadToastView = null;
  }
}
