/*
 * A RecyclerView subclass whose only added behaviour is in onDetachedFromWindow; all three
 * constructors forward unchanged to RecyclerView.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.presenters.utils.Log;

import timber.log.Timber;

// This is used to handle null pointers inside the RecyclerView's onDetachedFromWindow
public class MBRecyclerView extends RecyclerView
{
    public MBRecyclerView(Context context)
    {
        super(context);
    }

    public MBRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MBRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Only NullPointerException is caught; any other exception still propagates. If super
        // throws partway, RecyclerView's detach steps after that point do not run.
        try
        {
            super.onDetachedFromWindow();
        }
        catch(NullPointerException e)
        {
            // Logged as a warning through Timber, with the full stack trace as text.
            Timber.w(Log.getStackTrace(e));
        }
    }
}
