package com.syrino.android.models.data.query;

import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.FeedQueryEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The filters and the sort a feed is asked for. Without a chosen sort the space's default sort
 * applies; options with no filters and the default sort are the default options.
 */
public class FeedQueryOptions implements Serializable
{
    private String defaultSortId;
    private FeedQueryEntry sort;
    private final List<FeedQueryEntry> filters = new ArrayList<>();

    public FeedQueryOptions(String defaultSortId)
    {
        this.defaultSortId = defaultSortId;
    }

    /**
     * An independent copy: changing the copy's filters or sort leaves these options as they are.
     */
    public FeedQueryOptions copy()
    {
        FeedQueryOptions copy = new FeedQueryOptions(defaultSortId);
        copy.sort = sort;
        copy.filters.addAll(filters);
        return copy;
    }

    //region Sort
    /**
     * A null entry goes back to the default sort.
     */
    public void setSort(FeedQueryEntry sort)
    {
        this.sort = sort;
    }

    private String getSortId()
    {
        return sort != null ? sort.id : defaultSortId;
    }

    public boolean isSort(String sortId)
    {
        return StringUtils.equals(getSortId(), sortId);
    }

    public boolean isDefaultSort()
    {
        return isSort(defaultSortId);
    }

    /**
     * Null for the default sort, so the request leaves the sort to the server.
     */
    public String getSortQueryValue()
    {
        return isDefaultSort() || StringUtils.isBlank(getSortId()) ? null : getSortId();
    }
    //endregion

    //region Filters
    /**
     * A filter already held under the same id is not added twice.
     */
    public void addFilter(FeedQueryEntry filter)
    {
        if (filter != null && !hasFilter(filter.id))
        {
            filters.add(filter);
        }
    }

    public void removeFilter(String filterId)
    {
        filters.removeIf(filter -> StringUtils.equals(filter.id, filterId));
    }

    public void clearFilters()
    {
        filters.clear();
    }

    public boolean hasFilter(String filterId)
    {
        for (FeedQueryEntry filter : filters)
        {
            if (StringUtils.equals(filter.id, filterId))
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasFilters()
    {
        return !filters.isEmpty();
    }

    /**
     * The filter ids in the order they were added; null without filters, so none are sent.
     */
    public String[] getFilterQueryValue()
    {
        if (filters.isEmpty())
        {
            return null;
        }

        String[] ids = new String[filters.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = filters.get(i).id;
        }
        return ids;
    }
    //endregion

    public boolean isDefault()
    {
        return !hasFilters() && isDefaultSort();
    }

    /**
     * The filters, plus one for a sort other than the default.
     */
    public int getFilterAndSortCount()
    {
        return filters.size() + (isDefaultSort() ? 0 : 1);
    }

    /**
     * Matches these options with the entries the space offers now: filters it no longer offers are
     * dropped, and a sort it no longer offers gives way to its default sort.
     */
    public void synchronize(SpaceInfo spaceInfo)
    {
        defaultSortId = spaceInfo.getDefaultFeedSortId();

        List<FeedQueryEntry> offeredFilters = spaceInfo.getFeedFilters();
        List<FeedQueryEntry> keptFilters = new ArrayList<>();
        for (FeedQueryEntry offered : offeredFilters)
        {
            if (hasFilter(offered.id))
            {
                keptFilters.add(offered);
            }
        }
        filters.clear();
        filters.addAll(keptFilters);

        FeedQueryEntry offeredSort = null;
        for (FeedQueryEntry offered : spaceInfo.getFeedSorts())
        {
            if (isSort(offered.id))
            {
                offeredSort = offered;
                break;
            }
        }
        sort = offeredSort != null ? offeredSort : spaceInfo.getDefaultFeedSortEntry();
    }

    /**
     * Options are equal when they ask for the same sort and the same filters, in any order.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof FeedQueryOptions))
        {
            return false;
        }

        FeedQueryOptions options = (FeedQueryOptions) other;
        if (!StringUtils.equals(getSortId(), options.getSortId()) || filters.size() != options.filters.size())
        {
            return false;
        }

        for (FeedQueryEntry filter : filters)
        {
            if (!options.hasFilter(filter.id))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getSortId()) + filters.size();
    }
}
