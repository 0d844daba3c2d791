/*
 * Extends LinearLayoutManager for a snapping carousel. When scrolling goes idle,
 * onScrollStateChanged finds the child whose decorated center lies nearest the middle of the
 * layout. If that position differs from the stored one, it stores it and passes it to the
 * callback. smoothScrollToPosition runs a scroller that aims the target's center at the middle
 * rather than at an edge. getCurrentPosition reads the stored position.
 */
package com.syrino.android.views.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * Linear layout manager for a snapping carousel (SnappyRecyclerView): it knows the item that has
 * settled in the center, reports each change of it, and centers the item it scrolls to.
 */
class SnappyLinearLayoutManager extends LinearLayoutManager
{
    /**
     * May be null, in which case it is skipped.
     */
    private final MNConsumer<Integer> onPositionChanged;
    /**
     * Starts at 0, so when position 0 is the first to settle, nothing is reported.
     */
    private int currentPosition = 0;

    SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout,
                              MNConsumer<Integer> onPositionChanged)
    {
        super(context, orientation, reverseLayout);
        this.onPositionChanged = onPositionChanged;
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);
        // Dragging and settling states are ignored, so only the item where scrolling stops is
        // reported.
        if (state != RecyclerView.SCROLL_STATE_IDLE) return;

        int centerPosition = findCenterPosition();
        // NO_POSITION means no child was laid out. Settling again on the same position does not
        // report it twice.
        if (centerPosition != RecyclerView.NO_POSITION && centerPosition != currentPosition)
        {
            currentPosition = centerPosition;
            if (onPositionChanged != null) onPositionChanged.accept(centerPosition);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
            {
                // Returns the distance from the view's center to the box's center and ignores
                // snapPreference. Example: a box of 0..1000 and a view of 700..1000 give 500 - 850
                // = -150, which moves the view 150px toward the start.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private int findCenterPosition()
    {
        boolean horizontal = getOrientation() == HORIZONTAL;
        // This is the middle of the whole layout; padding is not subtracted.
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        int closestPosition = RecyclerView.NO_POSITION;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                                         : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(childCenter - center);
            // Strict less-than keeps the earlier child on a tie. Example: a width of 1080 (center
            // 540) and child centers of 300 and 620 give distances of 240 and 80, so the second
            // child wins.
            if (distance < closestDistance)
            {
                closestDistance = distance;
                closestPosition = getPosition(child);
            }
        }
        return closestPosition;
    }
}
