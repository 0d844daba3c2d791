/*
 * Holds a single app-wide "feed is dirty" flag, created lazily on the first getInstance call.
 * Callers raise it with setIsFeedDirty and clear it with reset.
 */
package com.syrino.android.presenters;

public class FeedStatus
{
    /**
     * Starts false, and reset returns it to that same state.
     */
    private boolean feedDirty = false;
    private static FeedStatus instance;

    public static FeedStatus getInstance() {
        if (instance == null) {
            instance = new FeedStatus();
        }

        return instance;
    }

    public void reset() {
        this.feedDirty = false;
    }

    public boolean isFeedDirty() {
        return feedDirty;
    }

    public void setIsFeedDirty(boolean feedDirty) {
        this.feedDirty = feedDirty;
    }
}
