/*
 * Linear layout manager that scrolls only vertically, and whose vertical scrolling can be switched
 * off and on at runtime. smoothScrollToPosition builds a SnapScroller that takes its scroll vector
 * from this manager and snaps the target item using the stored vertical snap preference.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager
{
  /**
   * -1 equals LinearSmoothScroller.SNAP_TO_START, so smooth scrolls align the target's top by
   * default.
   */
  private int snapPreference = -1;
  private boolean verticalScrollEnabled = true;

  public SmoothScrollLinearLayoutManager(Context context, int orientation)
  {
    // Layout is never reversed.
    super(context, orientation, false);
  }

  public SmoothScrollLinearLayoutManager(Context context, int orientation, int snapPreference)
  {
    super(context, orientation, false);
    this.snapPreference = snapPreference;
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                     int position)
  {
    SnapScroller snapScroller = new SnapScroller(recyclerView.getContext(), this.snapPreference);
    snapScroller.setTargetPosition(position);
    startSmoothScroll(snapScroller);
  }

  @Override
  public boolean canScrollHorizontally()
  {
    // Horizontal scrolling is refused whatever orientation was passed in.
    return false;
  }

  @Override
  public boolean canScrollVertically()
  {
    // RecyclerView checks this before handling vertical scrolls, so the two toggles below take
    // effect on the next scroll.
    return this.verticalScrollEnabled;
  }

  public void disableVerticalScrolling()
  {
    this.verticalScrollEnabled = false;
  }

  public void enableVerticalScrolling()
  {
    this.verticalScrollEnabled = true;
  }

  /**
   * An inner class, so it can call the enclosing manager's computeScrollVectorForPosition.
   */
  private class SnapScroller extends LinearSmoothScroller
  {
    private final int verticalSnapPreference;

    SnapScroller(Context context, int verticalSnapPreference)
    {
      super(context);
      this.verticalSnapPreference = verticalSnapPreference;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition)
    {
      return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference()
    {
      return this.verticalSnapPreference;
    }
  }
}
