package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view that settles one item at a time in its center after a fling or a drag, like a
 * pager (carousels of communities and faces).
 */
public class SnappyRecyclerView extends RecyclerView
{
    public SnappyRecyclerView(@NonNull Context context)
    {
        this(context, null);
    }

    public SnappyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SnappyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
