package com.syrino.android.views.callbacks;

/**
 * A screen that shows a feed and can fetch its next page or reload it from the start.
 */
public interface FeedInterface
{
    void fetchFeed();

    void refreshFeed();

    boolean isRefreshing();
}
