/*
 * View pager that can refuse swipes by direction: onInterceptTouchEvent and onTouchEvent both pass
 * an event on to ViewPager only when isSwipeAllowed accepts it. The down event of a gesture
 * records its x position, and each later move is compared with it. The direction is therefore
 * judged over the whole drag, not step by step.
 */
package com.syrino.android.views.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose swipes can be limited to one direction.
 */
public class CustomViewPager extends ViewPager
{
    public static final int SWIPE_ALL = 0;
    /**
     * Only swipes toward the previous page (the finger moves right).
     */
    public static final int SWIPE_TO_PREVIOUS = 1;
    /**
     * Only swipes toward the next page (the finger moves left).
     */
    public static final int SWIPE_TO_NEXT = 2;
    public static final int SWIPE_NONE = 3;

    /**
     * Takes one of the four SWIPE_ constants. Any other value acts like SWIPE_TO_NEXT, since
     * isSwipeAllowed checks only for SWIPE_ALL, SWIPE_NONE and SWIPE_TO_PREVIOUS.
     */
    private int swipeableDirection = SWIPE_ALL;
    private float downX;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSwipeableDirection(int swipeableDirection)
    {
        this.swipeableDirection = swipeableDirection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    private boolean isSwipeAllowed(MotionEvent event)
    {
        if (swipeableDirection == SWIPE_ALL) return true;
        if (swipeableDirection == SWIPE_NONE) return false;

        // Down is always let through so ViewPager sees the start of the gesture, even when the
        // later moves are refused.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            downX = event.getX();
            return true;
        }
        // Up, cancel and other actions pass through so ViewPager can end the gesture.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) return true;

        float deltaX = event.getX() - downX;
        // Example with SWIPE_TO_PREVIOUS: down at x 200, then a move to 260 gives deltaX 60 and is
        // allowed, while a move to 150 gives -50 and is refused. A zero delta is allowed in either
        // mode.
        return swipeableDirection == SWIPE_TO_PREVIOUS ? deltaX >= 0 : deltaX <= 0;
    }
}
