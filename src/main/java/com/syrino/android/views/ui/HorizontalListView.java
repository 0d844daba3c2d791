/*
 * Horizontally scrolling AdapterView that creates adapter views as needed to cover its width,
 * recycles views that scroll off either side, and scrolls by touch drags, flings and scrollTo.
 * Touch input flows through dispatchTouchEvent into a GestureDetector whose listener moves the
 * target offset mNextX or starts the Scroller, then calls requestLayout. onLayout runs doLayout,
 * which removes offscreen children, fills gaps from the adapter, positions the children and then
 * sets mCurrentX to mNextX. While the Scroller runs, doLayout posts another layout request, so an
 * animation advances one layout pass at a time. Scroll bounds come from per-item widths recorded
 * as views are measured, and a drag can go past either bound by a damped overshoot that snaps back
 * on release.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import timber.log.Timber;

public class HorizontalListView extends AdapterView<ListAdapter>
{

    public boolean mAlwaysOverrideTouch = true;
    protected ListAdapter mAdapter;
    /**
     * Adapter index just left of the first child; -1 means the first child is item 0.
     * rightViewIndex is the index just past the last child, so the children cover mLeftViewIndex +
     * 1 to rightViewIndex - 1.
     */
    protected int mLeftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * mCurrentX is the offset the children were last laid out at, and mNextX is the offset the
     * next layout pass moves them to; their difference is the shift applied in doLayout.
     */
    protected int mCurrentX;
    protected int mNextX = 0;
    /**
     * mMaxX is the sum of the recorded item widths plus any centering shift, and mMinX is a left
     * shift added to every child position; getMaxX derives the scroll limit from both.
     */
    protected int mMaxX = 0;
    protected int mMinX = 0;
    protected Scroller mScroller;
    private GestureDetector gestureDetector;
    /**
     * Views removed in removeOffscreenViews wait here and are handed to the adapter as convertView
     * when the next item is created; reset empties it.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<>();
    private OnItemSelectedListener mOnItemSelected;
    private OnItemClickListener mOnItemClicked;
    private OnItemLongClickListener mOnItemLongClicked;
    /**
     * Set by the data observer and consumed in the next doLayout, which rebuilds the children
     * while keeping the scroll offset.
     */
    private boolean mDataChanged = false;

    /**
     * onChanged keeps the scroll offset and lets doLayout rebuild the children, while
     * onInvalidated drops children, widths and offsets through reset.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver()
    {
        @Override
        public void onChanged ()
        {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated ()
        {
            reset();
            invalidate();
            requestLayout();
        }
    };
    private OnTouchListener externalTouchListener;
    /**
     * Maximum distance in pixels past either scroll bound; getParams sets it to 100 dp.
     */
    private int overshootDistance;
    private ScrollerFinishListener scrollerFinishListener;
    private GestureDetector externalGestureDetector;
    private SpeedListener speedListener;
    private boolean touchEnabled = true;
    /**
     * True until the first notifyRemovedIndexes call, which only records the visible range as a
     * baseline.
     */
    boolean firstIndexPending = true;
    /**
     * Speed state for SpeedListener; notifyFast and notifySlow call the listener only when this
     * flips, so repeated calls do not repeat callbacks.
     */
    private boolean isSlow = true;
    /**
     * Right edge of the last child, saved by removeOffscreenViews when views leave on the left, so
     * fillBothSides can keep filling from there if no children remain.
     */
    private int rightEdge;

    private final ViewConfiguration viewConfig;
    /**
     * The fast and slow thresholds differ so the speed state has hysteresis: with a minimum fling
     * velocity of 50 px/s, a fling turns fast above 2500 and turns slow again only below 1500.
     */
    private final int fastFlingVelocity;
    private final int slowFlingVelocity;
    /**
     * Coalesces layout requests: set when requestLayout passes one to the framework and cleared at
     * the end of onLayout.
     */
    private boolean layoutRequested = false;
    /**
     * Posted from doLayout while the Scroller is animating, to request the layout for the next
     * frame.
     */
    private final Runnable requestLayoutRunnable = () -> requestLayoutAgain();

    private void requestLayoutAgain()
    {
        requestLayout();
    }

    /**
     * Left position of the first child relative to mMinX; it grows as children leave on the left
     * and shrinks as children are added there, so the remaining children keep their place.
     */
    protected int mDisplayOffset = 0;
    private boolean centerContent = false;
    /**
     * Number of positions each missed row adds in findItemAt; setAdapter sets it to 1.
     */
    private int itemStride = 1;
    private final GestureListener mOnGesture = new GestureListener();

    public HorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.viewConfig = ViewConfiguration.get(context);
        fastFlingVelocity = viewConfig.getScaledMinimumFlingVelocity() * 50;
        slowFlingVelocity = viewConfig.getScaledMinimumFlingVelocity() * 30;
        // initView must run first so the Scroller and GestureDetector exist before any touch or
        // layout.
        initView();
        getParams(context, attrs);
    }

    /**
     * Gestures move mNextX or start the Scroller, and taps and long presses are mapped to an item
     * through findItemAt.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent e)
        {
            if(!touchEnabled) return false;
            // Also hands the down event to the inherited dispatch so the children see the press,
            // then stops any running fling.
            dispatchTouchEventToSuperClass(e);
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if(!touchEnabled) return false;
            // Returns true without moving the list when scrolling is disabled, so the fling still
            // counts as handled.
            if (!scrollEnabled)
            {
                return true;
            }
            return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if(!touchEnabled) return false;
            if (!scrollEnabled)
            {
                return true;
            }
            // Locks on the view, the same monitor as the synchronized methods, while reading and
            // writing mNextX.
            synchronized(HorizontalListView.this){
                float factor = 1;
                int min = getMinX();
                // Past a bound, the drag distance is scaled by how much overshoot remains: with
                // overshootDistance 100, min 0 and mNextX -50, factor is (100 - 0 - 50) / 100 =
                // 0.5, so a 20 px drag moves 10 px; at the full overshoot the factor reaches 0.
                if(mNextX < min)
                {
                    factor = ((float)(overshootDistance - min + mNextX))/overshootDistance;
                }
                else
                {
                    int max = getMaxX();

                    if(mNextX > max)
                    {
                        factor = ((float)(overshootDistance - mNextX + max))/overshootDistance;
                    }
                }
                // setNextX still caps the result at the overshoot limit.
                setNextX(mNextX + (int) (distanceX * factor));

            }
            requestLayout();
            // Runs before the requested layout pass, so the reported indices are those of the last
            // layout.
            fireOnScroll();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Passes the up event to the inherited dispatch to complete the press the children
            // received in onDown.
            dispatchTouchEventToSuperClass(e);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            Timber.i("onSingleTapConfirmed");
            // Both the click and selected listeners get the same position and adapter item id; a
            // tap that misses every item is still reported as handled.
            Pair<Integer, View> itemPair = findItemAt(e);
            if (itemPair != null)
            {
                int position = itemPair.first;
                View v = itemPair.second;

                if (mOnItemClicked != null)
                {
                    mOnItemClicked.onItemClick(HorizontalListView.this, v, position, mAdapter.getItemId(position));
                }
                if (mOnItemSelected != null)
                {
                    mOnItemSelected.onItemSelected(HorizontalListView.this, v, position, mAdapter.getItemId(position));
                }
            }
            return true;
        }


        @Override
        public void onLongPress(MotionEvent e)
        {
            Timber.i("onLongPress");

            Pair<Integer, View> itemPair = findItemAt(e);
            if (itemPair != null)
            {
                int position = itemPair.first;
                View v = itemPair.second;
                if (mOnItemLongClicked != null)
                {
                    mOnItemLongClicked.onItemLongClick(HorizontalListView.this, v, position, mAdapter.getItemId(position));
                }
            }
        }

        /**
         * Rows missed by the touch add itemStride to the count, cells before the hit add one, and
         * the count is then shifted by the items recycled to the left. Example: with
         * mLeftViewIndex 4, a touch on the second cell of the first row gives 1 + 5 = 6.
         */
        private Pair<Integer, View> findItemAt(MotionEvent e)
        {
            int pos = 0;
            for (int rowIdx = 0; rowIdx < getChildCount(); rowIdx++) {
                ViewGroup rowView = (ViewGroup) getChildAt(rowIdx);

                if(!isTouchInside(e, rowView)){
                    pos += itemStride;
                    continue;
                }

                for (int cellIdx = 0; cellIdx < rowView.getChildCount(); cellIdx++) {
                    View itemView = rowView.getChildAt(cellIdx);
                    if (isTouchInside(e, itemView) && itemView.getVisibility() == View.VISIBLE) {
                        // need to account for any views that have been recycled to the left
                        pos += ((mLeftViewIndex + 1) * itemStride);
                        return new Pair<>(pos, itemView);
                    }
                    pos++;
                }
                // Stops at the first row containing the touch even when no visible cell in it was
                // hit, giving null.
                break;
            }
            // return null if item not found
            return null;
        }

        // helper to determine if a touch intersects with a view
        private boolean isTouchInside(MotionEvent e, View itemView)
        {
            // Compares screen coordinates on both sides, getLocationOnScreen for the view and the
            // raw event coordinates, so scroll and parent offsets need no translation.
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            itemView.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + itemView.getWidth();
            int top = childPosition[1];
            int bottom = top + itemView.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }

    }

    protected boolean dispatchTouchEventToSuperClass(MotionEvent ev)
    {
        // Calls the inherited dispatch directly, skipping this class's override so the event does
        // not pass through the gesture detectors again.
        return touchEnabled ? super.dispatchTouchEvent(ev) : false;
    }

    protected boolean onDown(MotionEvent e)
    {
        // Stops a running fling at its current position so a touch catches the list; returning
        // true lets the detector keep tracking the gesture.
        mScroller.forceFinished(true);
        return true;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        synchronized(HorizontalListView.this){
            // The velocity is negated because a rightward swipe, with positive velocity, must
            // lower the offset; the fling is bounded by getMinX and getMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, getMinX(), getMaxX(), 0, 0);
        }
        requestLayout();
        return true;
    }

    public void disableTouch()
    {
        // While disabled, dispatchTouchEvent drops every event, including those meant for the
        // children.
        touchEnabled = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(!touchEnabled) return false;

        // External detectors and listeners see each event first, but their results do not affect
        // whether the event is handled.
        if(externalGestureDetector != null)
        {
            externalGestureDetector.onTouchEvent(ev);
        }
        if(externalTouchListener != null)
        {
            externalTouchListener.onTouch(this, ev);
        }
        boolean handled = gestureDetector.onTouchEvent(ev);
        // On release, an offset left in the overshoot zone is set back to the nearest bound, and
        // the next layout jumps there.
        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
            final int left = getMinX();
            if(mCurrentX < left)
            {
                mNextX = left;
                requestLayout();
            }
            else
            {
                int right = getMaxX();
                if(mCurrentX > right)
                {
                    mNextX = right;
                    requestLayout();
                }
            }
        }
        return handled;
    }

    public void enableTouch()
    {
        touchEnabled = true;
    }

    @Override
    public int getFirstVisiblePosition()
    {
        return super.getFirstVisiblePosition();
    }

    @Override
    public void requestLayout()
    {
        // Repeated requests before the next onLayout are dropped.
        if(!layoutRequested)
        {
            layoutRequested = true;
            super.requestLayout();
        }
    }

    // smoothly scrolls to the given horizontal offset
    public synchronized void scrollTo(int x)
    {
        // Animates from the pending offset rather than the laid-out one, so a call during a drag
        // starts from the latest target.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        doLayout();
        // Cleared only after doLayout, so requestLayout calls made during it are dropped; that is
        // why doLayout posts requestLayoutRunnable instead of calling requestLayout.
        layoutRequested = false;
    }

    private void fireOnScroll()
    {
        if(scrollListener != null)
        {
            // Reports the adapter positions of the first and last child.
            scrollListener.onScroll(this, mLeftViewIndex + 1, rightViewIndex - 1);
        }
    }

    @Override
    public ListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Marks every nested ViewGroup for relayout, so a recycled view re-measures its whole tree for
     * the new item instead of keeping old measurements.
     */
    private void forceLayoutChildren(ViewGroup parent)
    {

        int count = parent.getChildCount();
        for(int i = 0; i < count; i++)
        {
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup)
            {
                child.forceLayout();
                forceLayoutChildren((ViewGroup) child);
            }
        }
    }

    /**
     * Adds a child at viewPos, 0 for the left end and -1 for the right end, without another layout
     * request, and measures it with at most the visible width and the view's height.
     */
    private void addAndMeasureView(View child, int viewPos)
    {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if(params == null)
        {
            // Views without layout params fill the parent by default, capped by the AT_MOST
            // measure specs below.
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if(child instanceof ViewGroup)
        {
            forceLayoutChildren((ViewGroup) child);
        }
        addViewInLayout(child, viewPos, params, true);
        child.forceLayout();
        child.measure(	MeasureSpec.makeMeasureSpec(getVisibleAreaWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    private boolean needsWidthRecalc = true;
    /**
     * Order matters: the data reset, the scroller step and the bound checks all settle mNextX
     * before dx is taken, and removal runs before filling so recycled views are available to the
     * adapter.
     */
    protected void doLayout()
    {
        if(mAdapter == null) return;

        if(centerContent && mMaxX == 0)
        {
            centerIfNeeded();
        }

        if(mDataChanged)
        {
            // resetPositions zeroes mCurrentX, so with mNextX restored the steps below rebuild the
            // children from item 0 and shift them left by the old offset, keeping the scroll
            // position.
            int oldCurrentX = mCurrentX;
            resetPositions();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            needsWidthRecalc = true;
            mDataChanged = false;
        }

        // computeScrollOffset is true while a fling or scrollTo animation runs, and it advances
        // that animation to the current time.
        if(mScroller.computeScrollOffset())
        {
            int scrollx = mScroller.getCurrX();
            setNextX(scrollx);
            float v = mScroller.getCurrVelocity();
            // Switches to fast above fastFlingVelocity while slow, and back to slow below
            // slowFlingVelocity while fast.
            if(isSlow) //only if already slow, call notifyFast
            {
                if(v > fastFlingVelocity)
                {
                    Timber.i("FLING!!!!!!!!!!v:" + v + " minimumFlingVelocity:" + fastFlingVelocity);
                    notifyFast();
                }
            }
            else
            {
                if(v < slowFlingVelocity)
                {
                    notifySlow();
                }
            }
        }

        int right = getMaxX();
        int left = getMinX();
        // Reaching a bound stops the animation and reports slow speed; with overshoot disabled the
        // offset is also clamped here.
        if(mNextX <= left)
        {
            if(!overshootEnabled)
            {
                mNextX = left;
            }
            mScroller.forceFinished(true);
            notifySlow();
        }
        else if(mNextX >= right)
        {
            if(!overshootEnabled)
            {
                mNextX = right;
            }
            mScroller.forceFinished(true);
            notifySlow();
        }



        // Positive dx moves the children right, toward the start of the list, and negative dx
        // moves them left.
        int dx = mCurrentX - mNextX;

        removeOffscreenViews(dx);
        fillBothSides(dx);
        // Uses the same shift as dx, since mCurrentX and mNextX are unchanged since dx was taken.
        positionItems(mCurrentX - mNextX);

        mCurrentX = mNextX;

        if(!mScroller.isFinished())
        {
            // Keeps the animation going by requesting another layout on a later message loop turn.
            post(requestLayoutRunnable);
        }
        else if(!mDataChanged)
        {
            // While the scroller is idle, the finish listener is called on every such layout pass,
            // including passes caused by drags.
            if(scrollerFinishListener != null)
            {
                scrollerFinishListener.onScrollFinish();
            }
        }
    }

    public interface ScrollerFinishListener
    {
        void onScrollFinish();
    }

    /**
     * Fills right from the last child's right edge, or from the saved rightEdge when no children
     * remain, then fills left from the first child's left edge, and finally reports indices that
     * left the visible range.
     */
    private void fillBothSides(int dx)
    {
        View lastChild = getChildAt(getChildCount() - 1);
        int edgeRight = 0;
        if(lastChild != null)
        {
            edgeRight = lastChild.getRight();
        }
        // A right edge of 0 is treated as having no child, so the edge saved by
        // removeOffscreenViews is used instead.
        edgeRight = edgeRight == 0 ? rightEdge : edgeRight;
        fillRight(edgeRight, dx);
        View firstChild = getChildAt(0);
        int edgeLeft = 0;
        if(firstChild != null)
        {
            edgeLeft = firstChild.getLeft();
        }
        fillLeft(edgeLeft, dx);
        notifyRemovedIndexes(mLeftViewIndex + 1, rightViewIndex - 1);
    }

    private void fillLeft(int leftEdge, int dx)
    {
        // Uses positions after the pending shift dx: items are added while the first child would
        // start right of 0 and earlier items remain.
        while(leftEdge + dx> 0 && mLeftViewIndex >= 0)
        {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureView(child, 0);
            int measuredWidth = child.getMeasuredWidth();
            leftEdge -= measuredWidth;
            updateWidthAt(mLeftViewIndex, measuredWidth);
            mLeftViewIndex--;
            // Lowering mDisplayOffset by the new width makes positionItems start the row one item
            // further left, so the existing children stay put.
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void fillRight(int rightEdge, int dx)
    {
        // Adds items until the last child, after the shift, reaches the view's width or the
        // adapter runs out.
        while(rightEdge + dx < getWidth() && rightViewIndex < mAdapter.getCount())
        {
            View child = mAdapter.getView(rightViewIndex, mRemovedViewQueue.poll(), this);
            Timber.i("queue size:" + mRemovedViewQueue.size());
            addAndMeasureView(child, -1);
            int measuredWidth = child.getMeasuredWidth();
            rightEdge += measuredWidth;
            updateWidthAt(rightViewIndex, measuredWidth);
            rightViewIndex++;
        }
    }

    private boolean overshootEnabled = true;

    public boolean isOvershootEnabled()
    {
        return overshootEnabled;
    }

    public void setOvershootEnabled(boolean overshootEnabled)
    {
        this.overshootEnabled = overshootEnabled;
    }

    private int getMaxX()
    {
        // The scroll limit is content width minus visible width, never negative: 10 items of 120
        // px in a 480 px view give 1200 - 480 = 720, and content narrower than the view gives 0,
        // so it cannot scroll.
        return Math.max((mMaxX - this.mMinX - getVisibleAreaWidth()),0);
    }


    protected int getVisibleAreaWidth()
    {
        // Subclasses can override this to change the width used for measuring children and for the
        // scroll limit.
        return getWidth();
    }

    protected  void getParams(Context context, AttributeSet attrs)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 100 dp to pixels, for example 200 px at density 2.0.
        overshootDistance = (int) (100 * density);
    }

    private OnScrollListener scrollListener;
    private IndexChangeListener indexChangeListener;
    private int lastLeftIndex = -1;
    private int lastRightIndex = Integer.MAX_VALUE;

    /**
     * Reports an index only when the range moved by exactly one since the last call: a visible
     * range going from 3..7 to 4..7 reports 3, and from 3..7 to 3..6 reports 7; jumps of more than
     * one report nothing.
     */
    private void notifyRemovedIndexes(int left, int right)
    {
        if(firstIndexPending)
        {
            lastLeftIndex = left;
            lastRightIndex = right;
            firstIndexPending = false;
        }
        if(lastLeftIndex == left - 1)
        {
            Timber.i("OUT FROM LEFT:" + lastLeftIndex);
            if(indexChangeListener != null)
            {
                indexChangeListener.onSomeIndexRemoved(lastLeftIndex);
            }
            else
            {
                Timber.i("indexChangeListener is null");
            }
        }
        if(right == lastRightIndex -1)
        {
            Timber.i("OUT FROM Right:" + lastRightIndex);
            if(indexChangeListener != null)
            {
                indexChangeListener.onSomeIndexRemoved(lastRightIndex);
            }
            else
            {
                Timber.i("indexChangeListener is null");
            }

        }
        lastLeftIndex = left;
        lastRightIndex = right;
    }

    /**
     * Width in pixels for each adapter position; positions not yet measured hold the estimate from
     * updateScrollRange.
     */
    private final List<Integer> childWidths = new ArrayList<>();

    /**
     * Brings childWidths to the adapter's count, trimming from the end or filling with newWidth as
     * an estimate, and keeps mMaxX as their sum; for example, 10 items with the first measured at
     * 120 px give mMaxX 1200. It then clamps mNextX into the new bounds.
     */
    private void updateScrollRange(int newWidth)
    {
        int oldMaxX = mMaxX;
        int visibleArea = getVisibleAreaWidth();

        while(childWidths.size() > mAdapter.getCount())
        {
            int removeWidth = childWidths.remove(childWidths.size() - 1);
            mMaxX -= removeWidth;
            if(centerContent)
            {
                if(oldMaxX > visibleArea)
                {
                    if(mMaxX < visibleArea)
                    {
                        int leftAdjust = (visibleArea - mMaxX) / 2;
                        mMaxX += leftAdjust;
                        mMinX += leftAdjust;
                    }
                }
                else
                {
                    mMaxX += removeWidth / 2;
                    mMinX += removeWidth / 2;
                }
            }

        }

        while(childWidths.size() < mAdapter.getCount())
        {
            childWidths.add(newWidth);
            mMaxX += newWidth;
            if(centerContent)
            {
                if(oldMaxX < visibleArea)
                {
                    if(mMaxX - mMinX < visibleArea)
                    {
                        mMinX -= newWidth / 2;
                        mMaxX -= newWidth / 2;
                    }
                    else
                    {
                        mMaxX -= mMinX;
                        mMinX = 0;
                    }
                }
            }

        }
        if(mNextX < getMinX())
        {
            mNextX = getMinX();
        }
        else if(mNextX > getMaxX())
        {
            mNextX = getMaxX();
        }
        // When the range grows, restarts the scroller at mNextX with zero velocity and the new
        // limits.
        if(mMaxX > oldMaxX)
        {
            mScroller.fling(mNextX, 0, 0, 0, getMinX(), getMaxX(), 0, 0);
        }

    }


    /**
     * Sets up the scroller and the gesture detector before the first layout.
     */
    private void initView()
    {
        resetPositions();
    }

    /**
     * Recreating the Scroller and GestureDetector also drops any running animation and any partly
     * tracked gesture; the detector is not created in edit mode.
     */
    private synchronized void resetPositions()
    {

        mLeftViewIndex = -1;
        rightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;

        Context context = getContext();
        this.mScroller = new Scroller(context);
        if(!this.isInEditMode())
        {
            gestureDetector = new GestureDetector(getContext(), mOnGesture);
        }
    }

    /**
     * Lays the children edge to edge from mDisplayOffset + mMinX using their measured sizes, all
     * aligned to the top.
     */
    protected void positionItems(int dx)
    {
        if(getChildCount() > 0)
        {
            mDisplayOffset += dx;
            int left = mDisplayOffset + mMinX;
            for(int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);

                int right = left + child.getMeasuredWidth();
                int top = 0;
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
                left += child.getMeasuredWidth();
            }
        }

    }

    /**
     * Removes children that would lie fully off the left or right after shifting by dx, queueing
     * them for reuse and moving the index bounds inward.
     */
    private void removeOffscreenViews(int dx)
    {
        View child = getChildAt(0);
        rightEdge = 0;
        boolean rightEdgeSet = false;
        while(child != null && child.getRight() + dx <= 0)
        {

            if(!rightEdgeSet)
            {
                // Saved once before the first left removal, since all children may be removed and
                // fillBothSides then needs the old right edge.
                rightEdge = getChildAt(getChildCount() - 1).getRight();
                rightEdgeSet = true;
            }
            // Adds the removed width so the remaining children keep their positions.
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);

        }

        child = getChildAt(getChildCount() - 1);
        while(child != null && child.getLeft() + dx >= getWidth())
        {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Clears children, widths, bounds and the recycle queue; needsWidthRecalc makes the next
     * measured item size the estimate for all items.
     */
    private synchronized void reset()
    {
        resetPositions();
        removeAllViewsInLayout();
        requestLayout();

        rightEdge = 0;
        childWidths.clear();
        mMaxX = 0;
        mMinX = 0;
        needsWidthRecalc = true;
        mRemovedViewQueue.clear();

    }

    /**
     * Runs updateScrollRange on the first measurement after a reset or data change, then replaces
     * the stored width for index and adjusts mMaxX by the difference: an item estimated at 120 px
     * that measures 150 px adds 30.
     */
    private void updateWidthAt(int index, int width)
    {
        if(needsWidthRecalc)
        {
            needsWidthRecalc = false;
            updateScrollRange(width);
        }
        // Indices outside childWidths are ignored.
        if(index < childWidths.size() && index >= 0)
        {
            int oldWidth = childWidths.get(index);
            childWidths.set(index, width);
            int diff = width - oldWidth;

            if(centerContent)
            {
                mMaxX += diff / 2;
                mMinX -= diff / 2;
                if(mMinX < 0)
                {
                    mMaxX -= mMinX;
                    mMinX = 0;
                }
            }
            else
            {
                mMaxX += diff;
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Unregisters from the old adapter so it stops triggering layouts here; a null adapter
        // throws at registerDataSetObserver.
        if(mAdapter != null)
        {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        itemStride = 1;
        reset();
    }

    public void setSpeedListener(SpeedListener speedListener)
    {
        this.speedListener = speedListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    public void setExternalGestureListener(GestureDetector gestureDetector)
    {
        this.externalGestureDetector = gestureDetector;
    }

    public void setIndexChangeListener(IndexChangeListener indexChangeListener)
    {
        Timber.i("setIndexChangeListener:" + indexChangeListener);
        this.indexChangeListener = indexChangeListener;
    }

    public void setExternalTouchListener(OnTouchListener touchListener)
    {
        externalTouchListener = touchListener;
    }

    public interface OnScrollListener
    {
        void onScroll(HorizontalListView view, int firstIndex, int lastIndex);

    }

    @Override
    public View getSelectedView()
    {
        return null;
    }

    @Override
    public void setSelection(int position)
    {
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClicked = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        mOnItemLongClicked = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        mOnItemSelected = listener;
    }

    public synchronized boolean isScrollEnabled()
    {
        return scrollEnabled;
    }

    /**
     * Shares the lock held by the gesture handlers; when false, drags and flings are consumed
     * without moving the list.
     */
    public synchronized void setScrollEnabled(boolean scrollEnabled)
    {
        this.scrollEnabled = scrollEnabled;
    }

    public void setOnFlingFinishHelper(OnFlingFinishHelper onFlingFinishHelper)
    {
        // The list then feeds the helper's own detector every touch event and calls the helper
        // when a layout pass ends with the scroller idle.
        this.externalGestureDetector = onFlingFinishHelper.helperDetector;
        this.scrollerFinishListener = onFlingFinishHelper;
    }

    /**
     * Remembers the last gesture its detector saw and calls onFlingFinishCallback once after a
     * scroll or fling, when the list reports the scroller finished; clearing lastGesture prevents
     * repeats until the next scroll or fling. Its handlers return false so they claim no events.
     */
    public static abstract class OnFlingFinishHelper extends GestureDetector.SimpleOnGestureListener implements ScrollerFinishListener
    {
        private String lastGesture;
        private final Context context;
        private final GestureDetector helperDetector;

        public OnFlingFinishHelper(Context context)
        {
            super();
            this.context = context;
            lastGesture = "";
            helperDetector = new GestureDetector(this.context, this);
        }

        public abstract void onFlingFinishCallback();

        @Override
        public void onScrollFinish()
        {
            if(lastGesture.equals("fling") || lastGesture.equals("scroll"))
            {
                lastGesture = "";
                onFlingFinishCallback();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            lastGesture = "tapup";
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            lastGesture = "press";
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            lastGesture = "scroll";
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            lastGesture = "fling";
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }
    }

    private void notifyFast()
    {
        if(isSlow)
        {
            isSlow = false;
            if(speedListener != null)
            {
                speedListener.onFast();
            }
        }
    }

    private void notifySlow()
    {
        if(!isSlow)
        {

            Timber.i("!!!!!!!!!!Slow hit edge" + " minimumFlingVelocity:" + fastFlingVelocity);

            isSlow = true;
            if(speedListener != null)
            {
                speedListener.onSlow();
            }
        }
    }

    /**
     * Caps the target at the overshoot limit past either bound, or at the bound itself when
     * overshoot is off: with max 720 and overshoot 100, a target of 900 becomes 820.
     */
    protected void setNextX(int scrollx)
    {
        if(scrollx < getMinX())
        {
            int left = overshootEnabled ? getMinX() - overshootDistance : getMinX();
            mNextX = (scrollx < left) ? left : scrollx;
        }
        else
        {
            int right = overshootEnabled ? getMaxX() + overshootDistance : getMaxX();
            mNextX = (scrollx > right) ? right : scrollx;
        }
    }

    private boolean scrollEnabled = true;

    private void centerIfNeeded()
    {
        if(centerContent)
        {
            mMaxX = getVisibleAreaWidth() / 2;
            mMinX = mMaxX;
        }
    }

    /**
     * The lower bound of the scroll offset is fixed at 0; mMinX shifts child positions instead.
     */
    private int getMinX()
    {
        return 0;
    }
}
