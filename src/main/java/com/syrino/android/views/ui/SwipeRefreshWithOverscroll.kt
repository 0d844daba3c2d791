package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshWithOverscroll : SwipeRefreshLayout
{
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  // Only takes part in nested scrolling while the child can still scroll down
  override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean
  {
    // Direction 1 means toward the bottom. Once the child reaches its end, the parent's own check
    // is skipped entirely.
    return child.canScrollVertically(1) && super.onStartNestedScroll(child, target, nestedScrollAxes)
  }
}
