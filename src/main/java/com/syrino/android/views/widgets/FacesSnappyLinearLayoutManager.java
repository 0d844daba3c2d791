package com.syrino.android.views.widgets;

import android.content.Context;

import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * Layout manager of the face carousel of the feed: the item settled in the center is the current
 * page.
 */
public class FacesSnappyLinearLayoutManager extends SnappyLinearLayoutManager
{
    public FacesSnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout,
                                    MNConsumer<Integer> onPageChanged)
    {
        super(context, orientation, reverseLayout, onPageChanged);
    }
}
