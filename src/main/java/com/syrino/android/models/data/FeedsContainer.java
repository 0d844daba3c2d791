/*
 * Keeps the feed as an ordered list of FeedCard objects plus a map from feed id to the same cards.
 * Every add, remove and reload updates both, so id lookups match the display order. addFeeds
 * records the last card's position as the max position. Feeds can be written as JSON with a server
 * timestamp to shared preferences. An in-memory snapshot of the unfiltered list serves as the
 * baseline for the new-activity check, and a dismiss-confirmation flag is loaded by initialize and
 * saved by confirmDismissFeed.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import timber.log.Timber;

public class FeedsContainer implements Serializable
{
    public boolean moreFeeds = true;

    private List<FeedCard> mFeedsList        = new ArrayList<>();
    /**
     * Shallow copy taken by setCachedUnfilteredFeed. While it is non-empty it is the comparison
     * baseline and blocks cacheTopFeeds.
     */
    private List<FeedCard> mCachedUnfilteredFeed = new ArrayList<>();
    private HashMap<String, FeedCard> mFeedsMap = new HashMap<>();

    private String mMaxPosition;
    private boolean mConfirmedDismissFeed = false;

    private static final String POST_PREFIX = "post_";

               public FeedsContainer()                                       { }

    public void addFeeds(List<FeedData> feeds)
    {
        for (FeedData data : feeds)
        {
            // Ids already present are skipped, so an overlapping page adds only its new cards.
            if (!mFeedsMap.containsKey(data.id))
            {
                FeedCard card = new FeedCard(data);
                mFeedsList.add(card);
                mFeedsMap.put(data.id, card);
            }
        }

        updateMaxPosition();
    }

    public void addFeedAtBeginning(FeedData data)
    {
        // There is no duplicate check or max position update here. An id already present appears
        // twice in the list, while the map keeps only the new card.
        FeedCard card = new FeedCard(data);
        mFeedsList.add(0, card);
        mFeedsMap.put(data.id, card);
    }

    public void reloadFeeds(List<FeedData> feeds)
    {
        reloadFeeds(feeds, false);
    }

    public void reloadFeeds(List<FeedData> feeds,
                            boolean         cacheResult)
    {
        // Both collections are emptied first so that the duplicate check in addFeeds doesn't skip
        // cards that were also in the old feed.
        mFeedsList.clear();
        mFeedsMap.clear();
        addFeeds(feeds);
        if (cacheResult) { cacheFeeds(feeds); }
    }

    public boolean updateFeed(FeedData feed)
    {
        FeedCard card = mFeedsMap.get(feed.id);
        if (card != null)
        {
            card.updateWithFeed(feed);
            return true;
        }
        return false;
    }

    public boolean updatePost(PostData post)
    {
        // Post cards are keyed with the prefix, so post id 42 is looked up as post_42.
        String feedId = POST_PREFIX + post.id;
        FeedCard card = mFeedsMap.get(feedId);
        if (card != null)
        {
            card.feedData.post.updatePost(post);
            return true;
        }
        return false;
    }

    public void removeCardWithId(String id)
    {
        for (FeedCard card : mFeedsList)
        {
            // Breaks right after removing, since continuing the for-each iterator over a changed
            // list would throw ConcurrentModificationException.
            if (card.getFeedId().equals(id))
            {
                removeCard(card);
                break;
            }
        }
    }

    public void removePostWithId(long id)
    {
        int size = mFeedsList.size();
        for (int i = 0; i < size; i++)
        {
            if (mFeedsList.get(i).getPostId() == id)
            {
                // Returns at once so the loop never reads past the shortened list with the old
                // size.
                FeedCard removed = mFeedsList.remove(i);
                mFeedsMap.remove(removed.feedData.id);
                return;
            }
        }
    }

    public void removeCard(FeedCard card)
    {
        mFeedsList.remove(card);
        mFeedsMap.remove(card.feedData.id);
    }

    public void clearFeeds()
    {
        mFeedsList.clear();
        mFeedsMap.clear();
        mMaxPosition = null;
    }

    public void cacheTopFeeds()
    {
        if (!hasCachedUnfilteredFeed())
        {
            // Caches at most ten cards, counted from the top: four cards cache four, and thirty
            // cache ten.
            int maxCachedFeedSize = 10;
            int numFeedsToCache = Math.min(mFeedsList.size(), maxCachedFeedSize);
            List<FeedData> topFeeds = new ArrayList<>(numFeedsToCache);
            for (int i = 0; i < numFeedsToCache; i++)
            {
                topFeeds.add(mFeedsList.get(i).feedData);
            }
            cacheFeeds(topFeeds);
        }
    }

    public void cacheFeeds(List<FeedData> feeds)
    {
        String json = JsonConverter.serializeFeedData(feeds);
        SharedPrefUtil.putLong(SharedPrefsConfig.getCachedFeedKeyTimestamp(), TimeKeeper.getInstance().getServerTimeMillis());
        SharedPrefUtil.putString(SharedPrefsConfig.getCachedFeedKey(), json);
    }

    public void setCachedUnfilteredFeed()
    {
        mCachedUnfilteredFeed = new ArrayList<>(mFeedsList);
    }

    public void clearCachedUnfilteredFeed()
    {
        mCachedUnfilteredFeed = new ArrayList<>();
    }

    public void clearMaxPosition()
    {
        mMaxPosition = null;
    }

    @Nullable
    public String getMaxPosition()
    {
        return mMaxPosition;
    }

    public void initialize()
    {
        mConfirmedDismissFeed = SharedPrefUtil.getBoolean("pref_confirm_dismiss_feed", false);
    }

    public int size()
    {
        return mFeedsList.size();
    }

    public FeedCard getFeed(int index)
    {
        // An index such as -1 or size() gets a fresh placeholder card over an empty PostData
        // instead of an exception.
        if (index > -1 && index < mFeedsList.size())
        {
            return mFeedsList.get(index);
        }

        // Otherwise return an empty feed card
        return new FeedCard(new Post(new PostData()));
    }

    public boolean isDismissFeedConfirmed()
    {
        return mConfirmedDismissFeed;
    }

    /**
     * @return True if the first or second card of the reloaded feed differs from the current feed.
     */
    public boolean shouldShowNewActivity(List<FeedData> reloadedFeed)
    {
        // A held snapshot is preferred over the live list. With no old cards there is nothing to
        // compare, so no badge is shown.
        List<FeedCard> oldFeeds = hasCachedUnfilteredFeed() ? mCachedUnfilteredFeed : mFeedsList;
        if (oldFeeds.isEmpty())
        {
            return false;
        }

        // If the reloaded feed has any cards not in the current feed, then show a New Activity badge.
        // Simplified to just the first two cards:
        boolean firstCardAdded = !reloadedFeed.isEmpty()  && !reloadedFeed.get(0).id.equals(oldFeeds.get(0).getFeedId());
        // For old [a, b], new [a, c] gives true and new [a] gives false. Old [a] with new [a, b]
        // also gives true, since a missing old second card counts as changed.
        boolean secondCardAdded = reloadedFeed.size() > 1 && (oldFeeds.size() < 2 || !reloadedFeed.get(1).id.equals(oldFeeds.get(1).getFeedId()));
        boolean showNewActivity = firstCardAdded || secondCardAdded;

        Timber.d("Checking if feed should show New Activity badge:"             +
                     "\nUsing cached unfiltered feed? %s"                          +
                     "\nFirst item ID in old and new feeds (respectively): '%s' '%s'," +
                     "\nSecond item ID in old and new feeds (respectively): '%s' '%s'," +
                     "\nShow new activity? %s",
                 hasCachedUnfilteredFeed(),
                 oldFeeds.size() > 0 ? getFeed(0).getFeedId() : "none",
                 reloadedFeed.size() > 0 ? reloadedFeed.get(0).id : "none",
                 oldFeeds.size() > 1 ? getFeed(1).getFeedId() : "none",
                 reloadedFeed.size() > 1 ? reloadedFeed.get(1).id : "none",
                 showNewActivity);

        return showNewActivity;
    }

    public void confirmDismissFeed()
    {
        mConfirmedDismissFeed = true;
        // Saved under the same key that initialize reads, so the confirmation survives restarts.
        SharedPrefUtil.putBoolean("pref_confirm_dismiss_feed", mConfirmedDismissFeed);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateMaxPosition()
    {
        if (!mFeedsList.isEmpty())
        {
            this.mMaxPosition = mFeedsList.get(mFeedsList.size() - 1).feedData.position;
        }
        else
        {
            clearMaxPosition();
        }
    }

    private boolean hasCachedUnfilteredFeed()
    {
        return !mCachedUnfilteredFeed.isEmpty();
    }

    //endregion
}
