/*
 * Nothing here stores the options of non-network spaces: they get fresh defaults on every request,
 * while network spaces keep one options object per space id. A null SpaceInfo stands for the
 * current community. Callers read through getCachedOptions, replace entries through
 * updateCachedOptions, and drop them through removeQueryCache.
 */
package com.syrino.android.models.global;

import android.util.LongSparseArray;

import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.json.data.FeedQueryEntry;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Caches the feed query options (sort and filters) of network spaces, keyed by space id.
 */
public class FeedQueryCache
{
    /**
     * Static, so the cached entries last as long as the process and are shared by every caller.
     */
    private static final LongSparseArray<FeedQueryOptions> optionsBySpace = new LongSparseArray<>();

    /**
     * Returns a new object on each call, built from the space's default sort id and sort entry.
     */
    public static FeedQueryOptions getDefaultOptions(SpaceInfo spaceInfo)
    {
        FeedQueryOptions options = new FeedQueryOptions(spaceInfo.getDefaultFeedSortId());
        options.setSort(spaceInfo.getDefaultFeedSortEntry());
        return options;
    }

    /**
     * Adds the first filter whose id equals the id mapped from the content type. For network
     * spaces the result overwrites any cached entry, which discards earlier sort or filter
     * choices. A blank content type returns plain defaults and caches nothing.
     */
    public static FeedQueryOptions getDefaultOptions(SpaceInfo spaceInfo, String contentType)
    {
        if (spaceInfo == null)
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        if (spaceInfo == null || StringUtils.isBlank(contentType))
        {
            return getDefaultOptions(spaceInfo);
        }

        FeedQueryOptions options  = getDefaultOptions(spaceInfo);
        List<FeedQueryEntry> filters = spaceInfo.getFeedFilters();

        String filterIdFromContentType = FeedQueryEntry.getFilterIdFromContentType(contentType);
        for(FeedQueryEntry filter : filters)
        {
            if(filter.id.equals(filterIdFromContentType))
            {
                options.addFilter(filter);
                break;
            }
        }

        if (spaceInfo.isNetwork())
        {
            optionsBySpace.put(spaceInfo.getSpaceId(), options);
        }

        return options;
    }

    /**
     * Returns the cached object itself, so changes made to it by a caller live on in the cache. A
     * missing network entry is filled with defaults on first read.
     */
    public static FeedQueryOptions getCachedOptions(SpaceInfo spaceInfo)
    {
        if (spaceInfo != null && !spaceInfo.isNetwork())
        {
            return getDefaultOptions(spaceInfo);
        }

        if (spaceInfo == null)
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        if (optionsBySpace.indexOfKey(spaceInfo.getSpaceId()) < 0)
        {
            // entry doesn't exist in cache, so generate default for the space and insert into cache
            FeedQueryOptions freshOptions = getDefaultOptions(spaceInfo);
            optionsBySpace.put(spaceInfo.getSpaceId(), freshOptions);
        }

        return optionsBySpace.get(spaceInfo.getSpaceId());
    }

    public static void updateCachedOptions(SpaceInfo spaceInfo, FeedQueryOptions updatedValues)
    {
        if (spaceInfo != null && !spaceInfo.isNetwork())
        {
            return;
        }

        if (spaceInfo == null)
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        // Only existing entries are replaced; a space that was never read through getCachedOptions
        // gets no entry here.
        if (optionsBySpace.indexOfKey(spaceInfo.getSpaceId()) >= 0)
        {
            // entry exists, to update the cache, replace existing entry with new values
            optionsBySpace.put(spaceInfo.getSpaceId(), updatedValues);
        }
    }

    public static void removeQueryCache(SpaceInfo spaceInfo)
    {
        if (spaceInfo != null && !spaceInfo.isNetwork())
        {
            return;
        }

        // A null SpaceInfo removes the entry stored under the current community's id.
        long spaceId = spaceInfo == null ? Community.current().getId() : spaceInfo.getSpaceId();
        optionsBySpace.remove(spaceId);
    }
}
