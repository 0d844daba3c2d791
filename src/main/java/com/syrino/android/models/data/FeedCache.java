/*
 * Pairs a list of feed data with the id of the user it belongs to, and is serializable so the pair
 * can be stored and read back as one object.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.FeedData;

import java.io.Serializable;
import java.util.List;

public class FeedCache implements Serializable
{
    private long mUserId;
    private List<FeedData> mFeedData;

    public FeedCache(long userId, List<FeedData> feedData)
    {
        mUserId = userId;
        // The list reference is kept as given, so later changes to that list show through this
        // cache.
        mFeedData = feedData;
    }

    public long getUserId()
    {
        return mUserId;
    }

    public void setUserId(long userId)
    {
        mUserId = userId;
    }

    public List<FeedData> getFeedData()
    {
        return mFeedData;
    }

    public void setFeedData(List<FeedData> feedData)
    {
        mFeedData = feedData;
    }
}
