/*
 * Fetches pages of feed items through NetworkPresenter and, on success, stores them in one of two
 * places. The general feed goes into the shared AppModel, and a space feed goes into a
 * FeedsContainer that the caller supplies. Each public method passes the request to
 * NetworkPresenter with a success lambda and hands the caller's onError straight through, so
 * failures never reach the handlers here. The success handlers work out whether the page replaces
 * or extends the stored list, apply the items, and only then run onComplete. That order means
 * onComplete always sees the updated data.
 */
package com.syrino.android.presenters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.fragments.MBFragment;

public class FeedPresenter
{
    /**
     * Requests the general feed at a given position and tag. The caller decides through reset
     * whether the result is also re-cached, and the items end up in AppModel's shared feed list.
     */
    public static void getNetworkFeedByPosition(@NonNull MBFragment fragment,
                                                @Nullable MNAction onComplete,
                                                @Nullable MNConsumer<CommandError> onError,
                                                int position,
                                                String type,
                                                String tag,
                                                boolean reset,
                                                FeedQueryOptions feedQueryOptions)
    {
        NetworkPresenter.getFeed(fragment, data -> handleFeedByPosition(onComplete, reset, data),
                onError, position, tag, feedQueryOptions);
    }

    /**
     * Accepts the page as a raw ListData and forwards it unchanged, with the caller's reset flag,
     * to the shared caching step.
     */
    private static void handleFeedByPosition(MNAction onComplete, boolean reset, ListData data)
    {
        cacheAndAddFeeds(onComplete, reset, data);
    }

    // do not call with page = 0 -- API pagination is 1-indexed
    public static void getNetworkFeedByPage(@NonNull MBFragment fragment,
                                            @Nullable MNAction onComplete,
                                            @Nullable MNConsumer<CommandError> onError,
                                            int page,
                                            int perPage,
                                            boolean reset,
                                            FeedQueryOptions feedQueryOptions)
    {
        // Unlike the space-feed page variant, reset is not derived from the page number here: page
        // 1 with reset false still only appends.
        NetworkPresenter.getFeed(fragment, data -> handleFeedByPage(onComplete, reset, data), onError, page, perPage, feedQueryOptions);
    }

    private static void handleFeedByPage(MNAction onComplete, boolean reset, ListData data)
    {
        cacheAndAddFeeds(onComplete, reset, data);
    }

    /**
     * Loads a space's feed into the caller's FeedsContainer rather than into AppModel, so each
     * container keeps its own list and its own moreFeeds flag.
     */
    public static void getSpaceFeedByPosition(@NonNull MBFragment fragment,
                                              long spaceId,
                                              FeedsContainer feedsContainer,
                                              @Nullable MNAction onComplete,
                                              @Nullable MNConsumer<CommandError> onError,
                                              int perPage,
                                              String type,
                                              String tag,
                                              Long profileId,
                                              FeedQueryOptions feedQueryOptions)
    {
        NetworkPresenter.getSpaceFeed(fragment, spaceId, data -> handleSpaceFeedByPosition(onComplete, feedsContainer,
                tag, data), onError, perPage, tag, profileId, feedQueryOptions);
    }

    private static void handleSpaceFeedByPosition(MNAction onComplete, FeedsContainer feedsContainer,
                                                  String tag, ListData data)
    {
        // Whether to replace the list depends only on whether a tag was given. With tag null the
        // container's feeds are reloaded from this page; with a tag such as "news" the page is
        // appended to what is already there.
        applyFeedsToContainer(onComplete, feedsContainer, tag == null, data);
    }

    // do not call with page = 0 -- API pagination is 1-indexed
    public static void getSpaceFeedByPage(@NonNull MBFragment fragment,
                                          long spaceId,
                                          FeedsContainer feedsContainer,
                                          @Nullable MNAction onComplete,
                                          @Nullable MNConsumer<CommandError> onError,
                                          int page,
                                          int perPage,
                                          Long profileId,
                                          FeedQueryOptions feedQueryOptions)
    {
        NetworkPresenter.getSpaceFeed(fragment, spaceId, data -> handleSpaceFeedByPage(onComplete, feedsContainer,
                page, data), onError, page, perPage, profileId, feedQueryOptions);
    }

    private static void handleSpaceFeedByPage(MNAction onComplete, FeedsContainer feedsContainer,
                                              int page, ListData data)
    {
        // The first page restarts the list and later pages extend it. For example, page 1 calls
        // reloadFeeds, while pages 2 and 3 call addFeeds in the order their responses arrive.
        applyFeedsToContainer(onComplete, feedsContainer, page == 1, data);
    }

    /**
     * With reset true, the items are first handed to the feeds store's cacheFeeds and then still
     * added through addFeeds, so a reset does both steps. An empty page is passed to both calls
     * just the same.
     */
    private static void cacheAndAddFeeds(MNAction onComplete, boolean reset, ListData<FeedData> data)
    {
        if (reset)
        {
            AppModel.getInstance().getFeeds().cacheFeeds(data.items);
        }
        AppModel.getInstance().addFeeds(data.items);

        if (onComplete != null)
        {
            onComplete.run();
        }
    }

    private static void applyFeedsToContainer(MNAction onComplete, FeedsContainer feedsContainer,
                                              boolean reset, ListData<FeedData> data)
    {
        if (reset)
        {
            feedsContainer.reloadFeeds(data.items);
        }
        else
        {
            feedsContainer.addFeeds(data.items);
        }

        // An empty page marks the container as exhausted. The shown code only ever sets moreFeeds
        // to false, never back to true, so anything that pages on moreFeeds stops after the first
        // empty response.
        if (data.items.isEmpty())
        {
            feedsContainer.moreFeeds = false;
        }

        // onComplete is optional and runs only after the container has been updated and moreFeeds
        // adjusted.
        if (onComplete != null)
        {
            onComplete.run();
        }
    }
}
