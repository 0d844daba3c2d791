package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List view that takes any number of scroll listeners (a plain ListView keeps only one) and finds
 * the row view of a visible position.
 */
public class CustomListView extends ListView
{
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private OnScrollListener scrollListener;

    public CustomListView(Context context)
    {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                for (OnScrollListener listener : getScrollListeners())
                {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                for (OnScrollListener listener : getScrollListeners())
                {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Kept beside the listeners added with addScrollListener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener)
    {
        this.scrollListener = listener;
    }

    public void addScrollListener(OnScrollListener listener)
    {
        scrollListeners.add(listener);
    }

    /**
     * The row view of an adapter position (headers counted) while it is on screen, else null.
     */
    public View getVisibleViewByPosition(int position)
    {
        int childIndex = position - getFirstVisiblePosition();
        if (childIndex < 0 || childIndex >= getChildCount()) return null;
        return getChildAt(childIndex);
    }

    private List<OnScrollListener> getScrollListeners()
    {
        List<OnScrollListener> listeners = new ArrayList<>(scrollListeners);
        if (scrollListener != null) listeners.add(0, scrollListener);
        return listeners;
    }
}
