/*
 * Decides whether a feed fragment should reload, which needs the shared FeedStatus singleton to
 * report the feed dirty, the fragment to not be refreshing already, and the fragment's type to
 * allow it.
 */
package com.syrino.android.utils;

import com.syrino.android.presenters.FeedStatus;
import com.syrino.android.views.callbacks.FeedInterface;
import com.syrino.android.views.fragments.EventsListFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.profile.UserFragment;

public class DirtyFeedUtils
{
    public static void refreshFeedIfNeeded(FeedInterface fragment)
    {
        if (shouldRefresh(fragment))
            fragment.refreshFeed();
    }

    private static boolean shouldRefresh(FeedInterface fragment)
    {
        return FeedStatus.getInstance().isFeedDirty() && !fragment.isRefreshing() && isRefreshSafeForFeedFragmentType(fragment);
    }

    private static boolean isRefreshSafeForFeedFragmentType(FeedInterface feedInterface)
    {
        // Filtered feeds refresh only while no topic filter is active, profile and events list
        // fragments are never refreshed here, and any other FeedInterface is.
        if (feedInterface instanceof FilteredFeedFragment)
            return !((FilteredFeedFragment) feedInterface).isFilteringTopic();
        else if (feedInterface instanceof UserFragment)
            return false;
        else if (feedInterface instanceof EventsListFragment)
            return false;
        else
            return true;
    }
}
