package com.syrino.android.views.widgets;

import android.content.Context;

import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * Layout manager of the community carousel of network discovery: the item settled in the center
 * is the current page.
 */
public class CommunitiesSnappyLinearLayoutManager extends SnappyLinearLayoutManager
{
    public CommunitiesSnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout,
                                                MNConsumer<Integer> onPageChanged)
    {
        super(context, orientation, reverseLayout, onPageChanged);
    }
}
