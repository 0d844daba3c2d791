/*
 * Horizontal list of cheer views that keeps one current item near a leading padding and reports
 * when that item changes. positionItems lays the children out left to right from the display
 * offset. It treats a child as centered when the child's midpoint lies within half the trailing
 * padding of a fixed point, slides that child in with a short animation, and leaves a
 * trailing-padding gap after the current item. setNextX refuses to scroll past the configured
 * start or end cheer once the current view sits at its resting position, and balanceAllChild
 * scrolls the current view back to that resting position.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.syrino.android.R;
import com.syrino.android.models.data.Cheer;
import com.syrino.android.views.adapters.FeedCheerAdapter;

public class SpaceHorizontalListView extends HorizontalListView
{
  /**
   * Leading and trailing paddings in pixels, read from attributes; both stay 0 when no attributes
   * are given.
   */
  private float startPadding;
  private float endPadding;
  private View currentView;

  /**
   * Boundary cheers, compared by reference with the cheer held by the current view's holder.
   */
  private Object startCheer;
  private Object endCheer;
  /**
   * Index of the child that becomes current on the first layout after construction or reset.
   */
  private int startIndex;

  private OnCurrentViewChangeListener currentViewChangeListener;

  public SpaceHorizontalListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setCurrentViewChangeListener(OnCurrentViewChangeListener listener)
  {
    this.currentViewChangeListener = listener;
  }

  public void setStartAndEnd(Object startCheer, Object endCheer)
  {
    this.startCheer = startCheer;
    this.endCheer = endCheer;
  }

  public void setStartIndex(int startIndex)
  {
    this.startIndex = startIndex;
  }

  public void reset()
  {
    // With no current view, the next positionItems takes the child at startIndex and notifies the
    // listener again.
    this.currentView = null;
  }

  // --------------------------------------------------------------------------
  // PARENT CLASS OVERRIDES
  // --------------------------------------------------------------------------
  @Override
  protected void getParams(Context context, AttributeSet attrs)
  {
    super.getParams(context, attrs);

    if (attrs != null)
    {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceHorizontalListView);
      startPadding = a.getDimension(R.styleable.SpaceHorizontalListView_leadingPadding, startPadding);
      endPadding = a.getDimension(R.styleable.SpaceHorizontalListView_trailingPadding, endPadding);
      a.recycle();
    }
  }

  @Override
  protected void setNextX(int nextX)
  {
    // Needs currentView to be set by positionItems first, with a FeedCheerAdapter.Holder as its
    // tag.
    FeedCheerAdapter.Holder holder = (FeedCheerAdapter.Holder) currentView.getTag();
    Cheer cheer = holder.cheer;
    // Resting position means left equals startPadding minus the view width; for example,
    // startPadding 300 and width 200 give left 100. A positive mCurrentX - nextX means a scroll
    // back toward the start, and a negative one means a scroll forward.
    boolean noScroll = currentView.getLeft() == startPadding - currentView.getMeasuredWidth();
    //Does not allow to scroll beyond the beginning or the end.
    //If it is already on the edge, don't allow further scroll.
    if (cheer == startCheer && mCurrentX - nextX > 0 && noScroll)
    {
      return;
    }
    else if (cheer == endCheer && mCurrentX - nextX < 0 && noScroll)
    {
      return;
    }
    super.setNextX(nextX);
  }

  @Override
  protected int getVisibleAreaWidth()
  {
    // The parent class gets the width minus the trailing padding; for example, a width of 1080
    // with a trailing padding of 120 gives 960.
    return getWidth() - (int) endPadding;
  }

  @Override
  protected void positionItems(int dx)
  {
    if (currentView == null)
    {
      currentView = getChildAt(startIndex);
      notifyViewChange(currentView);
    }
    if (getChildCount() > 0)
    {
      // The offset accumulates each dx, and children are placed from mDisplayOffset + mMinX
      // onward.
      mDisplayOffset += dx;
      int left = mDisplayOffset + mMinX;

      View newCenterView = this.currentView;
      for (int index = 0; index < getChildCount(); index++)
      {
        View child = getChildAt(index);
        int childW = child.getMeasuredWidth();
        boolean inCenter = isViewInCenter(left, child);
        int childLeft = left;
        // A centered child is not laid out again here; it keeps its earlier bounds and gets a
        // slide animation instead.
        if (inCenter)
        {
          // A negative dx makes this child the new center; otherwise the child before it becomes
          // the center, if there is one.
          if (dx < 0)
          {
            newCenterView = child;
          }
          else
          {
            if (index - 1 >= 0)
            {
              newCenterView = getChildAt(index - 1);
            }
          }
          // Only the sign reaches animateOffset: a positive dx gives a negative value, so the
          // child slides in from the left.
          float translationX = Math.abs(dx) + endPadding;
          animateOffset(child, dx > 0 ? -translationX : translationX);
        }
        else
        {
          child.layout(childLeft, 0, childLeft + childW, child.getMeasuredHeight());
        }
        left += childW;
        // The gap of one trailing padding follows only the current view.
        if (index == indexOfChild(this.currentView))
        {
          left += endPadding;
        }
        else if (inCenter && dx >= 0)
        {
          // After a centered child, when dx is not negative, the next left jumps past the new
          // center. For example, center left 100, trailing padding 120 and width 200 give 620.
          left = newCenterView.getLeft() + (int) endPadding + childW + childW;
        }
      }
      // Tags are compared by reference, so the listener is notified only when the new center holds
      // a different tag object.
      if (newCenterView != null
          && (this.currentView == null || newCenterView.getTag() != this.currentView.getTag()))
      {
        this.currentView = newCenterView;
        notifyViewChange(this.currentView);
      }
    }
  }

  private void animateOffset(View view, float translationX)
  {
    // Whatever the magnitude, the view starts 50 px to one side and eases back to 0 over 300 ms.
    view.setTranslationX(translationX > 0 ? 50f : -50f);
    view.animate().translationX(0).setInterpolator(new DecelerateInterpolator(1)).setDuration(300);
  }

  public void balanceAllChild()
  {
    // Example: startPadding 300 and width 200 give a target left of 100; a current left of 150
    // gives a correction of 50, so the list scrolls to mNextX + 50.
    int newCenterPoint = (int) startPadding - this.currentView.getMeasuredWidth();
    int currentCenterPoint = this.currentView.getLeft();
    int correction = currentCenterPoint - newCenterPoint;

    fillBothSides(correction);
  }

  // --------------------------------------------------------------------------
  // UTILS
  // --------------------------------------------------------------------------
  private boolean isViewInCenter(int left, View child)
  {
    int childW = child.getMeasuredWidth();
    int childLeft = left;
    int start = childLeft;

    // The center point is startPadding + endPadding / 2. For example, 300 and 120 give 360; a
    // child at left 250 with width 200 has its midpoint at 350, and 10 < 60, so it counts as
    // centered. childW / 2 uses integer division.
    float currentCenterX = startPadding + endPadding / 2;
    float diffFromCenter = Math.abs(currentCenterX - start - childW / 2);
    boolean inCenter = diffFromCenter < endPadding / 2;
    return inCenter;
  }

  private void notifyViewChange(View view)
  {
    if (this.currentViewChangeListener != null)
    {
      this.currentViewChangeListener.onViewChange(view);
    }
  }

  // --------------------------------------------------------------------------
  // SCROLL LOGIC
  // --------------------------------------------------------------------------

  private void fillBothSides(int correction)
  {
    this.scrollTo(mNextX + correction);
  }

  // --------------------------------------------------------------------------
  // CALLBACK
  // --------------------------------------------------------------------------
  public interface OnCurrentViewChangeListener
  {
    void onViewChange(View view);
  }
}
